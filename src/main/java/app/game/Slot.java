/*
 * Holds an index fixed at construction, plus a count and an active flag.
 */
package app.game;

class Slot {
	int count;
	int index;
	boolean active;

	Slot(int index) {
		this.index = index;
	}
}
