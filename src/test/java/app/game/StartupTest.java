/*
 * Tests the start of the MIDlet on the emulated phone. On the SL45 the intro screen shows its
 * images in turn and leaves for the menu either on any key or on its own. On another device an
 * error form appears that offers only a way out.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;

import org.junit.Test;

public class StartupTest {

    @Test
    public void onTheSl45TheIntroPlaysAndAKeyOpensTheMenu() throws Exception {
        MenuMidlet midlet = (MenuMidlet) Phone.start(Phone.SL45);
        Phone.waitFor("the intro", 5000, () -> Phone.current() == midlet.splashScreen);
        // The intro shows its images one after another; the logo's path may take up to ten seconds
        // to appear.
        Phone.waitFor("the logo", 10000, () -> "/img/logo.raw".equals(midlet.splashScreen.imagePath));
        // Key 1 is not the 5 used elsewhere, which shows that any key leaves the intro.
        Phone.press(Canvas.KEY_NUM1);
        Phone.waitFor("the menu", 5000, () -> Phone.current() == midlet.menuScreen && midlet.menuScreen.iconSprites != null);
        assertEquals("Start", midlet.menuScreen.label);
    }

    @Test
    public void theIntroOpensTheMenuByItselfFiveSecondsAfterTheTitle() throws Exception {
        MenuMidlet midlet = (MenuMidlet) Phone.start(Phone.SL45);
        Phone.waitFor("the title", 20000, () -> "/img/title.raw".equals(midlet.splashScreen.imagePath));
        // Four seconds after the title the intro must still be current, and the menu must follow
        // within the next eight.
        Phone.pause(4000);
        assertSame(midlet.splashScreen, Phone.current());
        Phone.waitFor("the menu", 8000, () -> Phone.current() == midlet.menuScreen);
    }

    @Test
    public void onAnotherPlatformTheErrorFormOffersOnlyExit() throws Exception {
        // The default emulator device is not the SL45 platform, so the game refuses to run.
        Phone.start(Phone.OTHER_PHONE);
        Phone.waitFor("a form", 5000, () -> Phone.current() instanceof Form);
        Form form = (Form) Phone.current();
        assertEquals("Fehler", form.getTitle());
        Phone.waitFor("its soft key", 5000, () -> Phone.softKey(2) != null);
        // The left soft key is left empty.
        assertNull(Phone.softKey(1));
        assertEquals("Beenden", Phone.softKey(2).getLabel());
    }
}
