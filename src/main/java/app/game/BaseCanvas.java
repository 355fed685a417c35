package app.game;

import com.siemens.mp.game.Melody;
import com.siemens.mp.game.Sound;
import com.siemens.mp.game.Vibrator;

import javax.microedition.lcdui.Canvas;

// ============================================================
// BaseCanvas — base canvas for game screens: melody, tone and vibration
// helpers that honour the owner's settings; key routing to the menu.
// ============================================================
public abstract class BaseCanvas extends Canvas implements Runnable {

    // Reference to the MIDlet container
    public MenuMidlet owner;

    // Currently playing melody instance
    Melody melody;

    // -----------------------------------------------------------------
    // showMenu(menu) — receives the menu screen before the game is shown
    // -----------------------------------------------------------------
    public abstract void showMenu(MenuScreen menu);

    // -----------------------------------------------------------------
    // activate() — called when this canvas becomes the current display
    // -----------------------------------------------------------------
    public abstract void activate();

    // -----------------------------------------------------------------
    // deactivate() — called when leaving this canvas
    // -----------------------------------------------------------------
    public abstract void deactivate();

    // -----------------------------------------------------------------
    // getPlayState() — returns 0
    // -----------------------------------------------------------------
    public int getPlayState() {
        return 0;
    }

    // -----------------------------------------------------------------
    // Constructor
    // -----------------------------------------------------------------
    public BaseCanvas(MenuMidlet owner) {
        super();
        this.owner = owner;
    }

    // -----------------------------------------------------------------
    // stopSound() — stops any currently playing melody
    // -----------------------------------------------------------------
    public void stopSound() {
        if (melody != null) {
            // stop() is called on the Melody class, so the melody field only records whether
            // anything has been started.
            Melody.stop();
        }
    }

    // -----------------------------------------------------------------
    // playMelody(Melody) — stops current, plays new; respects soundOn
    // -----------------------------------------------------------------
    public void playMelody(Melody m) {
        // Returns before touching melody, so with sound off a melody that is already playing is
        // left running.
        if (!owner.soundOn) return;
        // Exceptions from the sound API are swallowed so a failing melody never reaches the
        // caller.
        try {
            if (melody != null) {
                Melody.stop();
            }
            melody = m;
            m.play();
        } catch (Exception ex) {}
    }

    // -----------------------------------------------------------------
    // vibrate(ms) — triggers vibration motor; respects vibrationOn
    // -----------------------------------------------------------------
    public void vibrate(int ms) {
        // The owner's flag is read on every call, so changing the setting takes effect at once.
        if (owner.vibrationOn) {
            Vibrator.triggerVibrator(ms);
        }
    }

    // -----------------------------------------------------------------
    // playTone(freq, ms) — single tone; respects soundOn
    // -----------------------------------------------------------------
    public void playTone(int freq, int ms) {
        if (owner.soundOn) {
            // Goes through the Siemens Sound API directly; unlike playMelody, this call is not
            // wrapped in a try.
            Sound.playTone(freq, ms);
        }
    }

    // -----------------------------------------------------------------
    // keyPressed(keyCode) — key code -12 returns to the menu
    // -----------------------------------------------------------------
    public void keyPressed(int key) {
        // Only -12 is handled here. A subclass that overrides keyPressed must call super to keep
        // the route back to the menu.
        if (key == -12) {
            owner.showScreen(owner.SCREEN_MENU);
        }
    }

    /**
     * Runnable entry for subclasses; the base class starts no thread itself.
     */
    public abstract void run();
}
