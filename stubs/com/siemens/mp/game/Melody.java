// Stand-in for the Siemens phone's melody player (phone hardware): it plays nothing and prints
// one line a call.
package com.siemens.mp.game;

public class Melody {

    private final int notes;
    private final int bpm;

    Melody(int notes, int bpm) {
        this.notes = notes;
        this.bpm = bpm;
    }

    public void play() {
        System.out.println("Melody.play: " + notes + " notes at " + bpm + " bpm");
    }

    public static void stop() {
        System.out.println("Melody.stop");
    }
}
