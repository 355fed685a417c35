// Stand-in for the Siemens phone's melody composer (phone hardware): it counts the notes of the
// melody it builds and prints one line a call.
package com.siemens.mp.game;

public class MelodyComposer {

    private int bpm;
    private int notes;

    public void setBPM(int bpm) {
        this.bpm = bpm;
        System.out.println("MelodyComposer.setBPM: " + bpm);
    }

    public void appendNote(int note, int length) {
        notes++;
        System.out.println("MelodyComposer.appendNote: " + note + ", " + length);
    }

    public Melody getMelody() {
        System.out.println("MelodyComposer.getMelody: " + notes + " notes");
        return new Melody(notes, bpm);
    }
}
