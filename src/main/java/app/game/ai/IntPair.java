/*
 * Holds two team ids facing each other, as findMatchIndex builds them.
 */
package app.game.ai;

class IntPair
{

    public IntPair(int i, int j)
    {
        first = i;
        second = j;
    }

    public int first;
    public int second;
}
