/*
 * Runs the team-choice screen: 32 teams in eight groups of four are shown one group at a time as a
 * 2×2 grid of flags cut from one sprite sheet, and the cursor moves with the keypad or game
 * actions. A background thread repaints every 125 ms and drives the pick animation. Confirming
 * slides the chosen flag to the top, lists the group's other three teams and records them in
 * savedTeams. When finished is set, run hands control to the owning midlet through showCanvas(1),
 * which reads getSelected and getSavedTeams.
 */
package app.game.ai;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.game.BaseCanvas;
import app.game.GameAssets;
import app.game.MenuMidlet;
import app.game.MenuScreen;

public class FlagSelectCanvas extends BaseCanvas
{

    /**
     * Only state is set here; images and the off-screen buffer stay null until showMenu loads
     * them, so paint draws nothing before then.
     */
    public FlagSelectCanvas(MenuMidlet menuMidlet)
    {
        super(menuMidlet);
        animThread = null;
        buffer = null;
        selecting = false;
        finished = false;
        frameCount = 0;
        selected = 0;
        savedTeams = new Vector();
        selectTime = 0L;
    }

    /**
     * Copies the Byte entries in the order they were added; the array is empty until paint has
     * listed the group after a pick.
     */
    public byte[] getSavedTeams()
    {
        byte teams[] = new byte[savedTeams.size()];
        for(int i = 0; i < savedTeams.size(); i++)
            teams[i] = ((Byte)savedTeams.elementAt(i)).byteValue();

        return teams;
    }

    public byte getSelected()
    {
        return selected;
    }

    /**
     * Resets the selection to team 0, loads every image and reports progress to the menu screen at
     * 5, 40 and then 41–50 as the digits arrive.
     */
    public void showMenu(MenuScreen menuscreen)
    {
        System.gc();
        selecting = false;
        finished = false;
        frameCount = 0;
        selectTime = 0L;
        savedTeams.removeAllElements();
        propertiesImage = GameAssets.loadImage(owner, "/img/properties.raw", 72, 20);
        menuscreen.setProgress(5);
        selected = 0;
        arrowImages = new Image[2];
        arrowImages[0] = GameAssets.loadImage(owner, "/img/arrow_left.raw", 8, 9);
        arrowImages[1] = GameAssets.loadImage(owner, "/img/arrow_right.raw", 8, 9);
        menuscreen.setProgress(40);
        digitImages = new Image[10];
        // A digit that fails to load stays null and skips its progress step; paint indexes these
        // by rating value, so each rating must lie in 0–9.
        for(int i = 0; i < 10; i++)
            try
            {
                digitImages[i] = Image.createImage("/img/" + i + ".png");
                menuscreen.setProgress(41 + i);
            }
            catch(Exception ignored) { }

        // Frames are composed off-screen at the canvas size and copied with one drawImage.
        buffer = Image.createImage(getWidth(), getHeight());
        flagsImage = GameAssets.loadImage(owner, "/img/flags.raw", 96, 112);
    }

    /**
     * Starts the animation thread only when none is set, so repeated calls don't spawn a second
     * loop.
     */
    public void activate()
    {
        if(animThread == null)
        {
            animThread = new Thread(this);
            animThread.start();
        }
    }

    /**
     * Clearing animThread is the stop signal: run exits at its next check once the running thread
     * is no longer animThread.
     */
    public void deactivate()
    {
        if(animThread != null)
            animThread = null;
    }

    /**
     * Drops the flag, arrow and digit images and the buffer but keeps propertiesImage; with buffer
     * null, paint throws and its catch skips every frame until showMenu rebuilds it.
     */
    public void releaseImages()
    {
        flagsImage = null;
        for(int i = 0; i < 2; i++)
            arrowImages[i] = null;

        for(int i = 0; i < 10; i++)
            digitImages[i] = null;

        buffer = null;
    }

    /**
     * Each pass repaints synchronously, sleeps 125 ms and counts a frame; the loop ends when
     * deactivate clears animThread or finished is set, and only the finished case switches the
     * midlet to screen 1.
     */
    public void run()
    {
        finished = false;
        do
        {
            if(Thread.currentThread() != animThread || finished)
                break;
            try
            {
                repaint();
                serviceRepaints();
                Thread.currentThread();
                Thread.sleep(125L);
                frameCount++;
                // While picking, once 10 ms have passed the loop re-sends key 5 on every tick;
                // keyPressed ignores it until frameCount exceeds 6, so the screen finishes about
                // seven ticks after the pick with no further press.
                if(selecting && System.currentTimeMillis() - selectTime >= 10L)
                    keyPressed(53);
            }
            catch(Exception ignored) { }
        } while(true);
        if(finished)
        {
            FootballMidlet footballmidlet = (FootballMidlet)owner;
            footballmidlet.showCanvas(1);
        }
    }

