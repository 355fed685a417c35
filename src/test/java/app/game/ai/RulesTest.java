/*
 * Tests the match rules by stopping the match loop and setting up single frames by hand. Positions
 * are in 64ths of a pixel, so pixel values are shifted left by 6 going in and right by 6 coming
 * out. ballTo and rollsPast clear the current event and the controlled player, place the ball and
 * then run one updateFrame so the rules judge exactly that position. The tests cover passing,
 * steering and charged shots, fast balls passing a player, goals, and balls over the lines.
 */
package app.game.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import app.game.Phone;

/**
 * The match's rules. Where a moment must be caught, the match loop is stopped with deactivate, as
 * the menu does, and frames are stepped with the match screen's own updateFrame.
 */
public class RulesTest {

    /**
     * Picks the first team and restarts play once, so the match is past its kick-off stop.
     */
    static CupScreen kickedOff() throws Exception {
        CupScreen match = Cup.pick(Cup.toTeamSelection());
        Cup.restart(match);
        return match;
    }

    static void stop(CupScreen match) {
        // Stops the match loop so that only the test's own updateFrame calls move the game.
        match.deactivate();
        // The pause gives the stopped loop time to finish its last frame.
        Phone.pause(100);
    }

    /** The team defending the left goal, as Formation places the home side. */
    static Formation leftTeam(CupScreen match) {
        // The home side is placed at the left goal, so the team whose side equals sideHome defends
        // it.
        return match.teams[0].side == match.config.sideHome ? match.teams[0] : match.teams[1];
    }

    /** The ball, last touched by the given team, rolls to (x, y) in pixels; one frame follows. */
    static void ballTo(CupScreen match, Formation lastTouch, int x, int y) {
        // No event may be pending, or the frame would not check the ball's position.
        match.changeState(match.config.noEvent);
        match.selectAthlete(null);
        // The ball's owner stands for the team that touched it last, which decides who gets the
        // restart.
        match.target.owner = lastTouch;
        match.target.dx = match.target.dy = 0;
        match.ball_in_move = true;
        // Shifting by 6 turns pixels into the 64ths of a pixel the ball position uses.
        match.moveCursor(x << 6, y << 6);
        match.updateFrame();
    }

    @Test
    public void aPassReachesItsReceiverWhoIsSteeredAndShootsHarderTheLongerZeroIsHeld() throws Exception {
        CupScreen match = Cup.pick(Cup.toTeamSelection());
        // The kick-off stop is awaited without restarting, so key 5 below passes instead.
        Cup.awaitStop(match, match.config.eventKickoff);
        stop(match);
        Steerer kicker = match.ballHolder;
        // A diagonal pressed before the pass moves no one, so the pass below goes as if it were
        // never pressed.
        Phone.press(Canvas.KEY_NUM9); // a diagonal while play is stopped steers nobody
        Phone.press(Canvas.KEY_NUM5);
        Steerer receiver = match.passTarget;
        assertNotNull(receiver);
        // The pass goes to a teammate of the kicker.
        assertSame(kicker.unit, receiver.unit);
        match.activate();
        // A pass has arrived once passTarget is cleared, and the receiver then holds the ball and
        // is steered.
        Phone.waitFor("the pass to arrive", 3000, () -> match.passTarget == null);
        assertSame(receiver, match.ballHolder);
        assertSame(receiver, match.controlled);

        stop(match);
        int forwards = receiver.unit.forwards;
        Phone.press(Canvas.KEY_NUM4);
        // Speed scales with the unit's forwards value over 10; with forwards 10, key 4 gives -128
        // and a diagonal 96 on each axis.
        assertEquals(-128 * forwards / 10, receiver.velX);
        assertEquals(0, receiver.velY);
        Phone.press(Canvas.KEY_NUM9);
        assertEquals(96 * forwards / 10, receiver.velX);
        assertEquals(96 * forwards / 10, receiver.velY);

        Phone.hold(Canvas.KEY_NUM0, 150);
        int soft = match.target.dx;
        assertTrue(match.ball_in_move);
        // A hold of 150 ms already sends the ball; 650 ms sends it faster.
        Phone.hold(Canvas.KEY_NUM0, 650);
        int hard = match.target.dx;
        assertTrue(soft > 0);
        assertTrue(hard > soft);
        // The shot follows the diagonal held last, so its x and y speeds match.
        assertEquals(hard, match.target.dy);

        // without the ball, 0 slides in: faster, for a while
        match.selectAthlete(match.teams[1 - match.attackSide].players[0]);
        Phone.press(Canvas.KEY_NUM4);
        // Here the speed is the plain -128, not scaled by forwards as above.
        assertEquals(-128, receiver.velX);
        Phone.press(Canvas.KEY_NUM0);
        // Key 0 raises the speed from -128 to -192, half as much again, and starts boostTimer at
        // 1.
        assertEquals(-192, receiver.velX);
        assertEquals(1, receiver.boostTimer);
    }

