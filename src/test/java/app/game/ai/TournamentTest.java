/*
 * Tests of the cup mode that drive the game from team selection through the Cup and Phone helpers
 * and then read the CupScreen and FootballMidlet fields. A shared helper picks team 0 and plays
 * its three group matches with fixed scores, calling Cup.next between matches so each new stage is
 * set up before its fields are checked. The tests cover the group table after a match, the
 * round-of-sixteen pairing, going out and returning to team selection, the knock-out path to the
 * champion, and a level knock-out match that goes on to extra time and a shoot-out.
 */
package app.game.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import app.game.Phone;

public class TournamentTest {

    /** Plays the three group matches of team 0 (group A) with the given scores. */
    static CupScreen playGroup(FootballMidlet midlet, int[][] scores) {
        // Cup.pick starts the first group match from the team selection screen.
        CupScreen match = Cup.pick(midlet);
        for (int round = 0; round < 3; round++) {
            assertEquals(round, match.matchStage);
            // The opponent, the team not on attackSide, must be the one startPositions lists for
            // the current stage.
            assertEquals(match.startPositions[round], match.teams[1 - match.attackSide].formation);
            Cup.play(match, scores[round][0], scores[round][1]);
            // Cup.next is skipped after the third match so the caller can still inspect the final
            // group table.
            if (round < 2) {
                Cup.next(midlet, match);
            }
        }
        return match;
    }

    /**
     * Checks that the four rows are sorted by points, then by goal difference when points are
     * equal; for example, 4 points at +2 may sit above 4 points at +1.
     */
    static void assertTableInOrder(CupScreen match) {
        for (int i = 0; i < 3; i++) {
            Formation above = match.groupTable[i];
            Formation below = match.groupTable[i + 1];
            assertTrue(above.points > below.points || above.points == below.points && above.goalDifference >= below.goalDifference);
        }
    }

    @Test
    public void theGroupWinnerGoesThroughToTheRoundOfSixteen() throws Exception {
        FootballMidlet midlet = Cup.toTeamSelection();
        CupScreen match = playGroup(midlet, new int[][] {{1, 0}, {2, 0}, {3, 1}});
        // After full time, KEY_NUM5 brings up the summary with the group table.
        Phone.press(Canvas.KEY_NUM5);
        assertTrue(match.renderSummary);
        assertEquals(0, match.groupTable[0].formation);
        // Three wins give 3 × 3 = 9 points, and 1-0, 2-0 and 3-1 give 1 + 2 + 2 = 5 goal
        // difference.
        assertEquals(9, match.groupTable[0].points);
        assertEquals(5, match.groupTable[0].goalDifference);
        assertTableInOrder(match);
        assertEquals(0, midlet.groupSlots[0]);
        assertEquals(match.groupTable[1].formation, midlet.groupSlots[1]);

        Cup.next(midlet, match);
        assertEquals(3, match.matchStage);
        // the round of sixteen pairs group A's winner with group F's runner-up
        assertEquals(midlet.groupSlots[11], match.startPositions[3]);
        // Team numbers run four to a group, so dividing the opponent by 4 gives group index 5.
        assertEquals(5, match.startPositions[3] / 4);
        assertEquals(match.startPositions[3], match.teams[1 - match.attackSide].formation);
    }

    @Test
    public void theGroupTableIsShownAfterEachMatchAndTheOtherMatchIsPlayedToo() throws Exception {
        FootballMidlet midlet = Cup.toTeamSelection();
        CupScreen match = Cup.pick(midlet);
        Cup.play(match, 0, 0);
        // Waits up to 10 seconds for every player to stop before pressing on to the table.
        Phone.waitFor("full time", 10000, () -> match.allStopped());
        Phone.press(Canvas.KEY_NUM5);
        assertTrue(match.renderSummary);
        int points = 0;
        int goalDifference = 0;
        for (int i = 0; i < 4; i++) {
            points += match.groupTable[i].points;
            goalDifference += match.groupTable[i].goalDifference;
        }
        // one point each for the draw, three or two for the other match; after the last group
        // match a full tie costs one team a goal, so the goals add up only here
        assertTrue(points == 4 || points == 5);
        // Every goal scored is also a goal conceded, so the goal differences across the four rows
        // cancel out.
        assertEquals(0, goalDifference);
        assertTableInOrder(match);
    }

