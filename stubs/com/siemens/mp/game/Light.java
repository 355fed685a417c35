// Stand-in for the Siemens phone's backlight (phone hardware): it prints one line a call.
package com.siemens.mp.game;

public class Light {

    public static void setLightOn() {
        System.out.println("Light.setLightOn");
    }

    public static void setLightOff() {
        System.out.println("Light.setLightOff");
    }
}
