package app.game.ai;

import javax.microedition.lcdui.Canvas;

import app.game.Phone;

/** Drives the tournament through the emulator's keys; only the match clock is moved by hand. */
final class Cup {

    private Cup() {
    }

    /** From the game's start through the menu's Start to the team selection. */
    static FootballMidlet toTeamSelection() throws Exception {
        return toTeamSelection(Phone.SL45);
    }

    static FootballMidlet toTeamSelection(String device) throws Exception {
        FootballMidlet midlet = (FootballMidlet) Phone.startAtMenu(device);
        Phone.press(Canvas.KEY_NUM5);
        awaitTeamSelection(midlet);
        return midlet;
    }

    static void awaitTeamSelection(FootballMidlet midlet) {
        Phone.waitFor("the team selection", 10000, () -> Phone.current() == midlet.selectScreen && midlet.selectScreen.animThread != null);
    }

    /** Picks the team at the cursor (after the given moves) and waits for the match screen. */
    static CupScreen pick(FootballMidlet midlet, int... moves) {
        for (int key : moves) {
            Phone.press(key);
        }
        Phone.press(Canvas.KEY_NUM5);
        CupScreen match = midlet.matchScreen;
        Phone.waitFor("the match", 10000, () -> Phone.current() == match && match.thread != null);
        return match;
    }

    /** Waits until play stops with the given event and a restart with 5 is taken. */
    static void awaitStop(CupScreen match, byte event) {
        Phone.waitFor("event " + event, 10000, () -> match.eventType == event && match.isInteractionLocked && ready(match));
    }

    /** Restarts play with 5 from the stop the match is in. */
    static void restart(CupScreen match) {
        Phone.waitFor("play to stop", 10000, () -> match.isInteractionLocked && ready(match));
        Phone.press(Canvas.KEY_NUM5);
        Phone.waitFor("play", 3000, () -> !match.isInteractionLocked);
    }

    /**
     * Runs the clock down, so the half ends at once; stops on the way are restarted with 5. Goals
     * of 0 or more are set first, at a stop, for the player's team and the other.
     */
    static void endHalf(CupScreen match, int ours, int theirs) {
        if (ours >= 0) {
            Phone.waitFor("play to stop", 10000, () -> match.isInteractionLocked && ready(match));
            match.teams[match.attackSide].goals = ours;
            match.teams[1 - match.attackSide].goals = theirs;
        }
        match.timeLeft = 0;
        match.touchTime = 0;
        boolean restarted = !match.isInteractionLocked;
        long end = System.currentTimeMillis() + 10000;
        while (!(restarted && match.isInteractionLocked && halfOver(match))) {
            if (match.isInteractionLocked && ready(match) && !(restarted && halfOver(match))) {
                Phone.press(Canvas.KEY_NUM5);
                restarted = true;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the half to end");
            }
            Phone.pause(20);
        }
    }

    static boolean ready(CupScreen match) {
        return match.allStopped() && !(match.bIntroMessage && match.presenterFrame < 40);
    }

    static boolean halfOver(CupScreen match) {
        MatchConstants config = match.config;
        byte event = match.eventType;
        return event == config.eventHalfTime || event == config.eventEnd || event == config.eventExtraTime || event == config.eventShootout;
    }

    /** Plays a match from its kick-off to full time with the given score. */
    static void play(CupScreen match, int ours, int theirs) {
        endHalf(match, -1, -1);
        awaitStop(match, match.config.eventHalfTime);
        endHalf(match, ours, theirs);
        awaitStop(match, match.config.eventEnd);
    }

    /** Presses 5 at full time until the next kick-off or the team selection. */
    static void next(FootballMidlet midlet, CupScreen match) {
        int stage = match.matchStage;
        Phone.waitFor("full time", 10000, () -> match.eventType == match.config.eventEnd && match.allStopped());
        while (match.matchStage == stage && Phone.current() == match) {
            Phone.press(Canvas.KEY_NUM5);
        }
        Phone.waitFor("the next kick-off or the team selection", 10000, () -> Phone.current() == midlet.selectScreen
                || match.eventType == match.config.eventKickoff && match.isInteractionLocked);
    }
}
