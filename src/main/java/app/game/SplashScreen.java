/*
 * Full-screen images are shown one after another from a queue, and each is revealed by a slanted
 * band of 8x8 tiles scrolled across a TiledBackground. start builds the tile map once, queues the
 * intro images or loads only the title, and starts the loop thread. The loop moves the band 8
 * pixels per frame and loads the next queued image when the band finishes. Once the queue is
 * empty, it waits five seconds and then sends the stored command to the midlet. stop clears the
 * thread field, after which the loop frees its buffers.
 */
package app.game;

import com.siemens.mp.game.GraphicObjectManager;
import com.siemens.mp.game.TiledBackground;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashScreen extends Canvas implements Runnable {

    Image buffer;
    Image currentImage;
    TiledBackground background;
    GraphicObjectManager objects;
    String imagePath;
    Command action = null;
    boolean intro = true;
    MenuMidlet midlet;
    byte[] tileMap;
    byte[] tileset;
    byte[] tileBuffer;
    Vector pendingPaths;
    int step = -1;
    int mapWidth;
    int mapHeight;
    int bufWidth;
    int bufHeight;
    Thread thread;

    public SplashScreen(MenuMidlet midlet) {
        this.midlet = midlet;
        pendingPaths = new Vector();
    }

    public void showImage(String imagePath) {
        currentImage = null;
        this.imagePath = imagePath;
        System.gc();
        currentImage = GameAssets.loadImage(midlet, imagePath, bufWidth, bufHeight);
        if (currentImage != null) {
            step = 0;
        }
    }

    public void enqueueImage(String imagePath) {
        pendingPaths.addElement(imagePath);
    }

    public void start() {
        if (buffer == null) {
            // Rounds up to a multiple of 8, e.g. 101 becomes 104, so whole tiles cover the screen.
            bufWidth = (getWidth() + 7) & ~7;
            bufHeight = (getHeight() + 7) & ~7;
            buffer = Image.createImage(bufWidth, bufHeight);
            objects = new GraphicObjectManager();
            // Seven screens of tile columns plus 8, e.g. 13 columns per screen gives a 99-column
            // map.
            mapWidth = (bufWidth / 8) * 7 + 8;
            mapHeight = bufHeight / 8;
            tileBuffer = new byte[tiles.length];
            tileMap = new byte[mapWidth * mapHeight];
            int i = 0;
            for (int y = 0; y < mapHeight; ++y) {
                for (int x = 0; x < mapWidth; ++x) {
                    // With c = bufWidth/8, this value rises by one every two columns and drops by
                    // one per row, which slants the band. Values 0 to 4 get tiles 3 to 7, values
                    // up to 8 + c get tile 0, values up to 13 + c get tiles 7 down to 3, and tile
                    // 1 lies on both sides. For c = 13, value 22 gives 16 + 13 - 22 = 7.
                    int map = ((x - bufWidth / 8) / 2) - y;
                    if (map < 0)
                        tileMap[i] = 1;
                    else if (map < 5)
                        tileMap[i] = (byte)(3 + map);
                    else if (map <= 8 + bufWidth / 8)
                        tileMap[i] = 0;
                    else if (map < 14 + bufWidth / 8)
                        tileMap[i] = (byte)(16 + bufWidth / 8 - map);
                    else
                        tileMap[i] = 1;
                    ++i;
                }
            }
            background = new TiledBackground(tileBuffer, tiles, tileMap, mapWidth, mapHeight);
            objects.addObject(background);
        }
        if (intro) {
            enqueueImage("/img/vendor.raw");
            enqueueImage("/img/logo.raw");
            enqueueImage("/img/title.raw");
        } else {
            currentImage = GameAssets.loadImage(midlet, "/img/title.raw", bufWidth, bufHeight);
        }
        thread = new Thread(this);
        thread.start();
    }

    public void stop() {
        thread = null;
    }

    public void run() {
        while (thread == Thread.currentThread()) {
            // The band runs 3c steps for the last image, or mapWidth - c = 6c + 8 steps while more
            // wait, e.g. 39 or 86 with c = 13.
            if (step > -1 && step < (pendingPaths.size() == 0 ? 3 * (bufWidth / 8) : mapWidth - (bufWidth / 8))) {
                // Every step moves the band, except step 3c + 3, reached only while images remain
                // queued, which holds for two seconds instead.
                if (step < 3 * (bufWidth / 8) + 3)
                    background.setPositionInMap(step * 8, 0);
                else if (step > 3 * (bufWidth / 8) + 3)
                    background.setPositionInMap(step * 8, 0);
                else
                    pause(2000);

                ++step;
            } else if (pendingPaths.size() > 0) {
                // showImage sets step to 0 once the image loads, restarting the band; onShow runs
                // as the last queued image is taken.
                showImage((String)pendingPaths.elementAt(0));
                pendingPaths.removeElementAt(0);
                if (pendingPaths.isEmpty())
                    midlet.onShow(this);
            } else if (thread == Thread.currentThread() && action != null) {
                pause(5000);
                // Checking again after the five-second wait keeps a stopped screen from sending
                // the command.
                if (thread == Thread.currentThread()) {
                    midlet.commandAction(action, this);
                }
            } else
                intro = false;
            repaint();
            serviceRepaints();
            pause(30);
        }
        // Frees the drawing state when the loop ends; clearing intro makes a later start load only
        // the title.
        buffer = null;
        background = null;
        objects = null;
        tileMap = null;
        currentImage = null;
        tileBuffer = null;
        System.gc();
        intro = false;
    }

    public void paint(Graphics g) {
        if (buffer == null)
            return;
        if (currentImage != null)
            buffer.getGraphics().drawImage(currentImage, 0, 0, Graphics.LEFT | Graphics.TOP);
        if (intro)
            objects.paint(buffer, 0, 0);
        g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    void pause(int ms) {
        try {
            Thread.sleep(ms);
        } catch (Exception e) {
        }
    }

    public void setCommand(Command action) {
        this.action = action;
    }

    public void keyPressed(int code) {
        // Any key sends the stored command at once, without the wait.
        if (action != null)
            midlet.commandAction(action, this);
    }

    /*
     * Five 8x8 one-bit tiles used for the wipe transition.
     */
    final static byte[] tiles = {
            (byte)0xff, (byte)0xff, (byte)0xff, (byte)0xe7, (byte)0xe7, (byte)0xff, (byte)0xff, (byte)0xff,
            (byte)0xff, (byte)0xff, (byte)0xe7, (byte)0xc3, (byte)0xc3, (byte)0xe7, (byte)0xff, (byte)0xff,
            (byte)0xff, (byte)0xe7, (byte)0xc3, (byte)0x81, (byte)0x81, (byte)0xc3, (byte)0xe7, (byte)0xff,
            (byte)0xe7, (byte)0x81, (byte)0x81, (byte)0x0, (byte)0x0, (byte)0x81, (byte)0x81, (byte)0xe7,
            (byte)0x81, (byte)0x0, (byte)0x0, (byte)0x0, (byte)0x0, (byte)0x0, (byte)0x0, (byte)0x81
    };
};
