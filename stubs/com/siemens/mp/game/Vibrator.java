// Stand-in for the Siemens phone's vibration motor (phone hardware): it prints one line a call.
package com.siemens.mp.game;

public class Vibrator {

    public static void triggerVibrator(int milliseconds) {
        System.out.println("Vibrator.triggerVibrator: " + milliseconds + " ms");
    }
}
