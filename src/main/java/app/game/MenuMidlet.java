package app.game;

import com.siemens.mp.game.Light;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import app.core.GameMidlet;

// ============================================================
// MenuMidlet — menu navigation, settings (sound, vibration, light),
// persistent data and lifecycle handling.
// ============================================================
public abstract class MenuMidlet extends GameMidlet implements Runnable, CommandListener {

    // -----------------------------------------------------------------
    // Screen identifier constants
    // -----------------------------------------------------------------
    public static final int SCREEN_START    = 0;
    /**
     * These ids are the cases in showScreen; currentScreen and lastScreen hold these values.
     */
    public static final int SCREEN_MENU     = 1;
    public static final int SCREEN_PLAY     = 2;
    public static final int SCREEN_HELP     = 3;
    public static final int SCREEN_SETTINGS = 4;
    public static final int SCREEN_INFO     = 5;
    public static final int SCREEN_SCORES   = 6;

    // -----------------------------------------------------------------
    // Locale-keyed string table for menu labels
    // -----------------------------------------------------------------
    static final String[][] labels = {
        {"", "", "", "", "", "", "", "", "", "", "", "", "", ""},
        {"Start", "Weiter", "", "Hilfe", "Sound AUS", "Sound AN",
         "Vibration AUS", "Vibration AN", "Beleuchtung AUS", "Beleuchtung AN",
         "Beenden", "Info", "Einstellungen", "Zurück"}
    };

    /**
     * Indexed [localeIndex][item], like labels. Row 1 is chosen when microedition.locale is
     * exactly "de".
     */
    static final String[][] settingLabels = {
        {"", "", ""},
        {"Sound", "Vibration", "Beleuchtung"}
    };

    static final String[] errorTitles = {"", "Fehler"};
    static final String[][] incompatibleMessages = {
        {"", ""},
        {"Diese Version des Spiels ist nicht kompatibel mit ihrem ",
         "! Bitte laden sie die korrekte Version herunter."}
    };

    static final String[] operatorTitles = {"", "Betreiber"};
    static final String[] deviceTitles   = {"", "Gerät"};
    static final String   aboutText      = "© 2002\nExample Studio\n\nwww.studio.example\n\nv1.23";

    // -----------------------------------------------------------------
    // Menu commands
    // -----------------------------------------------------------------
    Command startCommand, playCommand, backCommand;
    Command soundOnCommand, soundOffCommand;
    Command vibrationOnCommand, vibrationOffCommand;
    Command lightOnCommand, lightOffCommand;
    Command helpCommand, exitCommand, okCommand;
    Command scoresCommand, infoCommand, cancelCommand;
    /**
     * Ordered menu entries. soundSlot, vibrationSlot and lightSlot index into this array.
     */
    Command[] commands;

    // -----------------------------------------------------------------
    // Display and screen objects
    // -----------------------------------------------------------------
    Display display;

    int  currentScreen;
    /**
     * Copied from currentScreen on every showScreen, so goBack returns to the screen shown before
     * the current one.
     */
    int  lastScreen = SCREEN_MENU;

    /**
     * Set by buildMenu; setSound, setVibration and setLight replace the command at these
     * positions.
     */
    int  soundSlot, vibrationSlot, lightSlot;

    BaseCanvas    gameCanvas;
    MenuScreen       menuScreen;
    BaseCanvas       optionsCanvas = null;
    SplashScreen     splashScreen;
    Form             helpForm;
    Form             infoForm;
    Form             settingsForm;
    ChoiceGroup      settingsChoice;

    /**
     * Non-null while the Start thread runs; commandAction ignores further Start presses until
     * run() clears it.
     */
    Thread   worker;
    Command  pendingCommand;

    boolean  compact      = false;
    boolean  menuReady    = false;
    /**
     * restoreSettings reads the "cfg" entry only while this is true.
     */
    boolean  firstRun     = true;

    boolean  soundOn      = true;
    boolean  vibrationOn  = true;
    boolean  lightOn      = true;

    /**
     * Values stored in achievements: 1 means unlocked, 0 means locked.
     */
    public static final int ON_VALUE  = 1;
    public static final int OFF_VALUE = 0;

    // -----------------------------------------------------------------
    // Private fields
    // -----------------------------------------------------------------
    /**
     * A store without records is treated as a reset by loadData, so renaming this clears all saved
     * progress.
     */
    private static final String STORE_NAME  = "DataHS2002";