    /**
     * Composes the frame in buffer and copies it once; any exception, such as a null buffer or
     * image, silently drops the frame.
     */
    public void paint(Graphics g)
    {
        try
        {
            Graphics g2 = buffer.getGraphics();
            g2.setColor(0xffffff);
            g2.fillRect(0, 0, getWidth(), getHeight());
            int frameDuration = 5;
            g2.setColor(0);
            for(int i = 0; i < 4; i++)
            {
                if(!selecting)
                {
                    // Cell i sits at x = 20 + (i%2)·37, y = 2 + (i/2)·17. The sheet has 24-pixel
                    // columns of eight 14-pixel flags, so team t is at column t/8, row t%8, and
                    // the sheet is shifted by those amounts under a 24×14 clip. Example: team 13
                    // is column 1, row 5, so the sheet is shifted by −24, −70.
                    g2.setClip(20 + i % 2 * 37, 2 + i / 2 * 17, 24, 14);
                    g2.drawImage(flagsImage, 20 + i % 2 * 37 - (selected / 4 * 4 + i) / 8 * 24, 2 + i / 2 * 17 - (selected / 4 * 4 + i) % 8 * 14, 20);
                }
                // During the slide (frames 0–4) the other three cells show only an empty outline.
                if(selecting && selected % 4 != i && frameCount < 5)
                {
                    g2.setStrokeStyle(1);
                    g2.drawRect(20 + i % 2 * 37, 2 + i / 2 * 17, 23, 13);
                    g2.setStrokeStyle(0);
                }
                if(selecting && selected % 4 == i)
                {
                    int startX = 38;
                    int startY = 0;
                    // The picked flag moves linearly from (selStartX, selStartY) to (38, 0) over
                    // five frames and then stays there. Example: cell 3 starts at (57, 19); at
                    // frame 2, x = 57 + (−19·2)/5 = 50 and y = 19 + (−19·2)/5 = 12, since integer
                    // division truncates toward zero.
                    g2.setClip(selStartX + (startX - selStartX) * Math.min(frameDuration, frameCount) / frameDuration, selStartY + (startY - selStartY) * Math.min(frameDuration, frameCount) / frameDuration, 24, 14);
                    g2.drawImage(flagsImage, selStartX + (startX - selStartX) * Math.min(frameDuration, frameCount) / frameDuration - selected / 8 * 24, selStartY + (startY - selStartY) * Math.min(frameDuration, frameCount) / frameDuration - selected % 8 * 14, 20);
                }
            }

            g2.setClip(0, 0, getWidth(), getHeight());
            // The cursor blinks, drawn only when the clock is in the latter half of each 500 ms,
            // as a rectangle slightly larger than the cell.
            if(System.currentTimeMillis() % 500L > 250L && !selecting)
                g2.drawRect(18 + selected % 4 % 2 * 37, selected % 4 / 2 * 17, 27, 17);
            // Under 80 pixels of height, a small plain monospace font is used and the name starts
            // at y 35, otherwise at y 37; while picking it rises by 17 or 19 over five frames,
            // ending at y 18 either way.
            if(getHeight() < 80)
            {
                g2.setFont(Font.getFont(32, 0, 8));
                if(!selecting)
                    g2.drawString(FootballMidlet.teamNames[selected].toUpperCase(), getWidth() / 2, 35, 17);
                else
                    g2.drawString(FootballMidlet.teamNames[selected].toUpperCase(), getWidth() / 2, 35 - 17 * Math.min(frameDuration, frameCount) / frameDuration, 17);
            } else
            {
                g2.setFont(Font.getFont(32, 1, 0));
                if(!selecting)
                    g2.drawString(FootballMidlet.teamNames[selected].toUpperCase(), getWidth() / 2, 37, 17);
                else
                    g2.drawString(FootballMidlet.teamNames[selected].toUpperCase(), getWidth() / 2, 37 - 19 * Math.min(frameDuration, frameCount) / frameDuration, 17);
            }
            // The group letter is 'A' plus selected/4, so team 13 shows 'D'.
            char c[] = {
                (char)(65 + selected / 4)
            };
            g2.drawString(new String(c), 3, 2, 20);
            // Runs on every repaint after the slide, so savedTeams is capped at three; the first
            // such frame adds the group mates in ascending index, skipping the pick.
            if(selecting && frameCount > 5)
            {
                g2.setFont(Font.getFont(32, 0, 8));
                int lineY;
                if(getHeight() < 80)
                    lineY = 31;
                else
                    lineY = 33;
                for(int i = 0; i < 4; i++)
                {
                    int idx = selected / 4 * 4 + i;
                    if(idx != selected)
                    {
                        if(savedTeams.size() < 3)
                            savedTeams.addElement(new Byte((byte)idx));
                        g2.drawString(FootballMidlet.teamNames[idx], getWidth() / 2, lineY, 17);
                        if(getHeight() < 80)
                            lineY += 9;
                        else
                            lineY += 11;
                    }
                }

            }
            if(!selecting)
            {
                // The arrows shift outward by 0, 2, 4, 6 pixels in turn as frameCount advances;
                // anchor 6 centers them vertically on y 17.
                g2.drawImage(arrowImages[0], 8 - frameCount * 2 % 8, 17, 6);
                g2.drawImage(arrowImages[1], getWidth() - 16 + frameCount * 2 % 8, 17, 6);
                // Centers the 20-pixel stats panel below y 42: on an 80-pixel screen statsY = 43 +
                // (80 − 42 − 20)/2 = 52. The three rating digits are stacked 7 pixels apart at x
                // 85.
                int statsY = 43 + (getHeight() - 42 - propertiesImage.getHeight()) / 2;
                g2.drawImage(propertiesImage, 12, statsY, 20);
                g2.drawImage(digitImages[FootballMidlet.teamStrengths[selected][0]], 85, statsY, 20);
                g2.drawImage(digitImages[FootballMidlet.teamStrengths[selected][1]], 85, statsY + 7, 20);
                g2.drawImage(digitImages[FootballMidlet.teamStrengths[selected][2]], 85, statsY + 14, 20);
            }
            g.drawImage(buffer, 0, 0, 20);
        }
        catch(Exception ignored) { }
    }

