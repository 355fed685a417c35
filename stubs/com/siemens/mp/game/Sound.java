// Stand-in for the Siemens phone's tone generator (phone hardware): it plays nothing and stays
// silent, as a goal calls it 500 times.
package com.siemens.mp.game;

public class Sound {

    public static void playTone(int frequency, int milliseconds) {
    }
}
