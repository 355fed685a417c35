package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest {

    static final int END = -12;

    static MenuMidlet startAtMenu() throws Exception {
        MenuMidlet midlet = (MenuMidlet) Phone.start(Phone.SL45);
        Phone.waitFor("the intro", 5000, () -> Phone.current() == midlet.gameScreen);
        Phone.press(Canvas.KEY_NUM5);
        awaitMenu(midlet);
        return midlet;
    }

    static void awaitMenu(MenuMidlet midlet) {
        Phone.waitFor("the menu", 5000, () -> Phone.current() == midlet.menuScreen && midlet.menuScreen.thread != null && midlet.menuScreen.iconSprites != null);
    }

    static String label(MenuMidlet midlet) {
        return midlet.menuScreen.label;
    }

    @Test
    public void theCarouselMovesWrapsAndSelects() throws Exception {
        MenuMidlet midlet = startAtMenu();
        assertEquals("Start", label(midlet));
        Phone.press(Canvas.KEY_NUM6);
        assertEquals("Hilfe", label(midlet));
        Phone.press(Canvas.KEY_NUM4);
        Phone.press(Canvas.KEY_NUM4);
        assertEquals("Beenden", label(midlet));
        Phone.press(-4); // right arrow
        assertEquals("Start", label(midlet));
        Phone.press(Canvas.KEY_NUM8);
        Phone.press(Canvas.KEY_NUM8);
        assertEquals("Sound AN", label(midlet));
        Phone.press(Canvas.KEY_NUM2);
        Phone.press(-3); // left arrow
        assertEquals("Start", label(midlet));
        Phone.press(Canvas.KEY_NUM4);
        Phone.press(Canvas.KEY_NUM4);
        Phone.press(-5); // fire
        Phone.waitFor("the info form", 3000, () -> Phone.current() instanceof Form);
        assertEquals("Info", Phone.current().getTitle());
    }

    @Test
    public void helpAndInfoOpenTheirFormsAndOkGoesBack() throws Exception {
        MenuMidlet midlet = startAtMenu();
        Phone.press(Canvas.KEY_NUM6);
        Phone.press(Canvas.KEY_NUM5);
        Phone.waitFor("the help form", 3000, () -> Phone.current() == midlet.helpForm);
        Phone.waitFor("OK", 3000, () -> Phone.softKey(2) != null);
        assertEquals("OK", Phone.softKey(2).getLabel());
        Phone.pressSoftKey(2);
        awaitMenu(midlet);
        assertEquals("Start", label(midlet));
        Phone.press(Canvas.KEY_NUM4);
        Phone.press(Canvas.KEY_NUM4);
        Phone.press(Canvas.KEY_NUM5);
        Phone.waitFor("the info form", 3000, () -> Phone.current() == midlet.infoForm);
        Phone.waitFor("OK", 3000, () -> Phone.softKey(2) != null);
        Phone.pressSoftKey(2);
        awaitMenu(midlet);
    }

    @Test
    public void aToggleSwapsItsEntryAndFlagAndIsAppliedAgainAtTheNextStart() throws Exception {
        java.io.ByteArrayOutputStream printed = new java.io.ByteArrayOutputStream();
        System.setOut(new java.io.PrintStream(printed, true));
        MenuMidlet midlet = startAtMenu();
        Phone.press(Canvas.KEY_NUM8);
        Phone.press(Canvas.KEY_NUM8);
        assertEquals("Sound AN", label(midlet));
        Phone.press(Canvas.KEY_NUM5);
        assertEquals("Sound AUS", label(midlet));
        assertFalse(midlet.soundOn);
        Phone.press(Canvas.KEY_NUM6);
        Phone.press(Canvas.KEY_NUM6);
        assertEquals("Beleuchtung AN", label(midlet));
        Phone.press(Canvas.KEY_NUM5);
        assertEquals("Beleuchtung AUS", label(midlet));
        assertFalse(midlet.lightOn);
        assertTrue(printed.toString().contains("Light.setLightOff"));
        Phone.press(Canvas.KEY_NUM4);
        assertEquals("Vibration AN", label(midlet));

        MenuMidlet next = (MenuMidlet) Phone.restart();
        assertNotSame(midlet, next);
        Phone.waitFor("the intro", 5000, () -> Phone.current() == next.gameScreen);
        Phone.press(Canvas.KEY_NUM5);
        awaitMenu(next);
        assertFalse(next.soundOn);
        assertTrue(next.vibrationOn);
        assertFalse(next.lightOn);
        assertEquals("Sound AUS", next.menuScreen.commands[next.soundSlot].getLabel());
        assertEquals("Vibration AN", next.menuScreen.commands[next.vibrationSlot].getLabel());
        assertEquals("Beleuchtung AUS", next.menuScreen.commands[next.lightSlot].getLabel());
    }

    @Test
    public void theEndKeyExitsAndTheSettingsAreSaved() throws Exception {
        MenuMidlet midlet = startAtMenu();
        assertEquals(null, midlet.getEntry("cfg"));
        Phone.press(END);
        Phone.waitFor("the MIDlet to end", 3000, () -> MIDletBridge.getCurrentMIDlet() != midlet);
        MenuMidlet next = (MenuMidlet) Phone.restart();
        assertEquals("111", next.getEntry("cfg"));
    }

    @Test
    public void pauseSavesTheSettingsAndResumeShowsTheLastScreen() throws Exception {
        MenuMidlet midlet = startAtMenu();
        Phone.press(Canvas.KEY_NUM4);
        Phone.press(Canvas.KEY_NUM4);
        Phone.press(Canvas.KEY_NUM4);
        Phone.press(Canvas.KEY_NUM4);
        assertEquals("Vibration AN", label(midlet));
        Phone.press(Canvas.KEY_NUM5);
        Phone.press(Canvas.KEY_NUM4);
        Phone.press(Canvas.KEY_NUM4);
        Phone.press(Canvas.KEY_NUM5);
        Phone.waitFor("the help form", 3000, () -> Phone.current() == midlet.helpForm);

        MIDletBridge.getMIDletAccess().pauseApp();
        assertEquals("101", midlet.getEntry("cfg"));
        assertEquals(null, midlet.menuScreen.thread);
        MIDletBridge.getMIDletAccess().startApp();
        awaitMenu(midlet);
        assertEquals("Vibration AUS", midlet.menuScreen.commands[midlet.vibrationSlot].getLabel());
    }
}
