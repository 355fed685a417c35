/*
 * Holds the numeric codes and tables that Formation reads through match.config: role type codes,
 * animation states, restart event codes, sides and roles, pitch edges in unshifted pixels, and
 * kickoff and threshold spot tables. approximateDistance gives the cheap integer distance that
 * nearest-player and pass searches compare.
 */
package app.game.ai;

public class MatchConstants {

	public int defenderType = 0;
	public int midfielderType = 1;
	public int goalkeeperType = 2;

	public int stateIdle = 0;
	public int stateKicking = 1;
	public int stateWalking = 2;
	public int stateSliding = 3;
	public int stateJumping = 4;
	public int stateTurning = 5;
	public int stateFalling = 6;
	public int stateHeader = 7;
	public int stateWaiting = 8;
	public int stateCatching = 9;
	public int stateShooting = 10;
	public int stateInjured = 11;
	public int statePunching = 12;
	public int stateTackling = 13;
	public int stateDiving = 14;
	public int stateBall = 15;
	public int stateRest = 16;
	public int stateCelebrating = 17;

	public int fieldLength = 960;
	public int fieldWidth = 1600;
	public int tackleReach = 200;
	public int tileSize = 64;

	public int teamHome = 0;
	public int teamAway = 1;
	public int boostTicks = 6;
	public int modeChase = 0;
	public int modeReturn = 1;

	int leftPitchEdge = 32;
	int topPitchEdge = 37;
	int pitchRight = 212;
	int pitchBottom = 154;

	byte goalTop = 85;
	byte goalBottom = 107;
	public int fieldHeight = 160;
	public int shotRange = 70;
	public int halfLength = 120;
	public int extraHalfLength = 45;
	public int centerX = 248;
	public byte noEvent = -1;
	public int sideHome = 0;
	public int sideAway = 1;
	public int roleAttack = 0;
	public int roleDefend = 1;
	public byte eventKickoff = 0;
	public byte eventGoalKick = 1;
	public byte eventCornerTop = 2;
	public byte eventCornerBottom = 3;
	public byte eventShootout = 4;
	public byte eventThrowIn = 5;
	public byte eventHalfTime = 6;
	public byte eventExtraTime = 7;
	public byte eventGoal = 8;
	public byte eventSaved = 9;
	public byte eventEnd = 100; // 0x64

	/**
	 * Indexed by event code: entries 0 to 9 line up with eventKickoff through eventSaved, so both
	 * corner events share one message.
	 */
	public String[] eventMessages = {"ANSTOSS", "ABSTOSS", "ECKE", "ECKE", "ELFMETERSCHIESSEN", "EINWURF", "HALBZEIT", "VERLÄNGERUNG", "TOOOOOR!", "GEHALTEN"};

	/**
	 * Rows 0 to 4 are attacking kickoff spots and rows 5 to 9 defending ones, as unshifted
	 * home-side pixels; placeForKickoff mirrors x for away.
	 */
	int[][] formationOffsets = {{37, 95}, {76, 95}, {95, 95}, {124, 95}, {124, 105}, {37, 95}, {82, 68}, {82, 122}, {104, 108}, {104, 81}};
	/**
	 * Read by arrangeFormation: sideStarts builds goalkeeper thresholds, goalkeeperSpots defender
	 * ones and forwardSpots midfielder ones.
	 */
	int[] sideStarts = {36, 65, 64, 128};
	int[] goalkeeperSpots = {100, 95};
	/**
	 * forwardSpots[0] copies leftPitchEdge, which is already 32 here because instance initialisers
	 * run in declaration order.
	 */
	int[] forwardSpots = {leftPitchEdge, 148, 95};

	int[][] playerOffsets = {{-256, 0}, {256, 0}, {0, -192}, {0, 192}, {-64, -64}, {64, -64}, {-64, 64}, {64, 64}, {-256, 0}, {128, 0}, {0, -128},
		{0, 128}, {-64, -64}, {64, -64}, {-64, 64}, {64, 64}, {0, 0}, {0, 0}};

	/**
	 * Rows 0 to 7 are four-frame cycles whose second frame repeats last; rows 8 to 17 hold one
	 * frame each.
	 */
	public int[][] playerSpriteFrames = {{0, 1, 2, 1}, {3, 4, 5, 4}, {6, 7, 8, 7}, {6, 7, 8, 7}, {9, 10, 11, 10}, {12, 13, 14, 13}, {15, 16, 17, 16}, {18, 19, 20, 19},
		{21}, {22}, {23}, {24}, {25}, {26}, {27}, {28}, {29}, {30}};



	/**
	 * Halves, via >> 1, the larger absolute component plus the sum of both. For dx = 3, dy = 4 it
	 * gives (4 + 7) >> 1 = 5, exact; along an axis it is exact, but dx = dy = 1 gives 1 where the
	 * true distance is about 1.41.
	 */
	static final int approximateDistance(int dx, int dy) {
		if (dx < 0) {
			dx = -dx;
		}
		if (dy < 0) {
			dy = -dy;
		}
		return (Math.max(dx, dy) + (dx + dy)) >> 1;
	}
}
