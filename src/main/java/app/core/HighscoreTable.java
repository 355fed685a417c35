package app.core;

import java.util.Vector;

// ============================================================
// HighscoreTable — high-score entries parsed from and serialized
// to a ';'-separated string.
// ============================================================
public class HighscoreTable {

    public int          difficulty   = 0;
    public int          level        = 0;
    /** Parallel array of score values (descending). */
    public int[]        values;
    /** Parallel array of player names matching values. */
    public String[]     names;
    public int          mode;
    /** Number of entries currently in the table. */
    public int          size;
    /** Maximum entries to keep. */
    public int          capacity;
    /** Timestamp in milliseconds; serialized in seconds. */
    public long         timestamp;

    // ------------------------------------------------------------------
    // Constructor
    // ------------------------------------------------------------------
    public HighscoreTable(String serialized) {
        // Format is seconds;mode;size;level;difficulty; then name;value pairs. Fewer than five
        // header fields throws from the constructor, because only the entry loop is guarded.
        Vector vec = new Vector();
        int pos;
        while ((pos = serialized.indexOf(";")) > -1) {
            vec.addElement(serialized.substring(0, pos));
            serialized = serialized.substring(pos + 1);
        }
        vec.addElement(serialized);
        // The stored value is in seconds and is widened to long before multiplying, so 2000000000
        // becomes 2000000000000 ms without int overflow.
        timestamp  = ((long) Integer.parseInt((String) vec.elementAt(0))) * 1000;
        mode       = Integer.parseInt((String) vec.elementAt(1));
        size       = Integer.parseInt((String) vec.elementAt(2));
        level      = Integer.parseInt((String) vec.elementAt(3));
        difficulty = Integer.parseInt((String) vec.elementAt(4));
        capacity   = 10;
        names      = new String[size];
        values     = new int[size];
        int i = 0;
        // size comes from the header. If fewer pairs follow, the catch trims size to the pairs
        // read, while the arrays keep the header length.
        while (i < size) {
            try {
                names[i]  = (String) vec.elementAt(5 + i * 2);
                values[i] = Integer.parseInt((String) vec.elementAt(5 + i * 2 + 1));
                i = i + 1;
            } catch (Exception ex) {
                // Truncate the table at the first incomplete entry
                size = i;
                return;
            }
        }
    }

    public HighscoreTable() {
        names    = new String[0];
        values   = new int[0];
        size     = 0;
        timestamp = System.currentTimeMillis();
        mode     = 0;
        capacity = 10;
    }

    // ------------------------------------------------------------------
    // add(score, playerName) → boolean
    // ------------------------------------------------------------------
    public boolean add(int score, String playerName) {
        int i = 0;
        // Stops at the first strictly lower value, so a tie goes after existing equal scores. For
        // example, with values {50,30}, a score of 30 gives i=2.
        while (i < this.size && score <= values[i]) {
            i = i + 1;
        }
        // Inserts when there is room or the score beats an entry. When the table is full, the last
        // entry falls off the end.
        if (this.size < capacity || i < this.size) {
            int newSize = this.size;
            if (this.size < capacity) {
                newSize = newSize + 1;
            }
            String[] newNames  = new String[newSize];
            int[]    newValues = new int[newSize];
            for (int k = 0; k < i; k = k + 1) {
                newNames[k]  = names[k];
                newValues[k] = values[k];
            }
            newValues[i]  = score;
            newNames[i]   = playerName;
            this.size     = newSize;
            // Reads the old arrays shifted by one, so this must run before names and values are
            // replaced.
            for (int k = i + 1; k < this.size; k = k + 1) {
                newNames[k]  = names[k - 1];
                newValues[k] = values[k - 1];
            }
            names  = newNames;
            values = newValues;
            return true;
        }
        return false;
    }

    // ------------------------------------------------------------------
    // serialize() → String
    // ------------------------------------------------------------------
    public String serialize() {
        // Every field ends with ';', so the parser sees one empty trailing field, which the entry
        // loop never reaches.
        String s = timestamp / 1000 + ";" + mode + ";" + size + ";" + level + ";" + difficulty + ";";
        for (int i = 0; i < size; i = i + 1) {
            s = s + names[i] + ";" + values[i] + ";";
        }
        return s;
    }
}
