/*
 * Position, per-tick motion and owning formation of the point players steer toward.
 */
package app.game.ai;

class Target {

    int x;
    int y;
    int dx;
    int dy;
    Formation owner;
}
