/*
 * Checks that HighscoreTable reads a semicolon-separated record of timestamp, mode, entry count,
 * level, difficulty and name;score pairs, inserts new scores by rank and writes the record back in
 * the same format. It also checks that a table stays capped at ten entries.
 */
package app.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class HighscoreTableTest {

    /**
     * Only the first size slots of names hold entries, so the copy stops there.
     */
    static String[] names(HighscoreTable table) {
        return Arrays.copyOf(table.names, table.size);
    }

    @Test
    public void aSavedTableIsReadTakesAScoreInRankAndIsWrittenBack() {
        HighscoreTable table = new HighscoreTable("2000000000;1;3;4;2;Anna;90;Ben;70;Cleo;40;");
        // The stored value is in seconds and is multiplied by 1000 into milliseconds: 2000000000
        // becomes 2000000000000.
        assertEquals(2000000000000L, table.timestamp);
        assertEquals(1, table.mode);
        assertEquals(4, table.level);
        assertEquals(2, table.difficulty);
        assertArrayEquals(new String[] {"Anna", "Ben", "Cleo"}, names(table));

        // Dora ties Ben at 70 and goes in after him, so an equal score never passes an entry
        // already in the table.
        assertTrue(table.add(70, "Dora"));
        assertArrayEquals(new String[] {"Anna", "Ben", "Dora", "Cleo"}, names(table));
        assertTrue(table.add(10, "Emil"));
        // The third field now reads 5, the new entry count, and every pair ends with its own
        // semicolon.
        assertEquals("2000000000;1;5;4;2;Anna;90;Ben;70;Dora;70;Cleo;40;Emil;10;", table.serialize());
    }

    @Test
    public void aShortOrBrokenTailIsCutAtTheLastWholeEntry() {
        // Ben has a name but no score, so parsing stops after Anna.
        assertArrayEquals(new String[] {"Anna"}, names(new HighscoreTable("5;0;3;0;0;Anna;90;Ben;")));
        // The non-numeric score after Ben ends parsing there, so Cleo is dropped even though her
        // own pair is whole.
        assertArrayEquals(new String[] {"Anna"}, names(new HighscoreTable("5;0;3;0;0;Anna;90;Ben;viel;Cleo;40;")));
        // The header claims two entries but none follow, so the count written back is 0.
        assertEquals("5;0;0;0;0;", new HighscoreTable("5;0;2;0;0").serialize());
    }

    @Test
    public void aFullTableDropsItsLastEntryAndRefusesAScoreTooLow() {
        HighscoreTable table = new HighscoreTable();
        for (int i = 0; i < 10; i++) {
            // Scores run 100 down to 10, so P0 leads and P9 holds the last place with 10.
            assertTrue(table.add(100 - 10 * i, "P" + i));
        }
        // A score equal to the last place's 10 is refused once all ten places are filled.
        assertFalse(table.add(10, "Low"));
        assertEquals(10, table.size);
        // At 55, Mid ranks between P4 at 60 and P5 at 50, so it takes index 5 and P9 falls off the
        // end.
        assertTrue(table.add(55, "Mid"));
        assertEquals(10, table.size);
        assertEquals("Mid", table.names[5]);
        assertEquals("P8", table.names[9]);
        assertEquals(20, table.values[9]);
    }
}
