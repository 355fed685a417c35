/*
 * Drives MenuMidlet through the emulated phone's keys. The tests cover the menu carousel, the help
 * and info forms and the three on/off settings. They also cover the END key and a pause and
 * resume. Read from the presses below, the carousel runs Start, Hilfe, Sound, Vibration,
 * Beleuchtung, Info, Beenden and then wraps. Keys 6, 8 and the right arrow step forward; 4, 2 and
 * the left arrow step back. The settings are saved in the record store entry "cfg" as one digit
 * each for sound, vibration and light, where 1 means on.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest {

    /**
     * The key code the tests press as the phone's end key.
     */
    static final int END = -12;

    @Test
    public void theCarouselMovesWrapsAndSelects() throws Exception {
        MenuMidlet midlet = Phone.startAtMenu();
        assertEquals("Start", Phone.menuLabel(midlet));
        Phone.press(Canvas.KEY_NUM6);
        assertEquals("Hilfe", Phone.menuLabel(midlet));
        // Two steps back from Hilfe pass Start and land on Beenden, the last entry.
        Phone.press(Canvas.KEY_NUM4);
        Phone.press(Canvas.KEY_NUM4);
        assertEquals("Beenden", Phone.menuLabel(midlet));
        // Forward from Beenden wraps to the first entry.
        Phone.press(-4); // right arrow
        assertEquals("Start", Phone.menuLabel(midlet));
        Phone.press(Canvas.KEY_NUM8);
        Phone.press(Canvas.KEY_NUM8);
        // Two steps forward from Start pass Hilfe and reach the sound toggle.
        assertEquals("Sound AN", Phone.menuLabel(midlet));
        Phone.press(Canvas.KEY_NUM2);
        Phone.press(-3); // left arrow
        assertEquals("Start", Phone.menuLabel(midlet));
        Phone.press(Canvas.KEY_NUM4);
        Phone.press(Canvas.KEY_NUM4);
        // Info is two steps back from Start.
        Phone.press(-5); // fire
        Phone.waitFor("the info form", 3000, () -> Phone.current() instanceof Form);
        assertEquals("Info", Phone.current().getTitle());
    }

    @Test
    public void helpAndInfoOpenTheirFormsAndOkGoesBack() throws Exception {
        MenuMidlet midlet = Phone.startAtMenu();
        Phone.press(Canvas.KEY_NUM6);
        Phone.press(Canvas.KEY_NUM5);
        Phone.waitFor("the help form", 3000, () -> Phone.current() == midlet.helpForm);
        // The soft key's command can be attached after the form is already current, so the test
        // waits for it as well.
        Phone.waitFor("OK", 3000, () -> Phone.softKey(2) != null);
        assertEquals("OK", Phone.softKey(2).getLabel());
        Phone.pressSoftKey(2);
        Phone.awaitMenu(midlet);
        assertEquals("Start", Phone.menuLabel(midlet));
        Phone.press(Canvas.KEY_NUM4);
        Phone.press(Canvas.KEY_NUM4);
        Phone.press(Canvas.KEY_NUM5);
        Phone.waitFor("the info form", 3000, () -> Phone.current() == midlet.infoForm);
        Phone.waitFor("OK", 3000, () -> Phone.softKey(2) != null);
        Phone.pressSoftKey(2);
        Phone.awaitMenu(midlet);
    }

    @Test
    public void aToggleSwapsItsEntryAndFlagAndIsAppliedAgainAtTheNextStart() throws Exception {
        java.io.ByteArrayOutputStream printed = new java.io.ByteArrayOutputStream();
        // The emulated platform's calls show up as text on standard output, so output is captured
        // to check the light call below.
        System.setOut(new java.io.PrintStream(printed, true));
        MenuMidlet midlet = Phone.startAtMenu();
        Phone.press(Canvas.KEY_NUM8);
        Phone.press(Canvas.KEY_NUM8);
        assertEquals("Sound AN", Phone.menuLabel(midlet));
        Phone.press(Canvas.KEY_NUM5);
        // Selecting a toggle relabels its own carousel entry and clears the matching flag on the
        // MIDlet.
        assertEquals("Sound AUS", Phone.menuLabel(midlet));
        assertFalse(midlet.soundOn);
        Phone.press(Canvas.KEY_NUM6);
        Phone.press(Canvas.KEY_NUM6);
        assertEquals("Beleuchtung AN", Phone.menuLabel(midlet));
        Phone.press(Canvas.KEY_NUM5);
        assertEquals("Beleuchtung AUS", Phone.menuLabel(midlet));
        assertFalse(midlet.lightOn);
        assertTrue(printed.toString().contains("Light.setLightOff"));
        Phone.press(Canvas.KEY_NUM4);
        assertEquals("Vibration AN", Phone.menuLabel(midlet));

        // The restart reuses the same record store but yields a new MIDlet instance, which must
        // read the saved settings itself.
        MenuMidlet next = (MenuMidlet) Phone.restart();
        assertNotSame(midlet, next);
        Phone.waitFor("the intro", 5000, () -> Phone.current() == next.splashScreen);
        Phone.press(Canvas.KEY_NUM5);
        Phone.awaitMenu(next);
        assertFalse(next.soundOn);
        assertTrue(next.vibrationOn);
        assertFalse(next.lightOn);
        // Each toggle's slot index points at its command in the menu's command array, and its
        // label there must reflect the restored flag.
        assertEquals("Sound AUS", next.menuScreen.commands[next.soundSlot].getLabel());
        assertEquals("Vibration AN", next.menuScreen.commands[next.vibrationSlot].getLabel());
        assertEquals("Beleuchtung AUS", next.menuScreen.commands[next.lightSlot].getLabel());
    }

    @Test
    public void theEndKeyExitsAndTheSettingsAreSaved() throws Exception {
        MenuMidlet midlet = Phone.startAtMenu();
        // A fresh store has no "cfg" entry until the settings are first saved.
        assertEquals(null, midlet.getEntry("cfg"));
        Phone.press(END);
        // The MIDlet is gone once the emulator reports a different current MIDlet.
        Phone.waitFor("the MIDlet to end", 3000, () -> MIDletBridge.getCurrentMIDlet() != midlet);
        MenuMidlet next = (MenuMidlet) Phone.restart();
        // All three settings were left on, so the saved digits are 111.
        assertEquals("111", next.getEntry("cfg"));
    }

    @Test
    public void pauseSavesTheSettingsAndResumeShowsTheLastScreen() throws Exception {
        MenuMidlet midlet = Phone.startAtMenu();
        Phone.press(Canvas.KEY_NUM4);
        Phone.press(Canvas.KEY_NUM4);
        Phone.press(Canvas.KEY_NUM4);
        Phone.press(Canvas.KEY_NUM4);
        // Four steps back from Start wrap round to Vibration.
        assertEquals("Vibration AN", Phone.menuLabel(midlet));
        Phone.press(Canvas.KEY_NUM5);
        Phone.press(Canvas.KEY_NUM4);
        Phone.press(Canvas.KEY_NUM4);
        Phone.press(Canvas.KEY_NUM5);
        Phone.waitFor("the help form", 3000, () -> Phone.current() == midlet.helpForm);

        MIDletBridge.getMIDletAccess().pauseApp();
        // Pausing writes the settings at once; vibration is off, so the middle digit is 0.
        assertEquals("101", midlet.getEntry("cfg"));
        // Pausing stops the menu's animation loop and clears its thread reference.
        assertEquals(null, midlet.menuScreen.thread);
        MIDletBridge.getMIDletAccess().startApp();
        Phone.awaitMenu(midlet);
        assertEquals("Vibration AUS", midlet.menuScreen.commands[midlet.vibrationSlot].getLabel());

        // paused twice in quick succession, the menu's stopped loop leaves the new one its images
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        Phone.awaitMenu(midlet);
        // A short wait lets a stopped loop finish before the images are checked.
        Phone.pause(100);
        assertNotNull(midlet.menuScreen.buffer);
        assertNotNull(midlet.menuScreen.iconSprites);
    }
}