    /**
     * Indexed [message][localeIndex], the reverse of the labels layout.
     */
    private String[][] messages = {
        {"", "Highscore-Senden fehlgeschlagen!"},
        {"", ""},
        {"", "Übertragung war erfolgreich!"},
        {"", "OK"},
        {"", "Abbruch"},
        {"", "Spitzname"},
        {"", "Spitznamen eingeben:"},
        {"", "Dein Name ist nicht erlaubt. Deine Punkte wurden nicht gespeichert!"},
        {"", "Frage"},
        {"", "Ja"},
        {"", "Nein"},
        {"", "Deine Punktzahl jetzt senden?"},
        {"", "Information"},
        {"", "Sende Punktzahl... Bitte etwas Geduld!"}
    };

    /** Achievement flags — index 0-based. */
    public static int[] achievements = {0,0,0,0,0,0,0,0,0,0};
    /** Total number of defined achievements. */
    public static int slotCount = 10;

    private int    savedScore   = 0;
    private int    lastResult      = 0;
    private String secretKey = "";
    private String name     = null;
    private String playerName = "";
    private int    localeIndex = 0;

    private int    magic = 1231423523;

    private Random random;
    private String deviceId;
    private String pendingText   = "";
    private boolean alertsSuppressed = false;
    private boolean autoSubmit   = true;

    private Vector names = new Vector();
    private Vector scoreValues  = new Vector();

    private int checksum = -1577856450;

    private int       dialogResult = 0;
    private Displayable returnScreen;
    /**
     * Field initialisers run before the constructor sets the locale, so askName makes these two
     * anew with the labels of the locale set by then.
     */
    private Command confirmCommand = new Command(messages[3][localeIndex], Command.SCREEN, 1);
    private Command cancelTextCommand  = new Command(messages[4][localeIndex], Command.BACK, 1);
    private TextBox nameBox;

    // -----------------------------------------------------------------
    // Constructor
    // -----------------------------------------------------------------
    public MenuMidlet() {
        try {
            secretKey = "SAVE_KEY";
            // The seed has one-second resolution, so instances created within the same second draw
            // the same sequence.
            random  = new Random((int)(System.currentTimeMillis() / 1000));

            // Set default locale based on device
            String locale = System.getProperty("microedition.locale");
            // Only the exact value "de" selects German; "de-DE" or a missing property falls to
            // locale 0.
            if (locale != null && locale.toLowerCase().equals("de")) {
                // setLocale takes effect only while localeIndex is still 0.
                setLocale(1);
            } else {
                setLocale(0);
            }

            loadData();
        } catch (Exception ex) {
        }
    }

    // -----------------------------------------------------------------
    // isUnlocked(slot) → boolean
    // Reads the achievement flag; returns true if already unlocked.
    // -----------------------------------------------------------------
    public boolean isUnlocked(int slot) {
        // Only the upper bound is checked, so callers must pass slot >= 0.
        if (slot >= slotCount) {
            return false;
        }
        return achievements[slot] == ON_VALUE;
    }

    // -----------------------------------------------------------------
    // unlock(slot) → boolean
    // Calls canUnlock(); writes to achievements; persists via saveData().
    // Returns false immediately if the slot index exceeds slotCount.
    // -----------------------------------------------------------------
    public boolean unlock(int slot) {
        if (slot >= slotCount) {
            return false;
        }
        if (canUnlock(slot)) {
            achievements[slot] = ON_VALUE;
            // Every successful unlock rewrites the whole record store.
            saveData();
            return true;
        }
        return false;
    }

    // -----------------------------------------------------------------
    // putEntry(name, value)
    // Stores a named data entry in the vector-based store.
    // Overwrites if key already exists; appends if new.
    // -----------------------------------------------------------------
    public void putEntry(String key, String value) {
        int i = 0;
        // Linear search; names and scoreValues stay parallel, with key i paired with value i.
        while (i < names.size() && !((String)names.elementAt(i)).equals(key)) {
            i = i + 1;
        }
        if (i >= names.size()) {
            names.addElement(key);
            // Keys must not contain '=' or ';', and values must not contain ';', because saveData
            // joins entries with these characters and loadData splits on them.
            scoreValues.addElement(value);
            // saveData runs only when something changes, so repeating a put with the same value
            // does not touch the store.
            saveData();
        } else if (!((String)scoreValues.elementAt(i)).equals(value)) {
            scoreValues.setElementAt(value, i);
            saveData();
        }
    }

    // -----------------------------------------------------------------
    // getEntry(name) → String
    // Retrieves the stored value for the given key.
    // Returns null if not found.
    // -----------------------------------------------------------------
    public String getEntry(String key) {
        int i = 0;
        while (i < names.size() && !((String)names.elementAt(i)).equals(key)) {
            i = i + 1;
        }
        if (i < names.size()) {
            return (String)scoreValues.elementAt(i);
        }
        return null;
    }

