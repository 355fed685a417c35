// Stand-in for the Siemens phone firmware's com.siemens.mp.game API, which no registry serves:
// a map of 8x8 tiles; map value 0 shows what lies beneath, 1 is solid white, 2 solid black, and
// from 3 on the tiles of the pixel and mask data (a set mask bit is drawn, a set pixel bit dark).
package com.siemens.mp.game;

import javax.microedition.lcdui.Graphics;

public class TiledBackground extends GraphicObject {

    private final byte[] pixels;
    private final byte[] mask;
    private final byte[] map;
    private final int columns;
    private final int rows;
    private int mapX;
    private int mapY;

    public TiledBackground(byte[] pixels, byte[] mask, byte[] map, int columns, int rows) {
        this.pixels = pixels;
        this.mask = mask;
        this.map = map;
        this.columns = columns;
        this.rows = rows;
    }

    public void setPositionInMap(int x, int y) {
        mapX = x;
        mapY = y;
    }

    void paint(Graphics g, int shiftX, int shiftY, int width, int height) {
        for (int row = Math.max(0, mapY / 8); row < rows && row * 8 - mapY < height; row++) {
            for (int column = Math.max(0, mapX / 8); column < columns && column * 8 - mapX < width; column++) {
                int tile = map[row * columns + column];
                int x = column * 8 - mapX + shiftX;
                int y = row * 8 - mapY + shiftY;
                if (tile == 1 || tile == 2) {
                    g.setColor(tile == 1 ? 0xFFFFFF : 0x000000);
                    g.fillRect(x, y, 8, 8);
                } else if (tile >= 3 && (tile - 2) * 8 <= pixels.length) {
                    drawBits(g, pixels, (tile - 3) * 8, mask, (tile - 3) * 8, 8, 8, x, y);
                }
            }
        }
    }
}
