/*
 * Tests what MenuMidlet keeps in its record store across restarts: settings, named entries,
 * unlocked achievements and the player's nickname. It also tests that a store written under
 * another handset IMEI is reset. restartAfresh ends the MIDlet and clears the in-memory
 * achievements so that only the store can bring them back. askName runs the blocking nickname
 * prompt on its own thread and hands back a one-slot array that the test polls for the answer.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextBox;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class SavedDataTest {

    @After
    public void forgetTheImei() {
        // The IMEI is passed as a system property, so it is cleared to keep it from leaking into
        // later tests.
        System.clearProperty("com.siemens.IMEI");
    }

    /**
     * The host ends the MIDlet and starts it anew, on the handset with the given IMEI, with no
     * achievement in memory, as the phone.
     */
    static MenuMidlet restartAfresh(String imei) throws Exception {
        MIDletBridge.getMIDletAccess().destroyApp(true);
        System.setProperty("com.siemens.IMEI", imei);
        // Filling with OFF_VALUE makes any unlocked achievement after the restart come from the
        // store alone.
        Arrays.fill(MenuMidlet.achievements, MenuMidlet.OFF_VALUE);
        return (MenuMidlet) Phone.restart();
    }

    /** Asks for the name on a thread of its own, as askName blocks its caller until it answers. */
    static Boolean[] askName(MenuMidlet midlet) {
        // A one-element array lets the lambda publish askName's result; it stays null until the
        // prompt is answered.
        Boolean[] answer = new Boolean[1];
        // Remembering the screen before the call makes the wait below hold only for a newly shown
        // box.
        Object before = Phone.current();
        new Thread(() -> answer[0] = midlet.askName()).start();
        Phone.waitFor("the nickname box", 3000, () -> Phone.current() != before && Phone.current() instanceof TextBox && Phone.softKey(2) != null);
        // no faster than a person: askName clears the last answer only once the box is shown
        Phone.pause(300);
        return answer;
    }

    @Test
    public void aRestartOnTheSameStoreKeepsTheSettingsAnEntryAnAchievementAndTheName() throws Exception {
        System.setProperty("com.siemens.IMEI", "350000001111111");
        MenuMidlet midlet = Phone.startAtMenu();
        Phone.press(Canvas.KEY_NUM8);
        Phone.press(Canvas.KEY_NUM8);
        Phone.press(Canvas.KEY_NUM5);
        assertFalse(midlet.soundOn);
        midlet.putEntry("level", "7");
        assertTrue(midlet.unlock(3));
        // Non-ASCII letters in the name check that the stored text round-trips unchanged.
        midlet.setPlayerName("Jürgen Größe");
        midlet.saveData();

        MenuMidlet next = restartAfresh("350000001111111");
        // Only sound was switched off, so its digit is 0 and the other two stay 1.
        assertEquals("011", next.getEntry("cfg"));
        assertEquals("7", next.getEntry("level"));
        assertTrue(next.isUnlocked(3));
        // Only the achievement actually unlocked comes back; its neighbour stays locked.
        assertFalse(next.isUnlocked(2));
        Boolean[] answer = askName(next);
        assertEquals("Jürgen Größe", ((TextBox) Phone.current()).getString());
        // Cancelling ends the prompt so the asking thread finishes.
        Phone.pressSoftKey(1);
        Phone.waitFor("the answer", 3000, () -> answer[0] != null);
    }

    @Test
    public void aStoreWrittenOnAnotherHandsetIsReset() throws Exception {
        System.setProperty("com.siemens.IMEI", "350000001111111");
        MenuMidlet midlet = (MenuMidlet) Phone.start(Phone.SL45);
        assertTrue(midlet.unlock(5));
        midlet.putEntry("level", "7");

        // The new IMEI differs from the one the store was written with, so the achievement and
        // entry are lost and a new store starts.
        MenuMidlet other = restartAfresh("350000002222222");
        assertFalse(other.isUnlocked(5));
        assertTrue(other.unlock(6));

        // With the same IMEI as the last write, the store is kept and achievement 6 survives.
        MenuMidlet again = restartAfresh("350000002222222");
        assertTrue(again.isUnlocked(6));
    }

    @Test
    public void askNameKeepsTheNameConfirmedWithOkAndNotOneCancelled() throws Exception {
        MenuMidlet midlet = (MenuMidlet) Phone.start(Phone.SL45);
        Boolean[] answer = askName(midlet);
        TextBox box = (TextBox) Phone.current();
        assertEquals("Spitzname", box.getTitle());
        // The box allows at most 12 characters.
        assertEquals(12, box.getMaxSize());
        assertEquals("Abbruch", Phone.softKey(1).getLabel());
        assertEquals("OK", Phone.softKey(2).getLabel());
        Phone.type("Karla");
        Phone.pressSoftKey(2);
        Phone.waitFor("the answer", 3000, () -> answer[0] != null);
        assertTrue(answer[0]);

        Boolean[] again = askName(midlet);
        assertEquals("Karla", ((TextBox) Phone.current()).getString());
        Phone.type("Zoe");
        // Typed letters are appended to the prefilled name, so the box shows KarlaZoe.
        assertEquals("KarlaZoe", ((TextBox) Phone.current()).getString());
        Phone.pressSoftKey(1);
        Phone.waitFor("the answer", 3000, () -> again[0] != null);
        // Cancel makes askName return false and leaves the stored name as Karla, as the next
        // prompt shows.
        assertFalse(again[0]);

        askName(midlet);
        assertEquals("Karla", ((TextBox) Phone.current()).getString());
        Phone.pressSoftKey(1);
    }
}