    /** The ball rolls with the given motion onto the player; true if it still rolls after that frame. */
    static boolean rollsPast(CupScreen match, Steerer player, int dx, int dy) {
        match.changeState(match.config.noEvent);
        match.selectAthlete(null);
        // Boosts left over from earlier frames are cleared so that no slide takes part in the
        // roll.
        for (int i = 0; i < match.athletes.size(); i++) {
            ((Steerer) match.athletes.elementAt(i)).boostTimer = 0;
        }
        // Player and ball are placed away from every line, at pixel (124, 95), so no out-of-play
        // rule fires.
        player.setPosition(124 << 6, 95 << 6);
        player.velX = player.velY = 0;
        match.cpu_kick_ball = false;
        match.ball_in_move = true;
        // The ball starts one frame's motion short of the player, so the frame moves it onto him.
        match.moveCursor(player.posX - dx, player.posY - dy);
        match.target.dx = dx;
        match.target.dy = dy;
        match.updateFrame();
        return match.ball_in_move;
    }

    @Test
    public void aFastBallRunsPastThePlayersAndAPassIsAsFastWhicheverWayItGoes() throws Exception {
        CupScreen match = kickedOff();
        stop(match);
        Steerer player = leftTeam(match).players[1];
        // 320 units is 5 pixels a frame, fast enough to roll past the player in any direction.
        assertTrue(rollsPast(match, player, 320, 0));
        assertTrue(rollsPast(match, player, -320, 0));
        assertTrue(rollsPast(match, player, 0, -320));
        // At half a pixel a frame the ball stops at the player.
        assertFalse(rollsPast(match, player, -32, 0));

        for (int way : new int[] {1, -1}) {
            match.changeState(match.config.noEvent);
            match.passTarget = player;
            match.cpu_kick_ball = true;
            match.ball_in_move = true;
            // The pass starts 60 pixels to one side of the receiver, first right and then left.
            int from = player.posX + way * (60 << 6);
            match.moveCursor(from, player.posY);
            match.updateFrame();
            // After one frame the ball has moved 320 units, 5 pixels, toward the receiver,
            // whichever way it travels.
            assertEquals(-way * 320, match.target.x - from);
        }
    }

    @Test
    public void aGoalCountsForTheTeamThatScoredAndTheTeamThatConcededKicksOff() throws Exception {
        CupScreen match = kickedOff();
        stop(match);
        Formation left = leftTeam(match);
        Formation right = left == match.teams[0] ? match.teams[1] : match.teams[0];

        // Over the left line in the goal's height, at y 95, a ball last touched by the right team
        // is a goal for it.
        ballTo(match, right, match.config.leftPitchEdge - 1, 95);
        assertEquals(match.config.eventGoal, match.eventType);
        assertEquals(0, left.goals);
        assertEquals(1, right.goals);
        // The team that conceded gets the ball for the kick-off.
        assertSame(left, match.ballHolder.unit);

        // The same over the right line, at y 100, scores for the left team.
        ballTo(match, left, match.config.pitchRight + 1, 100);
        assertEquals(match.config.eventGoal, match.eventType);
        assertEquals(1, left.goals);
        assertEquals(1, right.goals);
        assertSame(right, match.ballHolder.unit);
    }

    @Test
    public void aBallOverALineGivesAGoalKickACornerOrAThrowInByWhoTouchedItLast() throws Exception {
        CupScreen match = kickedOff();
        stop(match);
        Formation left = leftTeam(match);
        Formation right = left == match.teams[0] ? match.teams[1] : match.teams[0];

        // At y 50 the ball is outside the goal; played out by the attackers, it gives the left
        // keeper a goal kick from x 46.
        ballTo(match, right, match.config.leftPitchEdge - 1, 50);
        assertEquals("ABSTOSS", match.config.eventMessages[match.eventType]);
        assertSame(left.players[0], match.ballHolder);
        assertEquals(46, match.target.x >> 6);

        // Played out by the defending left team, the same ball gives the right team a corner at
        // the top left corner.
        ballTo(match, left, match.config.leftPitchEdge - 1, 50);
        assertEquals("ECKE", match.config.eventMessages[match.eventType]);
        assertSame(right, match.ballHolder.unit);
        assertEquals(match.config.leftPitchEdge, match.target.x >> 6);
        assertEquals(match.config.topPitchEdge, match.target.y >> 6);

        // The right line mirrors the left; at y 140 the corner is taken from the bottom edge.
        ballTo(match, left, match.config.pitchRight + 1, 140);
        assertEquals("ABSTOSS", match.config.eventMessages[match.eventType]);
        assertSame(right.players[0], match.ballHolder);

        ballTo(match, right, match.config.pitchRight + 1, 140);
        assertEquals("ECKE", match.config.eventMessages[match.eventType]);
        assertSame(left, match.ballHolder.unit);
        assertEquals(match.config.pitchBottom, match.target.y >> 6);

        // Over the top line the team that did not touch the ball last takes a throw-in.
        ballTo(match, left, 120, match.config.topPitchEdge - 1);
        assertEquals("EINWURF", match.config.eventMessages[match.eventType]);
        assertSame(right, match.ballHolder.unit);
    }
}
