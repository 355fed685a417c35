package app.game;

import java.util.Enumeration;
import java.util.function.Predicate;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.SoftButton;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Runs the MIDlet the way the host does: MicroEmulator's Headless in this JVM, with the system
 * class loader and the record store in memory; keys go through the emulator's input method.
 */
public final class Phone {

    public static final String SL45 = "sl45/device.xml";
    public static final String OTHER_PHONE = "org/microemu/device/default/device.xml";
    /** An SL45 platform on a screen wider than 104 pixels. */
    public static final String WIDE = "wide/device.xml";
    public static final String MIDLET = "app.game.ai.FootballMidlet";

    private Phone() {
    }

    /**
     * A new emulator with a new, empty record store, and the MIDlet started in it. A MIDlet still
     * running from an earlier start is ended first, so that it saves into its own store.
     */
    public static MIDlet start(String device) throws Exception {
        if (MIDletBridge.getMIDletAccess() != null) {
            MIDletBridge.getMIDletAccess().destroyApp(true);
        }
        Headless.main(new String[] {"--usesystemclassloader", "--device", device, MIDLET});
        return MIDletBridge.getCurrentMIDlet();
    }

    /** Starts the MIDlet on the SL45, skips the intro with a key and waits for the menu. */
    public static MenuMidlet startAtMenu() throws Exception {
        return startAtMenu(SL45);
    }

    public static MenuMidlet startAtMenu(String device) throws Exception {
        MenuMidlet midlet = (MenuMidlet) start(device);
        waitFor("the intro", 5000, () -> current() == midlet.splashScreen);
        press(Canvas.KEY_NUM5);
        awaitMenu(midlet);
        return midlet;
    }

    public static void awaitMenu(MIDlet midlet) {
        MenuScreen menu = ((MenuMidlet) midlet).menuScreen;
        waitFor("the menu", 5000, () -> current() == menu && menu.thread != null && menu.iconSprites != null);
    }

    public static String menuLabel(MIDlet midlet) {
        return ((MenuMidlet) midlet).menuScreen.label;
    }

    /** Starts the MIDlet again in the same emulator, on the same record store. */
    public static MIDlet restart() {
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        return MIDletBridge.getCurrentMIDlet();
    }

    public static Displayable current() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
    }

    public static void press(int keyCode) {
        J2SEButton button = button(keyCode);
        input().buttonPressed(button, '\0');
        input().buttonReleased(button, '\0');
        pause(120);
    }

    /** Holds a key down for the given time, as a player charging a shot. */
    public static void hold(int keyCode, long millis) {
        J2SEButton button = button(keyCode);
        input().buttonPressed(button, '\0');
        pause(millis);
        input().buttonReleased(button, '\0');
        pause(120);
    }

    /** Types the text as on the PC keyboard of the emulator's window: each letter on the phone key that carries it. */
    public static void type(String text) {
        for (char letter : text.toCharArray()) {
            J2SEButton key = button(button -> button.isChar(letter, input().getInputMode()), "the phone has no key for " + letter);
            input().buttonPressed(key, letter);
            input().buttonReleased(key, letter);
            pause(120);
        }
    }

    /** The command on soft key 1 (left) or 2 (right), as the phone shows it; null if none. */
    public static Command softKey(int number) {
        return softButton(number).getCommand();
    }

    public static void pressSoftKey(int number) {
        J2SEButton button = (J2SEButton) softButton(number);
        input().buttonPressed(button, '\0');
        input().buttonReleased(button, '\0');
        pause(120);
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    /** Waits up to the given time for the condition; fails with the description if it never holds. */
    public static void waitFor(String description, long millis, Condition condition) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            try {
                if (condition.holds()) {
                    return;
                }
            } catch (Exception e) {
                // not yet
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + description);
            }
            pause(20);
        }
    }

    public static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static J2SEInputMethod input() {
        return (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
    }

    private static SoftButton softButton(int number) {
        for (Enumeration e = DeviceFactory.getDevice().getSoftButtons().elements(); e.hasMoreElements();) {
            SoftButton button = (SoftButton) e.nextElement();
            if (button.getName().equals("SOFT" + number)) {
                return button;
            }
        }
        throw new AssertionError("the phone has no soft key " + number);
    }

    private static J2SEButton button(int keyCode) {
        return button(button -> button.getKeyCode() == keyCode, "the phone has no key " + keyCode);
    }

    private static J2SEButton button(Predicate<J2SEButton> fits, String otherwise) {
        for (Enumeration e = DeviceFactory.getDevice().getButtons().elements(); e.hasMoreElements();) {
            J2SEButton button = (J2SEButton) e.nextElement();
            if (fits.test(button)) {
                return button;
            }
        }
        throw new AssertionError(otherwise);
    }
}
