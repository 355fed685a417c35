// Stand-in for the Siemens phone firmware's com.siemens.mp.game API, which no registry serves:
// the base of everything a GraphicObjectManager paints.
package com.siemens.mp.game;

import javax.microedition.lcdui.Graphics;

public abstract class GraphicObject {

    boolean visible = true;

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** Draws the object with its origin shifted by (x, y); width and height are the target's. */
    abstract void paint(Graphics g, int x, int y, int width, int height);

    /** One bit a pixel, most significant bit first, rows of width / 8 bytes. */
    static boolean bit(byte[] data, int offset, int width, int x, int y) {
        return (data[offset + y * (width / 8) + x / 8] & (0x80 >> (x & 7))) != 0;
    }

    /**
     * Draws the pixels whose mask bit is set, a set pixel bit black and a clear one white, in runs
     * of one colour. Drawn pixel by pixel, as the emulator's black-and-white display makes
     * transparent image pixels opaque.
     */
    static void drawBits(Graphics g, byte[] pixels, int pixelOffset, byte[] mask, int maskOffset, int width, int height, int x, int y) {
        for (int row = 0; row < height; row++) {
            int column = 0;
            while (column < width) {
                if (!bit(mask, maskOffset, width, column, row)) {
                    column++;
                    continue;
                }
                boolean dark = bit(pixels, pixelOffset, width, column, row);
                int start = column;
                while (column < width && bit(mask, maskOffset, width, column, row) && bit(pixels, pixelOffset, width, column, row) == dark) {
                    column++;
                }
                g.setColor(dark ? 0x000000 : 0xFFFFFF);
                g.fillRect(x + start, y + row, column - start, 1);
            }
        }
    }
}