    /**
     * Keys 4/6/2/8 or LEFT/RIGHT/UP/DOWN move the cursor only before a pick, wrapping within 0–31
     * across groups; key 5 or FIRE starts a pick, and a second 5 after frame 6 finishes it.
     */
    public void keyPressed(int i)
    {
        super.keyPressed(i);
        int action = getGameAction(i);
        if(i == 52 || action == 2)
        {
            if(!selecting)
                if(selected % 4 % 2 == 1)
                    selected--;
                else
                    if((selected -= 3) < 0)
                        selected += 32;
        } else
        if(i == 54 || action == 5)
        {
            if(!selecting)
                if(selected % 2 == 0)
                    selected++;
                else
                if((selected += 3) >= 32)
                    selected -= 32;
        } else
        if(i == 50 || action == 1)
        {
            if(!selecting)
            {
                // Up from top-left goes to the previous group's last team (4 → 3), from top-right
                // to the same group's bottom-left (1 → 2), and from the bottom row straight up; 0
                // → −1 wraps to 31.
                if(selected % 4 == 0)
                    selected--;
                else
                if(selected % 4 == 1)
                    selected++;
                else
                if(selected % 4 == 2 || selected % 4 == 3)
                    selected -= 2;
                if(selected < 0)
                    selected = (byte)(32 - Math.abs(selected));
            }
        } else
        if(i == 56 || action == 6)
        {
            if(!selecting)
            {
                // Down from the top row goes straight down, from bottom-left to top-right (2 → 1),
                // and from bottom-right into the next group (3 → 4); 31 → 32 wraps to 0.
                if(selected % 4 == 0 || selected % 4 == 1)
                    selected += 2;
                else
                if(selected % 4 == 2)
                    selected--;
                else
                if(selected % 4 == 3)
                    selected++;
                if(selected >= 32)
                    selected -= 32;
            }
        } else
        if(i == 53 || action == 8)
            if(!selecting)
            {
                // Stores the picked cell as the slide's origin and restarts frameCount so paint
                // animates from frame 0; savedTeams is emptied for paint to refill.
                selStartX = 20 + selected % 4 % 2 * 37;
                selStartY = 2 + selected % 4 / 2 * 17;
                frameCount = 0;
                selecting = true;
                selectTime = System.currentTimeMillis();
                savedTeams.removeAllElements();
            } else
            if(frameCount > 6)
                finished = true;
    }

    /**
     * Equals the wrap value in keyPressed and the number of entries in teamNames.
     */
    public static final int TEAM_COUNT = 32;
    Thread animThread;
    Image buffer;
    Font font;
    Image arrowImages[];
    Image propertiesImage;
    Image digitImages[];
    Image flagsImage;
    /**
     * Set from the pick onward; it freezes navigation and switches paint to the slide-and-list
     * view.
     */
    boolean selecting;
    boolean finished;
    /**
     * Top-left of the picked flag's cell, captured when the pick starts.
     */
    int selStartX;
    int selStartY;
    /**
     * Run-loop ticks since the last reset; it drives the slide, the arrow offset and the frame-6
     * gate for confirming.
     */
    int frameCount;
    /**
     * Team index 0–31; selected/4 is the group and selected%4 the cell in it.
     */
    byte selected;
    Vector savedTeams;
    Formation midlet;
    long selectTime;
}