    // -----------------------------------------------------------------
    // loadData() — opens RMS, iterates all records, restores fields
    // Records:  "m=" (device IMEI), "st=" (achievements), "wphss" (autoSubmit),
    //           "hl=" (player name), "add=" (key→value pairs)
    // -----------------------------------------------------------------
    private final void loadData() {
        // Stays true unless an "m=" record matches this handset's IMEI, or the IMEI property is
        // absent.
        boolean resetRequired = true;
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(STORE_NAME, true);
            RecordEnumeration enumeration = store.enumerateRecords(null, null, false);
            int count = enumeration.numRecords();
            if (count > 0) {
                for (int n = 0; n < count; n = n + 1) {
                    // Records are enumerated in no defined order, so each prefix is handled
                    // independently of the others.
                    String record = new String(enumeration.nextRecord());
                    if (record.startsWith("m=")) {
                        // Drops the 8-character prefix that saveData writes before the IMEI.
                        String decoded = decrypt(record.substring(2), secretKey).substring(8);
                        if (System.getProperty("com.siemens.IMEI") == null) {
                            resetRequired = false;
                        } else if (decoded.equals(System.getProperty("com.siemens.IMEI"))) {
                            resetRequired = false;
                        }
                    }
                    if (record.startsWith("st=")) {
                        // Drops the 12-character prefix that saveData writes before the flags.
                        String decoded = decrypt(record.substring(3), secretKey).substring(12);
                        int slot = 0;
                        while (slot < slotCount) {
                            // Each flag is one digit followed by ';', so slot n sits at character
                            // 2n. For example, "1;0;1;" gives 1, 0, 1. Only single-digit flags
                            // survive this.
                            achievements[slot] = Integer.parseInt(decoded.substring(slot * 2, slot * 2 + 1));
                            slot = slot + 1;
                        }
                    }
                    if (record.startsWith("wphss=")) {
                        // Any value other than "N" enables auto-submit; saveData writes only "N".
                        autoSubmit = !record.substring(6).equals("N");
                    }
                    if (!record.startsWith("hs=") && record.startsWith("hl=")) {
                        playerName = decrypt(record.substring(3), secretKey);
                    }
                    if (record.startsWith("add=")) {
                        String list = decrypt(record.substring(4), secretKey);
                        names.removeAllElements();
                        scoreValues.removeAllElements();
                        int delim = 0;
                        // Parsing needs '=' after position 0, so an empty key ends it. For
                        // example, "cfg=101;" yields key cfg with value 101.
                        while ((delim = list.indexOf("=")) > 0) {
                            String entryName = list.substring(0, delim);
                            String entryValue = list.substring(delim + 1, list.indexOf(";"));
                            // When ';' is the last character, the list is emptied and the loop
                            // ends.
                            if (list.indexOf(";") < list.length() - 1) {
                                list = list.substring(list.indexOf(";") + 1);
                            } else {
                                list = "";
                            }
                            names.addElement(entryName);
                            scoreValues.addElement(entryValue);
                        }
                    }
                }
            }
            store.closeRecordStore();
        } catch (Exception ex) {
            System.out.println("loadData: " + ex);
            // Any read or decode failure, such as a short record making substring throw, resets
            // the saved state.
            resetRequired = true;
            closeQuietly(store);
        }

