// Stand-in for the Siemens phone firmware's com.siemens.mp.game API, which no registry serves:
// an animated one-bit sprite; frames lie one after another, a set pixel bit is dark and a set
// mask bit is drawn.
package com.siemens.mp.game;

import javax.microedition.lcdui.Graphics;

public class Sprite extends GraphicObject {

    private final byte[] pixels;
    private final int pixelOffset;
    private final byte[] mask;
    private final int maskOffset;
    private final int width;
    private final int height;
    private int frame;
    private int x;
    private int y;

    public Sprite(byte[] pixels, int pixelOffset, int width, int height, byte[] mask, int maskOffset, int frameCount) {
        this.pixels = pixels;
        this.pixelOffset = pixelOffset;
        this.mask = mask;
        this.maskOffset = maskOffset;
        this.width = width;
        this.height = height;
    }

    public void setFrame(int frame) {
        this.frame = frame;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getXPosition() {
        return x;
    }

    public int getYPosition() {
        return y;
    }

    void paint(Graphics g, int shiftX, int shiftY, int targetWidth, int targetHeight) {
        int frameBytes = width * height / 8;
        drawBits(g, pixels, pixelOffset + frame * frameBytes, mask, maskOffset + frame * frameBytes, width, height, x + shiftX, y + shiftY);
    }
}