    @Test
    public void theLastOfTheGroupIsOutAndTheGameGoesBackToTheTeamSelection() throws Exception {
        FootballMidlet midlet = Cup.toTeamSelection();
        // Three defeats leave team 0 last, which shows loserImage.
        CupScreen match = playGroup(midlet, new int[][] {{0, 1}, {0, 2}, {0, 3}});
        assertSame(midlet.loserImage, match.resultImage);
        Cup.next(midlet, match);
        Cup.awaitTeamSelection(midlet);
        assertEquals(0, midlet.selectScreen.selected);
        // Picking with KEY_NUM6 from the reset selection starts a new cup at stage 0 with team 1.
        CupScreen again = Cup.pick(midlet, Canvas.KEY_NUM6);
        assertEquals(0, again.matchStage);
        assertEquals(1, again.friendlyTeam);
    }

    @Test
    public void theKnockOutRoundsLeadToTheFinalAndTheChampion() throws Exception {
        FootballMidlet midlet = Cup.toTeamSelection();
        CupScreen match = playGroup(midlet, new int[][] {{1, 0}, {1, 0}, {1, 0}});
        // Stages 3 to 6 are the four knock-out rounds; a 2-1 win in each one ends with
        // championImage.
        for (int stage = 3; stage <= 6; stage++) {
            Cup.next(midlet, match);
            assertEquals(stage, match.matchStage);
            int opponent = match.startPositions[stage];
            assertNotEquals(0, opponent);
            assertEquals(opponent, match.teams[1 - match.attackSide].formation);
            // the bracket never brings back an earlier knock-out opponent or a team out in the group
            assertNotEquals(match.groupTable[2].formation, opponent);
            assertNotEquals(match.groupTable[3].formation, opponent);
            for (int earlier = 3; earlier < stage; earlier++) {
                assertNotEquals(opponent, match.startPositions[earlier]);
            }
            Cup.play(match, 2, 1);
        }
        assertSame(midlet.championImage, match.resultImage);
        Cup.next(midlet, match);
        Cup.awaitTeamSelection(midlet);
    }

    @Test
    public void aLevelKnockOutMatchGoesToExtraTimeAndThenToAShootOut() throws Exception {
        FootballMidlet midlet = Cup.toTeamSelection();
        CupScreen match = playGroup(midlet, new int[][] {{1, 0}, {1, 0}, {1, 0}});
        Cup.next(midlet, match);
        Cup.endHalf(match, -1, -1);
        // A 1-1 score at the end of normal time switches the event to extra time.
        Cup.endHalf(match, 1, 1);
        assertEquals(match.config.eventExtraTime, match.eventType);
        assertEquals("VERLÄNGERUNG", match.config.eventMessages[match.eventType]);
        assertEquals(45, match.timeLeft);
        Cup.endHalf(match, -1, -1);
        assertEquals(match.config.eventHalfTime, match.eventType);
        // A 2-2 score after extra time switches the event to the shoot-out.
        Cup.endHalf(match, 2, 2);
        assertEquals(match.config.eventShootout, match.eventType);
        assertEquals("ELFMETERSCHIESSEN", match.config.eventMessages[match.eventType]);

        // Keys 2, 5 and 8 are pressed in turn, one per kick.
        int[] corners = {Canvas.KEY_NUM2, Canvas.KEY_NUM5, Canvas.KEY_NUM8};
        Formation kicker = match.ballHolder.unit;
        int kicks = 0;
        while (match.eventType != match.config.eventEnd) {
            int before = match.penaltyCount;
            // A kick is taken only once interaction is locked and every player has stopped.
            Phone.waitFor("the next kick", 10000, () -> match.isInteractionLocked && match.allStopped());
            Phone.press(corners[kicks % 3]);
            Phone.waitFor("the kick to be decided", 5000, () -> match.penaltyCount > before || match.eventType == match.config.eventEnd);
            kicks++;
            if (match.eventType != match.config.eventEnd) {
                // The ball holder changes with every kick, so the two sides take turns.
                assertNotEquals(kicker, match.ballHolder.unit);
                kicker = match.ballHolder.unit;
            }
        }
        // At least ten kicks and an even total mean both sides kicked equally often before a
        // winner was found.
        assertTrue(kicks >= 10);
        assertEquals(0, kicks % 2);
        assertNotEquals(match.teams[0].goals, match.teams[1].goals);
    }
}