        if (resetRequired) {
            for (int i = 0; i < slotCount; i = i + 1) {
                achievements[i] = OFF_VALUE;
            }
            savedScore = 0;
            // The rewrite stores an "m=" record with the current IMEI, so the next load matches.
            saveData();
        }
        System.gc();
    }

    // -----------------------------------------------------------------
    // saveData() — deletes all records, writes m=, st=, wphss=, hl=, add=
    // encrypts sensitive fields with secretKey; prepends seed string.
    // -----------------------------------------------------------------
    public void saveData() {
        // Deletes every record and then adds them all back. An exception partway through leaves
        // only the records written so far.
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(STORE_NAME, true);

            // Delete all existing records
            RecordEnumeration enumeration = store.enumerateRecords(null, null, false);
            if (enumeration != null) {
                while (enumeration.hasNextElement()) {
                    store.deleteRecord(enumeration.nextRecordId());
                }
            }

            // Write achievement state record (st=)
            String stateData = "";
            for (int i = 0; i < slotCount; i = i + 1) {
                // Writes one digit plus ';' per slot, the 2-characters-per-slot layout that
                // loadData indexes.
                stateData = stateData + achievements[i] + ";";
            }
            String stateRecord = "st=" + encrypt("exampleRulez" + stateData, secretKey);
            store.addRecord(stateRecord.getBytes(), 0, stateRecord.length());

            // Write IMEI record (m=)
            String imeiPrefix = "123dfs3d";
            String imeiValue;
            if (System.getProperty("com.siemens.IMEI") == null) {
                // With no IMEI property, the literal "null" is stored; loadData never compares it
                // in that case.
                imeiValue = imeiPrefix + "null";
            } else {
                imeiValue = imeiPrefix + System.getProperty("com.siemens.IMEI");
            }
            String imeiRecord = "m=" + encrypt(imeiValue, secretKey);
            store.addRecord(imeiRecord.getBytes(), 0, imeiRecord.length());

            // Write "no auto-submit" flag if disabled (wphss=)
            if (!autoSubmit) {
                // This record is written only when auto-submit is off; if it is absent, loadData
                // leaves autoSubmit true.
                store.addRecord("wphss=N".getBytes(), 0, "wphss=N".length());
            }

            // Write player name (hl=)
            if (playerName != null) {
                String nameRecord = "hl=" + encrypt(playerName, secretKey);
                store.addRecord(nameRecord.getBytes(), 0, nameRecord.length());
            }

            // Write key→value entries (add=)
            String scoreData = "";
            for (int i = 0; i < names.size(); i = i + 1) {
                scoreData = scoreData + names.elementAt(i) + "=" + scoreValues.elementAt(i) + ";";
            }
            String scoreRecord = "add=" + encrypt(scoreData, secretKey);
            // With no entries, no "add=" record is written, and loadData then leaves names empty.
            if (names.size() > 0) {
                store.addRecord(scoreRecord.getBytes(), 0, scoreRecord.length());
            }

            store.closeRecordStore();
        } catch (Exception ex) {
            System.out.println("SaveData: " + ex);
            ex.printStackTrace();
            closeQuietly(store);
        }
    }

    // -----------------------------------------------------------------
    // closeQuietly(store) — closes a store left open by a failed load or save
    // -----------------------------------------------------------------
    private static void closeQuietly(RecordStore store) {
        try {
            store.closeRecordStore();
        } catch (Exception ex) {
        }
    }

    // -----------------------------------------------------------------
    // detectPlatform() → int
    // Returns 0 for SL4x platform, 1 for M50/MT50, -1 unknown.
    // -----------------------------------------------------------------
    public int detectPlatform() {
        // Assumes the property is present; a null would throw from startsWith and abort startApp.
        String platform = System.getProperty("microedition.platform");
        if (platform.startsWith("SL4")) {
            return 0;
        }
        if (platform.equals("M50") || platform.equals("MT50")) {
            return 1;
        }
        return -1;
    }

    // -----------------------------------------------------------------
    // decrypt(text, key) → String  —  byte shift decryption
    // -----------------------------------------------------------------
    private final String decrypt(String text, String key) {
        byte[] bytes     = text.getBytes();
        byte[] keyBytes  = key.getBytes();
        // Reverses encrypt by subtracting the same key byte at each position. Byte arithmetic
        // wraps, so 100+50 is stored as -106 and -106-50 wraps back to 100. The key must be
        // non-empty, or % throws ArithmeticException.
        for (int i = 0; i < bytes.length; i = i + 1) {
            bytes[i] = (byte)(bytes[i] - keyBytes[i % keyBytes.length]);
        }
        return new String(bytes);
    }

    // -----------------------------------------------------------------
    // encrypt(text, key) → String  —  byte shift encryption
    // -----------------------------------------------------------------
    private final String encrypt(String text, String key) {
        byte[] bytes     = text.getBytes();
        byte[] keyBytes  = key.getBytes();
        for (int i = 0; i < bytes.length; i = i + 1) {
            // Key bytes repeat every key.length positions; decrypt must use the same key and start
            // at the same position.
            bytes[i] = (byte)(bytes[i] + keyBytes[i % keyBytes.length]);
        }
        return new String(bytes);
    }

    // -----------------------------------------------------------------
    // setLocale(idx) — sets the active locale only if currently 0
    // -----------------------------------------------------------------
    public final void setLocale(int idx) {
        // Once a non-zero locale is set it sticks, and later calls, including setLocale(0), are
        // ignored.
        if (localeIndex >= 1) {
            return;
        }
        localeIndex = idx;
    }

    // -----------------------------------------------------------------
    // getLocaleIndex() → int
    // -----------------------------------------------------------------
    public final int getLocaleIndex() {
        return localeIndex;
    }

    // -----------------------------------------------------------------
    // setTitle(s) — sets the `title` field inherited from GameMidlet
    // -----------------------------------------------------------------
    public final void setTitle(String s) {
        // Writes GameMidlet's public title field rather than a display title.
        super.title = s;
    }

    // -----------------------------------------------------------------
    // clearState(slot) — no-op
    // -----------------------------------------------------------------
    public final void clearState(int slot) {
    }

    // -----------------------------------------------------------------
    // getDefaultMode() → int — returns 0
    // -----------------------------------------------------------------
    public final int getDefaultMode() {
        return 0;
    }

    // -----------------------------------------------------------------
    // isNameEditable() → boolean — always returns true
    // -----------------------------------------------------------------
    public final boolean isNameEditable() {
        return true;
    }

    // -----------------------------------------------------------------
    // setPlayerName(name) — stores name if editable (always true)
    // -----------------------------------------------------------------
    public final void setPlayerName(String n) {
        if (!isNameEditable()) {
            return;
        }
        playerName = n;
    }

    // -----------------------------------------------------------------
    // setAlertsSuppressed(b) — stores suppression flag
    // -----------------------------------------------------------------
    public final void setAlertsSuppressed(boolean b) {
        alertsSuppressed = b;
    }

    // -----------------------------------------------------------------
    // randomInt(max) → int
    // Returns Math.abs(random.nextInt()) % max
    // -----------------------------------------------------------------
    private int randomInt(int max) {
        // max must be greater than zero; zero throws ArithmeticException.
        return Math.abs(random.nextInt()) % max;
    }

    // -----------------------------------------------------------------
    // showAlert(message, callerDisplayable)
    // Shows a modal Alert for up to 60 seconds, then returns to caller.
    // Only shows if alertsSuppressed is false.
    // -----------------------------------------------------------------
    private void showAlert(String message, Displayable returnTo) {
        if (alertsSuppressed) {
            return;
        }
        Alert alert = new Alert(messages[12][localeIndex], message, null, null);
        // The timeout is in milliseconds: 60000 ms is 60 seconds, after which returnTo is shown.
        alert.setTimeout(60000);
        Display.getDisplay(this).setCurrent(alert, returnTo);
    }

    // -----------------------------------------------------------------
    // askName() → boolean
    // Prompts the player for a name, with up to 12 characters,
    // prefilled with current playerName (or empty).
    // Blocks until the player chooses OK, which keeps the typed name, or Cancel.
    // Returns true if dialogResult == 1.
    // -----------------------------------------------------------------
    protected boolean askName() {
        if (!isNameEditable()) {
            return true;
        }
        String prefill = (playerName == null) ? "" : playerName;
        // Maximum 12 characters. Constraint value 1 is TextField.EMAILADDR.
        nameBox = new TextBox(messages[5][localeIndex], prefill, 12, TextField.EMAILADDR);
        confirmCommand = new Command(messages[3][localeIndex], Command.SCREEN, 1);
        cancelTextCommand = new Command(messages[4][localeIndex], Command.BACK, 1);
        nameBox.addCommand(cancelTextCommand);
        nameBox.addCommand(confirmCommand);
        nameBox.setCommandListener(this);
        Display.getDisplay(this).setCurrent(nameBox);

        // Reset so that a result from an earlier dialog is not taken as this one's.
        dialogResult = 0;
        try {
            // Polls every 250 ms. This must not run on the thread that delivers commandAction,
            // which is the only place dialogResult changes.
            while (dialogResult == 0) {
                Thread.sleep(250);
            }
        } catch (Exception ex) {
            // An interruption while waiting counts as cancel, and nameBox is left set.
            return false;
        }

        Display.getDisplay(this).setCurrent(null);
        if (dialogResult == 1) {
            setPlayerName(nameBox.getString());
        }
        nameBox = null;
        // A result of 1 means confirmed and 2 means cancelled.
        return dialogResult == 1;
    }

    // -----------------------------------------------------------------
    // createGameCanvas() → BaseCanvas — abstract; subclasses supply the game
    // -----------------------------------------------------------------
    public abstract BaseCanvas createGameCanvas();

    // -----------------------------------------------------------------
    // getGameCanvas() → BaseCanvas — getter for gameCanvas field
    // -----------------------------------------------------------------
    public BaseCanvas getGameCanvas() {
        return gameCanvas;
    }

    // -----------------------------------------------------------------
    // setCompact(flag) — sets the compact-mode flag
    // -----------------------------------------------------------------
    public void setCompact(boolean flag) {
        compact = flag;
    }

    // -----------------------------------------------------------------
    // buildMenu() → MenuScreen 
    // Builds the menu command list based locale 
    // -----------------------------------------------------------------
    public MenuScreen buildMenu() {
        int locale = getLocaleIndex();
        
        // Initialize commands array
        commands = new Command[compact ? 7 : 8];

        
        // The third argument is priority: the toggles get 2 to 7, between Start and Back (0 and 1)
        // and Help, Info and Exit (8 to 10).
        soundOnCommand = new Command(labels[locale][4], Command.SCREEN, 3);
        soundOffCommand = new Command(labels[locale][5], Command.SCREEN, 2);
        vibrationOnCommand = new Command(labels[locale][6], Command.SCREEN, 5);
        vibrationOffCommand = new Command(labels[locale][7], Command.SCREEN, 4);
        lightOnCommand = new Command(labels[locale][8], Command.SCREEN, 7);
        lightOffCommand = new Command(labels[locale][9], Command.SCREEN, 6);


        int idx = 0;
        commands[idx++] = startCommand;

        if (!compact) {

            commands[idx++] = backCommand;
        }
        commands[idx++] = helpCommand;

        // Record the slot index for sound, vibration, and light toggles
        soundSlot = idx;
        // Each toggle starts in its "on" state; restoreSettings and the set methods swap it later.
        commands[idx++] = soundOffCommand;

        vibrationSlot = idx;
        commands[idx++] = vibrationOffCommand;

        lightSlot = idx;
        commands[idx++] = lightOffCommand;

        commands[idx++] = infoCommand;
        commands[idx++] = exitCommand;

        // Create the MenuScreen via the companion screen class
        return new MenuScreen(this, commands, 0x0B);
    }

    // -----------------------------------------------------------------
    // enableMenu() — sets menuReady to true
    // -----------------------------------------------------------------
    public void enableMenu() {
        menuReady = true;
    }

    // -----------------------------------------------------------------
    // getHelpText() → String 
    // -----------------------------------------------------------------
    public abstract String getHelpText();

    // -----------------------------------------------------------------
    // onStartMenu() — puts Start in slot 0 and shows the initial screen
    // -----------------------------------------------------------------
    public void onStartMenu() {
        // Puts Start back in slot 0, which showScreen(SCREEN_PLAY) replaced with Continue.
        menuScreen.setCommand(0, startCommand);
        if (compact) {
            showScreen(SCREEN_MENU);
        } else {
            showScreen(SCREEN_SETTINGS);
            // if menu screen is a Displayable, remember SCREEN_MENU;
            // otherwise treat SCREEN_START as the last screen
            if (menuScreen instanceof Displayable) {
                lastScreen = SCREEN_MENU;
            } else {
                lastScreen = SCREEN_START;
            }
        }
    }

    // -----------------------------------------------------------------
    // timeHash() → int
    // Derives the value from the current time in seconds; not the
    // object's hashCode, which the host keys each MIDlet by.
    // -----------------------------------------------------------------
    public int timeHash() {
        long timeSeconds = System.currentTimeMillis() / 1000;
        // Constant within one second, and changes every second.
        return (int)timeSeconds ^ 0x49660823;
    }

    // -----------------------------------------------------------------
    // onShow(displayable) — hook called with the game canvas when it is
    // set up or shown; no-op in base
    // -----------------------------------------------------------------
    public void onShow(Displayable d) {
        // default: do nothing
    }

    // -----------------------------------------------------------------
    // onScreenChanged(displayable) — hook for subclasses; no-op in base
    // -----------------------------------------------------------------
    public void onScreenChanged(Displayable d) {
        // default: do nothing
    }

    // -----------------------------------------------------------------
    // startApp() — MIDlet lifecycle entry point
    // -----------------------------------------------------------------
    public void startApp() {
        // After pauseApp, startApp only re-shows the last screen; everything below runs once.
        if (gameCanvas != null) {
            showScreen(lastScreen);
            return;
        }

        display = Display.getDisplay(this);
        int locale = getLocaleIndex();

        // Instantiate all shared commands
        startCommand  = new Command(labels[locale][0], Command.SCREEN, 0);
        // buildMenu and the forms below need these commands, so they must be created first.
        playCommand   = new Command(labels[locale][1], Command.SCREEN, 0);
        backCommand   = new Command(labels[locale][2], Command.SCREEN, 1);
        helpCommand   = new Command(labels[locale][3], Command.SCREEN, 8);
        exitCommand   = new Command(labels[locale][10], Command.OK,   10);
        infoCommand   = new Command(labels[locale][11], Command.OK,   9);
        okCommand     = new Command("OK", Command.OK, 0);

        // Validate the platform and operator
        String platformError = null;
        // Integer division by 13 must give 80 on platform 0 and 64 on platform 1. For example,
        // lengths 1040 to 1052 pass on platform 0.
        byte[] titleImage    = GameAssets.loadRaw(this, "/img/title.raw");
        int platform = detectPlatform();
        if (platform == -1 ||
                (platform == 0  && titleImage.length / 0xD != 80) ||
                (platform == 1 && titleImage.length / 0xD != 64)) {
            // Platform / device resolution mismatch
            platformError = String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(incompatibleMessages[locale][0]))).append(deviceTitles[locale]).append(incompatibleMessages[locale][1])));
        } else if (!isOperatorValid()) {
            // Operator string mismatch
            platformError = String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(incompatibleMessages[locale][0]))).append(operatorTitles[locale]).append(incompatibleMessages[locale][1])));
        }
        // The error form offers only Exit. Returning here leaves gameCanvas null, so a later
        // startApp repeats these checks.
        if (platformError != null) {
            Form errorForm = new Form(errorTitles[locale]);
            errorForm.append(platformError);
            errorForm.setCommandListener(this);
            errorForm.addCommand(exitCommand);
            display.setCurrent(errorForm);
            return;
        }

        // Build game canvas, splash, help/info forms, and menu screen
        gameCanvas = createGameCanvas();
        splashScreen = new SplashScreen(this);

        helpForm = new Form(labels[locale][3]);
        helpForm.append(getHelpText());
        helpForm.setCommandListener(this);
        helpForm.addCommand(okCommand);

        infoForm = new Form(labels[locale][11]);
        infoForm.append(aboutText);
        infoForm.setCommandListener(this);
        infoForm.addCommand(okCommand);

        menuScreen = buildMenu();
        if (menuReady) {
            // markReleasable is called only if enableMenu ran before startApp.
            menuScreen.markReleasable();
        }
        splashScreen.setCommand(okCommand);

        // Called before the first screen, so subclasses can set up the game canvas.
        onShow(gameCanvas);
        showScreen(SCREEN_START);
    }

    // -----------------------------------------------------------------
    // pauseApp()
    // -----------------------------------------------------------------
    public void pauseApp() {
        // Runs the full teardown and saves "cfg". The next startApp finds gameCanvas set and only
        // re-shows lastScreen.
        destroyApp(false);
    }

    // -----------------------------------------------------------------
    // destroyApp(unconditional)
    // Stops everything, clears the current display, then stores
    // sound/vibration/light state under "cfg" for the next run.
    // -----------------------------------------------------------------
    public void destroyApp(boolean unconditional) {
        if (splashScreen  != null) splashScreen.stop();
        if (optionsCanvas != null) optionsCanvas.deactivate();
        if (menuScreen    != null) menuScreen.stop();
        // Together with the call below, this runs gameCanvas.deactivate() twice, so deactivate
        // must tolerate repeated calls.
        if (gameCanvas    != null) gameCanvas.deactivate();

        if (getGameCanvas() != null) {
            getGameCanvas().deactivate();
        }

        display.setCurrent(null);
        // Persist sound/vibration/light settings for the next startApp()
        putEntry("cfg", (soundOn ? "1" : "0") + (vibrationOn ? "1" : "0") + (lightOn ? "1" : "0"));
    }

    // -----------------------------------------------------------------
    // restoreSettings()
    // Applies the saved sound/vibration/light preferences to the device.
    // -----------------------------------------------------------------
    public void restoreSettings() {
        // Settings are stored as three digits for sound, vibration and light. For example, "110"
        // means sound on, vibration on and light off. The stored value must have at least 3
        // characters.
        if (firstRun) {
            String cfg = getEntry("cfg");
            if (cfg != null) {
                setSound(cfg.charAt(0) == '1');
                setVibration(cfg.charAt(1) == '1');
                setLight(cfg.charAt(2) == '1');
            }
            firstRun = false;
        } else {
            // Later calls re-apply the current flags, which refreshes the toggle commands and the
            // backlight.
            setSound(soundOn);
            setVibration(vibrationOn);
            setLight(lightOn);
        }
    }

    // -----------------------------------------------------------------
    // goBack() — returns to the last screen
    // -----------------------------------------------------------------
    public void goBack() {
        showScreen(lastScreen);
    }

    // -----------------------------------------------------------------
    // showScreen(n) — central screen transition dispatcher
    // Stops menuScreen, sets lastScreen, deactivates current screen object,
    // then activates the requested screen.
    // -----------------------------------------------------------------
    public void showScreen(int screen) {
        // Runs before the SCREEN_MENU guard, so an ignored menu request still stops the menu.
        menuScreen.stop();
        if (screen == SCREEN_MENU && !(menuScreen instanceof Displayable)) {
            return; // menuScreen is not a Displayable → ignore request
        }

        // Must happen before currentScreen is overwritten, or goBack would return to the current
        // screen.
        lastScreen = currentScreen;
        BaseCanvas canvas = getGameCanvas();
        // The game canvas is deactivated on every transition; SCREEN_PLAY re-activates it below.
        canvas.deactivate();

        splashScreen.stop();
        if (optionsCanvas != null) optionsCanvas.deactivate();

        currentScreen = screen;

        switch (screen) {
            case SCREEN_START:
                display.setCurrent(splashScreen);
                splashScreen.start();
                break;
            case SCREEN_MENU:
                display.setCurrent(menuScreen);
                menuScreen.start();
                break;
            case SCREEN_PLAY:
                // Switching from menu to in-game: put the play command
                // into slot 0 and activate the game canvas
                menuScreen.setCommand(0, playCommand);
                display.setCurrent(canvas);
                onShow(canvas);
                canvas.activate();
                break;
            case SCREEN_HELP:
                display.setCurrent(helpForm);
                break;
            case SCREEN_SETTINGS:
                display.setCurrent(optionsCanvas);
                optionsCanvas.activate();
                break;
            case SCREEN_INFO:
                display.setCurrent(infoForm);
                break;
            case SCREEN_SCORES:
                display.setCurrent(settingsForm);
                break;
        }
    }

    // -----------------------------------------------------------------
    // run()
    // -----------------------------------------------------------------
    public void run() {
        // Start work runs on the worker thread rather than in commandAction.
        if (pendingCommand == startCommand) {
            gameCanvas.showMenu(menuScreen);
            showScreen(SCREEN_PLAY);
        }
        // Clearing worker lets the next Start press launch a new thread.
        worker = null;
    }

    // -----------------------------------------------------------------
    // commandAction(command, displayable) — CommandListener implementation
    // -----------------------------------------------------------------
    public void commandAction(Command command, Displayable displayable) {
        try {
            if (command == confirmCommand) {
                // Only sets the result; askName, which is polling, hides the text box.
                dialogResult = 1;
            } else if (command == cancelTextCommand) {
                dialogResult = 2;
                // Cancel switches screens here, whereas confirm leaves that to askName.
                Display.getDisplay(this).setCurrent(returnScreen);
            } else if (command == exitCommand) {
                // destroyApp saves "cfg" before the MIDlet ends.
                destroyApp(false);
                notifyDestroyed();
            } else if (command == startCommand) {
                // showScreen(SCREEN_PLAY) via worker thread
                if (worker == null) {
                    // Stopped before the thread starts, so the menu does not run while the game is
                    // being prepared.
                    menuScreen.stop();
                    pendingCommand = command;
                    worker = new Thread(this);
                    worker.start();
                }
            } else if (command == playCommand) {
                showScreen(SCREEN_PLAY);
            } else if (command == okCommand || command == cancelCommand) {
                // If menuScreen is a Displayable → return to SCREEN_MENU
                // otherwise → return to last screen
                if (menuScreen instanceof Displayable) {
                    showScreen(SCREEN_MENU);
                } else {
                    goBack();
                }
            } else if (command == scoresCommand) {
                showScreen(SCREEN_SCORES);
            } else if (command == backCommand) {
                showScreen(SCREEN_SETTINGS);
            } else if (command == infoCommand) {
                showScreen(SCREEN_INFO);
            } else if (command == helpCommand) {
                showScreen(SCREEN_HELP);
            } else if (command == soundOnCommand) {
                setSound(true);
            } else if (command == soundOffCommand) {
                setSound(false);
            } else if (command == vibrationOnCommand) {
                setVibration(true);
            } else if (command == vibrationOffCommand) {
                setVibration(false);
            } else if (command == lightOnCommand) {
                setLight(true);
            } else if (command == lightOffCommand) {
                setLight(false);
            }
        } catch (Exception ex) {
            // Any exception from a command handler is printed and the current screen stays as it
            // is.
            System.out.println(ex);
        }
    }

    // -----------------------------------------------------------------
    // setSound(boolean flag)
    // -----------------------------------------------------------------
    void setSound(boolean flag) {
        soundOn = flag;
        // Shows the opposite action in the slot: with sound on, the menu offers soundOffCommand.
        menuScreen.setCommand(soundSlot, flag ? soundOffCommand : soundOnCommand);
    }

    // -----------------------------------------------------------------
    // setVibration(boolean flag)
    // -----------------------------------------------------------------
    void setVibration(boolean flag) {
        vibrationOn = flag;
        menuScreen.setCommand(vibrationSlot, flag ? vibrationOffCommand : vibrationOnCommand);
    }

    // -----------------------------------------------------------------
    // setLight(boolean flag)
    // Calls setLightOn()/setLightOff() on com.siemens.mp.game.Light
    // to control the backlight; also updates the light command.
    // -----------------------------------------------------------------
    void setLight(boolean flag) {
        lightOn = flag;
        if (flag) {
            menuScreen.setCommand(lightSlot, lightOffCommand);
            // Calls the Siemens Light API directly; the backlight changes as soon as the setting
            // does.
            Light.setLightOn();
        } else {
            menuScreen.setCommand(lightSlot, lightOnCommand);
            Light.setLightOff();
        }
    }
}
