/*
 * A full-screen menu draws one icon sprite per command along a wave-shaped row, a blinking cursor,
 * the selected command's label and an optional progress bar. start spawns a thread whose run loads
 * assets, then every 50 ms animates the cursor, eases the scroll offset toward zero, repositions
 * icons and repaints until stop clears the thread field. Key presses move the selection and set a
 * scroll offset so the icons slide into place, and firing passes the selected command to the
 * midlet's commandAction. selectItem, paint and releaseAssets are synchronized because the loop
 * thread and key events both touch the selection and sprites.
 */
package app.game;

import com.siemens.mp.game.GraphicObjectManager;
import com.siemens.mp.game.Sprite;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuScreen extends Canvas implements Runnable {
    /**
     * 32 x positions read modulo 32 by selectItem; index 16 (x 42) is where the selected icon
     * rests, and each slot away moves 4 entries.
     */
    static final int[] waveOffsets = {
        -18, -17, -16, -15, -13, -10, -7, -4, 0, 3, 8, 13, 19, 24, 30, 36, 42, 47, 53, 59, 64,
        70, 75, 80, 84, 88, 91, 94, 97, 99, 100, 101
        };

    MenuMidlet midlet;
    Image buffer;
    Image menuImage;
    GraphicObjectManager sprites;
    Sprite cursor;
    Sprite[] iconSprites;
    String label;
    Font font;
    int width;
    int height;
    int cursorOffset;
    int scroll;
    int progress;
    int selected;
    int itemCount;
    int iconFrames;
    Command[] commands;
    Thread thread;
    boolean releaseOnExit = false;

    public MenuScreen(MenuMidlet midlet, Command[] commands, int iconFrames) {
        this.midlet = midlet;
        this.commands = commands;
        width = getWidth();
        height = getHeight();
        this.iconFrames = iconFrames;
        // Distance of the icon row above the bottom edge: 41 pixels on an 80-pixel-high screen, 49
        // on a 160-pixel one.
        cursorOffset = 33 + 8 * (height / 80);
        font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
        itemCount = commands.length;
    }

    /**
     * Replaces a command in place; its icon takes the frame given by the new command's priority,
     * and selectItem refreshes the label.
     */
    public void setCommand(int index, Command cmd) {
        commands[index] = cmd;
        if (iconSprites != null)
            iconSprites[index].setFrame(cmd.getPriority());
        selectItem(selected);
    }

    public synchronized void start() {
        thread = new Thread(this);
        thread.start();
    }

    public void stop() {
        thread = null;
    }

    /**
     * Width is rounded down to a multiple of 8 plus 8, e.g. 101 becomes 104, the same width the
     * menu image is read at. Images load only while not already held. Each icon sprite takes 32
     * bytes per frame from one shared bitmap and mask, and it shows the frame given by its
     * command's priority.
     */
    public void loadAssets() {
        if (buffer == null)
            buffer = Image.createImage((getWidth() & ~7) + 8, getHeight());
        if (menuImage == null) {
            try {
                menuImage = GameAssets.loadImage(midlet, "/img/menu.raw", (getWidth() & ~7) + 8, getHeight());
                sprites = new GraphicObjectManager();
                byte[] bmapData = GameAssets.loadRawPrefix(midlet, "/img/icons.raw", 16 * 16 * iconFrames / 8);
                byte[] maskData = GameAssets.loadRawPrefix(midlet, "/img/icons_mask.raw", 16 * 16 * iconFrames / 8);
                iconSprites = new Sprite[itemCount];
                for (int i = 0; i < itemCount; ++i) {
                    iconSprites[i] = new Sprite(bmapData, 0, 16, 16, maskData, 0, iconFrames);
                    iconSprites[i].setFrame(commands[i].getPriority());
                    sprites.addObject(iconSprites[i]);
                }
                bmapData = GameAssets.loadRawPrefix(midlet, "/img/cursor.raw", 16 * 16 * 4 / 8);
                maskData = GameAssets.loadRawPrefix(midlet, "/img/cursor_mask.raw", 16 * 16 * 4 / 8);
                cursor = new Sprite(bmapData, 0, 16, 16, maskData, 0, 4);
                cursor.setPosition(width / 2 - 16 / 2, height - cursorOffset);
                sprites.addObject(cursor);
            } catch (Exception e) {
                System.out.println("ERROR loading images: " + e);
            }
        }
        // Progress 0 hides the bar before restoreSettings runs.
        progress = 0;
        selectItem(0);
        midlet.restoreSettings();
    }

    void markReleasable() {
        releaseOnExit = true;
    }

    public final void run() {
        int tick = 0;
        loadAssets();
        while (thread == Thread.currentThread()) {
            // The frame advances every second tick, so the four cursor frames cycle every 400 ms.
            cursor.setFrame((tick / 2) % 4);
            // Key presses set scroll to 4 or -4; it decays by one per tick, so the slide lasts
            // four ticks.
            if (scroll < 0)
                ++scroll;
            else if (scroll > 0)
                --scroll;
            selectItem(selected);
            repaint();
            ++tick;
            try {
                Thread.currentThread().sleep(50);
            } catch (Exception e) {
            }
        }
        releaseAssets();
    }

    /**
     * The buffer is dropped, the images only after markReleasable, so a restart with kept images
     * rebuilds only the buffer. A loop that a quick stop and start has already replaced leaves
     * them to the new one.
     */
    synchronized void releaseAssets() {
        if (thread != null)
            return;
        buffer = null;
        if (releaseOnExit) {
            menuImage = null;
            sprites = null;
            cursor = null;
            iconSprites = null;
        }
        System.gc();
    }

    /**
     * Wrapping makes -1 select the last item. Each icon's offset puts the selected one at 4.
     * Offsets 0 to 7 are shown at waveOffsets[16 + 4*(offset-4) + scroll], so at scroll 0 offset 0
     * uses index 0 (x -18) and offset 7 uses index 28 (x 97); other icons are hidden.
     */
    synchronized void selectItem(int index) {
        selected = (index + itemCount) % itemCount;
        label = commands[selected].getLabel();
        if (iconSprites == null)
            return;
        for (int i = 0; i < itemCount; ++i) {
            int offset = (i - selected + (16 >> 2) + itemCount) % itemCount;
            if (offset >= 0 && offset <= 7) {
                iconSprites[i].setVisible(true);
                iconSprites[i].setPosition(waveOffsets[(16 + 4 * (offset - 4) + scroll) & 31], height - cursorOffset);
            } else
                iconSprites[i].setVisible(false);
        }
    }

    public void setProgress(int p) {
        progress = p;
        repaint();
    }

    public final synchronized void paint(Graphics g) {
        if (buffer != null) {
            Graphics bg = buffer.getGraphics();
            bg.drawImage(menuImage, 0, 0, Graphics.LEFT | Graphics.TOP);
            sprites.paint(buffer, 0, 0);
            bg.setFont(font);
            bg.setColor(0xFFFFFF);
            bg.drawString(label, width / 2, height - 1, Graphics.HCENTER | Graphics.BASELINE);
            g.drawImage(buffer, 0, 0, Graphics.LEFT | Graphics.TOP);
        }
        if (progress > 0) {
            g.setColor(0x000000);
            g.fillRect(0, height - 10, width, 10);
            g.setColor(0xFFFFFF);
            // Bar length scales with the percentage: width 100 at progress 50 gives (100-4)*50/100
            // = 48 pixels.
            g.fillRect(2, height - 8, (width - 4) * progress / 100, 5);
        }
    }

    protected final void keyPressed(int keyCode) {
        // Keys are ignored once stop has cleared the thread.
        if (thread == null)
            return;
        // Key code -12 fires the last command, then still falls through to the checks below.
        if (keyCode == -12)
            midlet.commandAction(commands[itemCount - 1], this);
        int action = getGameAction(keyCode);
        // 54, 56, 52, 50 and 53 are the Canvas number-key codes for 6, 8, 4, 2 and 5.
        if (action == RIGHT || keyCode == 54 || action == DOWN || keyCode == 56) {
            // Starting scroll at 4 shifts every icon one slot back, so each icon first appears
            // where it was before the move (the new selection at index 20, x 59) and then slides
            // as scroll decays.
            scroll = 4;
            selectItem(selected + 1);
        } else if (action == LEFT || keyCode == 52 || action == UP || keyCode == 50) {
            scroll = -4;
            selectItem(selected - 1);
        } else if (action == FIRE || action == GAME_C || keyCode == 53)
            midlet.commandAction(commands[selected], this);
    }
}
