// Stand-in for the Siemens phone firmware's com.siemens.mp.game API, which no registry serves:
// writes one-bit pixel data (a set bit is dark) into a mutable MIDP image.
package com.siemens.mp.game;

import javax.microedition.lcdui.Image;

public class ExtendedImage {

    private final Image image;

    public ExtendedImage(Image image) {
        this.image = image;
    }

    public void setPixels(byte[] pixels, int x, int y, int width, int height) {
        int[] rgb = new int[width * height];
        for (int py = 0; py < height; py++) {
            for (int px = 0; px < width; px++) {
                rgb[py * width + px] = GraphicObject.bit(pixels, 0, width, px, py) ? 0x000000 : 0xFFFFFF;
            }
        }
        image.getGraphics().drawRGB(rgb, 0, width, x, y, width, height, false);
    }

    public Image getImage() {
        return image;
    }
}
