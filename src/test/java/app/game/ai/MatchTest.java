/*
 * Plays the football game through Cup's key-driven helpers. The tests cover team selection and the
 * group it passes to the match, and drawing on a wide screen. They also play a full match through
 * half time and leave and re-enter the game via the END key. Finally they check that sound and
 * vibration switched off in the menu are not used during play. Platform calls are checked by
 * capturing what the emulator prints to standard output.
 */
package app.game.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import app.game.Phone;

public class MatchTest {

    @Test
    public void theTeamSelectionPicksATeamAndHandsItsGroupToTheMatch() throws Exception {
        FootballMidlet midlet = Cup.toTeamSelection();
        FlagSelectCanvas select = midlet.selectScreen;
        assertEquals(0, select.selected);
        Phone.press(Canvas.KEY_NUM6);
        assertEquals(1, select.selected);
        Phone.press(-3); // left arrow
        Phone.press(Canvas.KEY_NUM4);
        // The moves reach team 29, and key 8 then moves the cursor on to 31.
        assertEquals(29, select.selected);
        Phone.press(Canvas.KEY_NUM8);
        assertEquals(31, select.selected);
        CupScreen match = Cup.pick(midlet);
        assertEquals(31, match.friendlyTeam);
        // Team 31 belongs to the group of teams 28 to 31, and the other three of the group become
        // the start positions.
        assertEquals(28, match.startPositions[0]);
        assertEquals(29, match.startPositions[1]);
        assertEquals(30, match.startPositions[2]);
        assertEquals(31, match.teams[match.attackSide].formation);
        // The opposing side gets the first team of the group.
        assertEquals(28, match.teams[1 - match.attackSide].formation);
    }

    @Test
    public void onAScreenWiderThan104TheTeamSelectionDrawsAcrossItsWholeWidth() throws Exception {
        FootballMidlet midlet = Cup.toTeamSelection(Phone.WIDE);
        FlagSelectCanvas select = midlet.selectScreen;
        // Stopping the screen's own animation keeps it from drawing while the test paints into its
        // own image.
        select.deactivate();
        Phone.pause(300);
        int width = select.getWidth();
        // The region checked spans 30 columns from x 104, so the screen must be wider than 134.
        assertTrue(width > 104 + 30);
        Image shot = Image.createImage(width, select.getHeight());
        select.paint(shot.getGraphics());
        // the centred team name reaches past column 104
        int[] pixels = new int[30 * 20];
        // Reads a 30 by 20 block at x 104, y 30 with a scan length of 30.
        shot.getRGB(pixels, 0, 30, 104, 30, 30, 20);
        boolean dark = false;
        for (int pixel : pixels) {
            // The alpha byte is masked off, so any opaque or transparent black pixel counts as the
            // dark text.
            dark |= (pixel & 0xffffff) == 0;
        }
        assertTrue(dark);
    }

    @Test
    public void aMatchRunsFromTheKickOffThroughHalfTimeToFullTime() throws Exception {
        java.io.ByteArrayOutputStream printed = new java.io.ByteArrayOutputStream();
        System.setOut(new java.io.PrintStream(printed, true));
        FootballMidlet midlet = Cup.toTeamSelection();
        CupScreen match = Cup.pick(midlet);
        assertTrue(match.bIntroMessage);
        // Each half starts with 120 on the clock.
        assertEquals(120, match.timeLeft);
        assertSame(match.teams[match.attackSide], match.ballHolder.unit);
        int firstSide = match.teams[0].side;

        Cup.restart(match);
        // The restart after the kick-off both plays a melody and vibrates.
        assertTrue(printed.toString().contains("Melody.play"));
        assertTrue(printed.toString().contains("Vibrator.triggerVibrator"));
        Phone.waitFor("the clock to run", 3000, () -> match.timeLeft < 120);
        Cup.endHalf(match, -1, -1);
        assertEquals(match.config.eventHalfTime, match.eventType);
        assertEquals("HALBZEIT", match.config.eventMessages[match.eventType]);
        // Half time resets the clock to 120 for the second half.
        assertEquals(120, match.timeLeft);
        // The teams swap sides at half time.
        assertEquals(1 - firstSide, match.teams[0].side);
        // The side that did not attack in the first half gets the ball.
        assertSame(match.teams[1 - match.attackSide], match.ballHolder.unit);

        // The player's team is set to win 2 to 1, so full time shows the winner image.
        Cup.endHalf(match, 2, 1);
        assertEquals(match.config.eventEnd, match.eventType);
        assertSame(midlet.winnerImage, match.resultImage);
    }

    @Test
    public void theEndKeyLeavesTheGameForTheMenuWhoseFirstEntryContinuesIt() throws Exception {
        FootballMidlet midlet = Cup.toTeamSelection();
        Phone.press(Canvas.KEY_NUM6);
        // From the team selection, the end key returns to the menu, where Start now reads Weiter.
        Phone.press(-12);
        Phone.awaitMenu(midlet);
        assertEquals("Weiter", Phone.menuLabel(midlet));
        Phone.press(Canvas.KEY_NUM5);
        Cup.awaitTeamSelection(midlet);
        // The cursor moved to 1 before leaving is still there on return.
        assertEquals(1, midlet.selectScreen.selected);

        CupScreen match = Cup.pick(midlet);
        Cup.restart(match);
        Phone.press(-12);
        Phone.awaitMenu(midlet);
        // Leaving the match stops its loop thread.
        assertEquals(null, match.thread);
        int clock = match.timeLeft;
        Phone.pause(1500);
        // The clock does not move while the menu is shown.
        assertEquals(clock, match.timeLeft);
        assertEquals("Weiter", Phone.menuLabel(midlet));
        Phone.press(Canvas.KEY_NUM5);
        Phone.waitFor("the match again", 3000, () -> Phone.current() == match && match.thread != null);
        Phone.waitFor("the clock to run on", 3000, () -> match.timeLeft < clock);
    }

    @Test
    public void theGameHonoursSoundAndVibrationSwitchedOff() throws Exception {
        java.io.ByteArrayOutputStream printed = new java.io.ByteArrayOutputStream();
        System.setOut(new java.io.PrintStream(printed, true));
        FootballMidlet midlet = (FootballMidlet) Phone.startAtMenu();
        Phone.press(Canvas.KEY_NUM8);
        Phone.press(Canvas.KEY_NUM8);
        Phone.press(Canvas.KEY_NUM5);
        Phone.press(Canvas.KEY_NUM8);
        Phone.press(Canvas.KEY_NUM5);
        // The presses have switched off Sound and then stepped on to switch off Vibration.
        assertEquals("Vibration AUS", Phone.menuLabel(midlet));
        Phone.press(Canvas.KEY_NUM2);
        Phone.press(Canvas.KEY_NUM2);
        Phone.press(Canvas.KEY_NUM2);
        // Three steps back from Vibration reach Start, which opens the team selection.
        Phone.press(Canvas.KEY_NUM5);
        Cup.awaitTeamSelection(midlet);
        // Output is cleared here so that only calls made during the match are checked.
        printed.reset();
        CupScreen match = Cup.pick(midlet);
        Cup.restart(match);
        Cup.endHalf(match, -1, -1);
        assertEquals(match.config.eventHalfTime, match.eventType);
        assertFalse(printed.toString().contains("Melody.play"));
        assertFalse(printed.toString().contains("Vibrator"));
    }
}
