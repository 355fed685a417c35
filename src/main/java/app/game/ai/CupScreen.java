/*
 * Runs one cup match at a time and carries the tournament from match to match. showMenu builds the
 * sprites, the ball, a five-player squad for each team and the shared athletes list, then calls
 * startMatch; activate starts the run loop. Each turn of the loop ticks the match clock, moves the
 * ball and players in updateFrame, and draws into the off-screen overlay through paintFrame; paint
 * only copies that overlay to the screen. Key handlers steer, pass and kick, and confirm
 * stoppages. changeState is the single place that places the ball, hands roles to both teams,
 * locks or unlocks play and, at full time, updates the group table and picks the next opponent.
 */
package app.game.ai;

import com.siemens.mp.game.GraphicObjectManager;
import com.siemens.mp.game.Sprite;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.game.BaseCanvas;
import app.game.GameAssets;
import app.game.MenuMidlet;
import app.game.MenuScreen;

public class CupScreen extends BaseCanvas implements Runnable {
	MatchConstants config;
	Vector athletes;
	Steerer[] squad;
	/**
	 * Player the ball sticks to while it is not moving; set only through selectAthlete, and null
	 * while the ball is loose or flying.
	 */
	Steerer ballHolder;
	/**
	 * Player moved by the direction keys; changeState clears it whenever play stops, so keys do
	 * not move anyone until play restarts.
	 */
	Steerer controlled;
	Steerer passReceiver;
	/**
	 * Receiver of a computer pass; updateFrame flies the ball towards it each frame until it
	 * arrives.
	 */
	Steerer passTarget;
	Steerer lastTouched;
	Sprite[][] sprites;
	Sprite ball;
	Sprite arrow;
	Sprite cameraSprite;
	Image hudImage;
	Image resultImage;
	Image[] numbers;
	Thread thread;
	boolean showPlayers;
	boolean bIntroMessage;
	/**
	 * True once the ball has been kicked or shot; while false, updateFrame glues the ball to
	 * ballHolder.
	 */
	boolean ball_in_move;
	boolean cpu_kick_ball;
	/**
	 * True while play is stopped after an event; the clock does not tick, and only the fire key
	 * (or a shootout choice) can restart play.
	 */
	boolean isInteractionLocked;
	/**
	 * While true, paintFrame draws nothing; startMatch sets it around the setup of a match.
	 */
	boolean suspendPaint;
	boolean extraTime;
	/**
	 * Set while paintPlay or paintStats draws into the overlay, so paint does not copy a
	 * half-drawn frame.
	 */
	boolean painting;
	/**
	 * Set when a goal is detected, so that changeState skips the fanfare and the goal sound plays
	 * alone.
	 */
	boolean pendingGoalScored;
	boolean shootout;
	boolean renderSummary;
	/**
	 * Index into teams of the team the user plays; this code sets it only to 1.
	 */
	byte attackSide;
	/**
	 * Last event passed to changeState, used as the index into eventMessages for the banner.
	 */
	byte eventType;
	/**
	 * 2 during the first half of regular or extra time; decremented at half time.
	 */
	byte halvesLeft;
	/**
	 * Number of shootout kicks taken so far; 0 outside a shootout.
	 */
	byte penaltyCount;
	/**
	 * Keeper and shot directions of the current penalty: 0 up, 1 middle, 2 down.
	 */
	byte keeperChoice;
	byte shotChoice;
	byte friendlyTeam;
	/**
	 * Opponent team index for each matchStage; entries 0 to 2 come from setSeeds, later entries
	 * are filled at full time.
	 */
	byte[] startPositions;
	/**
	 * 0 to 2 are the group matches, 3 to 6 the knockout rounds, and 7 means the final has been
	 * played.
	 */
	byte matchStage;
	byte kickingTeam;
	/**
	 * Frame counter, reset by activate and at each kickoff; it times the intro box, the fire-key
	 * block, animation and ball friction.
	 */
	int presenterFrame;
	/**
	 * Frame of the event banner animation; 0 means no banner.
	 */
	int type;
	/**
	 * Remaining seconds of the current half.
	 */
	int timeLeft;
	Image overlay;
	GraphicObjectManager objectManager;
	/**
	 * Time of the last clock tick; changeState shifts it so that stoppages do not eat clock time.
	 */
	long touchTime;
	/**
	 * Time at which play was stopped, or -1 while play runs.
	 */
	long stopTime;
	/**
	 * Time the kick key went down; 0 or -1 when no kick is charging.
	 */
	long kickStart;
	/**
	 * Milliseconds since the last clock tick at the moment of the latest changeState.
	 */
	long pausedClock;
	Formation[] teams;
	/**
	 * The four teams of the user's group, kept sorted by sortTable.
	 */
	Formation[] groupTable;
	/**
	 * The ball: position x, y and velocity dx, dy in 1/64 pixel units, plus owner, the team that
	 * last had it.
	 */
	Target target;
	int spare;
	int matchIndex;
	FootballMidlet data;
	Font fontBig;
	Font fontRegular;
	Font fontSmallBold;
	boolean groupStage;
	/**
	 * Forces the HUD to redraw all clock digits and both scores on the next paint.
	 */
	boolean isDirty;
	int shownTime;
	/**
	 * Top of the 8 pixel HUD strip at the bottom of the canvas.
	 */
	int hudY;

	/**
	 * Sets start values only; sprites, squads and the clock images are built later in showMenu.
	 */
	public CupScreen(MenuMidlet midlet) {
		super(midlet);
		this.ballHolder = null;
		this.controlled = null;
		this.passReceiver = null;
		this.passTarget = null;
		this.cameraSprite = null;
		this.thread = null;
		this.showPlayers = false;
		this.bIntroMessage = false;
		this.ball_in_move = false;
		this.cpu_kick_ball = true;
		this.isInteractionLocked = true;
		this.suspendPaint = false;
		this.extraTime = false;
		this.painting = false;
		this.pendingGoalScored = false;
		this.shootout = false;
		this.renderSummary = false;
		this.attackSide = 1;
		this.eventType = -1;
		this.halvesLeft = 2;
		this.penaltyCount = 0;
		this.friendlyTeam = 0;
		this.startPositions = new byte[7];
		this.matchStage = 0;
		this.kickingTeam = -1;
		this.presenterFrame = 0;
		this.timeLeft = 0;
		this.touchTime = -1L;
		this.stopTime = -1L;
		this.teams = new Formation[2];
		this.groupTable = new Formation[4];
		// Standard font constants: proportional face; bold medium, plain small and bold small
		// sizes.
		this.fontBig = Font.getFont(32, 1, 0);
		this.fontRegular = Font.getFont(32, 0, 8);
		this.fontSmallBold = Font.getFont(32, 1, 8);
		this.groupStage = true;
		this.isDirty = true;
		this.shownTime = 0;
		this.data = (FootballMidlet)midlet;
		// Off-screen buffer of the canvas size; every frame is drawn here first, then copied to
		// the screen by paint.
		this.overlay = Image.createImage(this.getWidth(), this.getHeight());
		this.hudY = this.getHeight() - 8;
	}

	/**
	 * Rebuilds the whole match scene and starts the first match. Sprites go into objectManager in
	 * this order: team 0 players, team 1 players, ball, arrow. Athletes are added to the athletes
	 * list in the same player order, so a player's index in athletes is also the index of its
	 * sprite; updateFrame, setTarget and selectAthlete rely on this.
	 */
	public void showMenu(MenuScreen caller) {
		System.gc();
		this.groupStage = true;
		this.shownTime = 0;
		this.showPlayers = false;
		this.bIntroMessage = false;
		this.ball_in_move = false;
		this.cpu_kick_ball = true;
		this.isInteractionLocked = true;
		this.suspendPaint = false;
		this.extraTime = false;
		this.pendingGoalScored = false;
		this.shootout = false;
		this.renderSummary = false;
		this.attackSide = 1;
		this.eventType = -1;
		this.halvesLeft = 2;
		this.penaltyCount = 0;
		this.matchStage = 0;
		this.kickingTeam = -1;
		this.presenterFrame = 0;
		this.timeLeft = 0;
		this.touchTime = -1L;
		this.stopTime = -1L;
		this.config = new MatchConstants();

		// Failures to load the HUD or digit images are swallowed, which leaves hudImage or numbers
		// incomplete.
		try {
			this.hudImage = Image.createImage(101, 8);
			this.hudImage.getGraphics().drawImage(this.data.infoBarImage, 0, 0, 20);
			this.numbers = new Image[10];

			for (int i = 0; i < 10; ++i) {
				// Digit images 0 to 9, used for the clock and the score.
				this.numbers[i] = Image.createImage("/img/" + i + "b.png");
			}
		} catch (Exception e) {
		}

		this.objectManager = new GraphicObjectManager();
		this.sprites = new Sprite[2][5];
		// Player bitmaps and masks are read from raw files; each player sprite has 8 by 10 pixel
		// frames.
		byte[] aimg = GameAssets.loadRawPrefix(this.owner, "/img/playerA.raw", 310);
		byte[] bimg = GameAssets.loadRawPrefix(this.owner, "/img/playerA_mask.raw", 310);

		int i;
		for (i = 0; i < 5; ++i) {
			this.sprites[0][i] = new Sprite(aimg, 0, 8, 10, bimg, 0, 31);
			this.sprites[0][i].setPosition(0, 0);
			this.objectManager.addObject(this.sprites[0][i]);
		}

		aimg = GameAssets.loadRawPrefix(this.owner, "/img/playerB.raw", 310);
		bimg = GameAssets.loadRawPrefix(this.owner, "/img/playerB_mask.raw", 310);

		for (i = 0; i < 5; ++i) {
			this.sprites[1][i] = new Sprite(aimg, 0, 8, 10, bimg, 0, 31);
			this.sprites[1][i].setPosition(0, 0);
			this.objectManager.addObject(this.sprites[1][i]);
		}

		aimg = GameAssets.loadRawPrefix(this.owner, "/img/ball.raw", 4);
		bimg = GameAssets.loadRawPrefix(this.owner, "/img/ball_mask.raw", 4);
		this.ball = new Sprite(aimg, 0, 8, 4, bimg, 0, 1);
		this.target = new Target();
		this.objectManager.addObject(this.ball);
		aimg = GameAssets.loadRawPrefix(this.owner, "/img/arrow_down.raw", 5);
		bimg = GameAssets.loadRawPrefix(this.owner, "/img/arrow_down.raw", 5);
		this.arrow = new Sprite(aimg, 0, 8, 5, bimg, 0, 1);
		this.objectManager.addObject(this.arrow);
		// Both teams come from the midlet and are linked back to this screen before their players
		// are set.
		this.teams[0] = this.data.teams[0];
		this.teams[1] = this.data.teams[1];
		this.teams[0].setMatch(this);
		this.teams[1].setMatch(this);
		this.athletes = new Vector();
		this.squad = new Steerer[5];

		for (i = 0; i < 5; ++i) {
			// Team 0 reuses the player objects from data.players, while team 1 gets new ones.
			this.squad[i] = this.data.players[i];
		}

		// Each squad has one goalkeeper, two defenders and two midfielders, in slots 0 to 4;
		// kickoffs hand the ball to slot 3.
		this.squad[0].init(this.config.goalkeeperType, 3, 0, 0, this);
		this.athletes.addElement(this.squad[0]);
		this.squad[1].init(this.config.defenderType, 3, 0, 0, this);
		this.athletes.addElement(this.squad[1]);
		this.squad[2].init(this.config.defenderType, 3, 0, 0, this);
		this.athletes.addElement(this.squad[2]);
		this.squad[3].init(this.config.midfielderType, 3, 0, 0, this);
		this.athletes.addElement(this.squad[3]);
		this.squad[4].init(this.config.midfielderType, 3, 0, 0, this);
		this.athletes.addElement(this.squad[4]);
		this.teams[0].players = this.squad;
		this.teams[0].arrangeFormation(this.config.sideHome);
		// visible marks the team that takes the next kickoff (see changeState), not whether the
		// team is drawn.
		this.teams[0].visible = false;
		this.teams[0].sprites = this.sprites[0];
		// From here on squad holds team 1's players, which is the array run uses when it resets
		// positions during a stoppage.
		this.squad = new Steerer[5];

		for (i = 0; i < 5; ++i) {
			this.squad[i] = new Steerer();
		}

		this.squad[0].init(this.config.goalkeeperType, 3, 0, 0, this);
		this.athletes.addElement(this.squad[0]);
		this.squad[1].init(this.config.defenderType, 3, 0, 0, this);
		this.athletes.addElement(this.squad[1]);
		this.squad[2].init(this.config.defenderType, 3, 0, 0, this);
		this.athletes.addElement(this.squad[2]);
		this.squad[3].init(this.config.midfielderType, 3, 0, 0, this);
		this.athletes.addElement(this.squad[3]);
		this.squad[4].init(this.config.midfielderType, 3, 0, 0, this);
		this.athletes.addElement(this.squad[4]);
		this.teams[1].players = this.squad;
		this.teams[1].arrangeFormation(this.config.sideAway);
		this.teams[1].visible = true;
		this.teams[1].sprites = this.sprites[1];
		this.startMatch();
	}

	/**
	 * Drops the references to the images, sprites and object manager so their memory can be
	 * reclaimed; showMenu must run again before the next match is drawn.
	 */
	public void releaseImages() {
		this.hudImage = null;

		for (int i = 0; i < 10; ++i) {
			this.numbers[i] = null;
		}

		this.ball = null;

		for (int side = 0; side < 2; ++side) {
			for (int i = 0; i < 5; ++i) {
				this.sprites[side][i] = null;
			}
		}

		this.arrow = null;
		this.objectManager = null;
	}

	/**
	 * Starts the first match against the opponent in startPositions[0]. Painting is suspended
	 * while teams and the ball are reset, so that no frame shows a half-built match. The kickoff
	 * goes through changeState, which locks play until the user presses fire.
	 */
	public void startMatch() {
		this.suspendPaint = true;
		this.eventType = this.config.noEvent;
		this.attackSide = 1;
		this.halvesLeft = 2;
		this.timeLeft = this.config.halfLength;
		this.showPlayers = true;
		this.bIntroMessage = true;
		this.setMatchup(this.friendlyTeam, this.startPositions[0]);
		this.changeState(this.config.eventKickoff);
		this.suspendPaint = false;
		this.matchStage = 0;
		this.presenterFrame = 0;
		// The info bar background is redrawn so that digits from a previous match are cleared.
		this.hudImage.getGraphics().drawImage(this.data.infoBarImage, 0, 0, 20);
	}

	/**
	 * Copies the opponent table into startPositions, so tables must have at most 7 entries. The
	 * first three entries become group table rows 0 to 2; setStartIndex fills row 3 with the
	 * user's team, and both must run before showMenu.
	 */
	public void setSeeds(byte[] tables) {
		System.arraycopy(tables, 0, this.startPositions, 0, tables.length);

		for (int i = 0; i < 3; ++i) {
			this.groupTable[i] = new Formation(tables[i], this);
		}

	}

	public void setStartIndex(byte arg) {
		this.friendlyTeam = arg;
		this.groupTable[3] = new Formation(arg, this);
	}

	/**
	 * Starts the run loop only if none is running; resetting presenterFrame restarts the intro
	 * timing.
	 */
	public void activate() {
		if (this.thread == null) {
			this.thread = new Thread(this);
			this.thread.start();
		}

		this.presenterFrame = 0;
	}

	/**
	 * Clearing thread makes the run loop's condition fail, so the loop stops after its current
	 * pass.
	 */
	public void deactivate() {
		if (this.thread != null) {
			this.thread = null;
		}

	}

	/**
	 * aStartPos is the team index given to the user's side (teams[attackSide]) and aNewPos the one
	 * for the opponent. Each index selects a teamStrengths row and a name in teamNames. Both goal
	 * counts are reset, and isDirty makes the HUD show 0:0.
	 */
	public void setMatchup(byte aStartPos, byte aNewPos) {
		this.teams[this.attackSide].formation = aStartPos;
		// Each teamStrengths row supplies defenders, midfielders and forwards for one
		// team index.
		this.teams[this.attackSide].defenders = FootballMidlet.teamStrengths[aStartPos][0];
		this.teams[this.attackSide].midfielders = FootballMidlet.teamStrengths[aStartPos][1];
		this.teams[this.attackSide].forwards = FootballMidlet.teamStrengths[aStartPos][2];
		this.teams[this.attackSide].goals = 0;
		this.teams[1 - this.attackSide].goals = 0;
		this.teams[1 - this.attackSide].formation = aNewPos;
		this.teams[1 - this.attackSide].defenders = FootballMidlet.teamStrengths[aNewPos][0];
		this.teams[1 - this.attackSide].midfielders = FootballMidlet.teamStrengths[aNewPos][1];
		this.teams[1 - this.attackSide].forwards = FootballMidlet.teamStrengths[aNewPos][2];
		this.isDirty = true;
	}

	/**
	 * When the new controlled player already has the ball, the camera follows it and it stops, so
	 * the user restarts from a standstill.
	 */
	void setTarget(Steerer p) {
		this.controlled = p;
		if (p == this.ballHolder) {
			this.cameraSprite = (Sprite)this.objectManager.getObjectAt(this.athletes.indexOf(this.controlled));
			p.velY = 0;
			p.velX = 0;
		}

	}

	/**
	 * Play counts as settled when no athlete moves, or in any case 3 s after stopTime. While play
	 * runs, stopTime is -1, which also satisfies the time test.
	 */
	public boolean allStopped() {
		boolean stopped = true;

		for (int i = 0; i < this.athletes.size(); ++i) {
			Steerer p = (Steerer)this.athletes.elementAt(i);
			if (p.velX != 0 || p.velY != 0) {
				stopped = false;
				break;
			}
		}

		if (System.currentTimeMillis() - this.stopTime > 3000L) {
			stopped = true;
		}

		return stopped;
	}

	/**
	 * Runs once per frame. It advances a computer pass, keeps the ball on its holder or moves it
	 * by its velocity, checks for goals and the ball leaving the pitch, applies friction, makes
	 * sure the user controls someone on their team, and finally moves every player and its sprite.
	 */
	public void updateFrame() {
		if (!this.isInteractionLocked) {
			if (this.cpu_kick_ball && this.passTarget != null && !this.shootout) {
				this.target.dx = this.passTarget.posX - this.target.x;
				this.target.dy = this.passTarget.posY - this.target.y;
				int distance = MatchConstants.approximateDistance(this.target.dx, this.target.dy);
				boolean arrived = false;
				if (distance == 0) {
					arrived = true;
				} else {
					// Scales the pass to about 450 units per frame along the line to the receiver,
					// with each component at most 320 either way. For example dx=900, dy=0 gives
					// 450, then 320.
					this.target.dx = Math.max(Math.min(this.target.dx * 450 / distance, 320), -320);
					this.target.dy = Math.max(Math.min(this.target.dy * 450 / distance, 320), -320);
				}

				// The pass also lands when one more step would reach or overshoot the receiver, so
				// the ball never passes it.
				if (MatchConstants.approximateDistance(this.target.dx, this.target.dy) >= MatchConstants.approximateDistance(this.target.x - this.passTarget.posX, this.target.y - this.passTarget.posY)) {
					arrived = true;
				}

				// On arrival the receiver stops, gets a new route and state, and becomes the ball
				// holder through selectAthlete.
				if (arrived) {
					this.passTarget.velX = this.passTarget.velY = 0;
					this.passTarget.setRoute(this.config.stateInjured);
					this.passTarget.setState(this.config.modeChase);
					this.selectAthlete(this.passTarget);
					this.passTarget = null;
					this.ball_in_move = false;
					this.cpu_kick_ball = false;
					this.target.dx = this.target.dy = 0;
				}
			}

			// the ball sticks to its holder unless it was kicked
			if (!this.ball_in_move && this.ballHolder != null) {
				// The holder's routeIndex selects an offset from playerOffsets, which places the
				// ball by the holder's feet.
				this.moveCursor(this.ballHolder.posX + this.config.playerOffsets[this.ballHolder.routeIndex][0], this.ballHolder.posY + this.config.playerOffsets[this.ballHolder.routeIndex][1]);
			} else {
				this.moveCursor(this.target.x + this.target.dx, this.target.y + this.target.dy);
			}

			// positions are in 1/64 pixel units
			if (this.target.y >> 6 >= this.config.goalTop && this.target.y >> 6 <= this.config.goalBottom) {
				// The ball past the left edge means the team on the home side conceded; past the
				// right edge, the team on the away side. kickoffSide is that conceding team, which
				// kicks off next.
				int kickoffSide = 0;
				if (this.target.x >> 6 < this.config.leftPitchEdge) {
					// The ball is clamped one pixel past the goal line and painted at once, so it
					// is shown in the goal before changeState moves it to the center.
					this.moveCursor(this.config.leftPitchEdge - 1 << 6, this.target.y);
					this.repaint();
					this.serviceRepaints();
					kickoffSide = this.teams[0].side == this.config.sideHome ? 0 : 1;
					this.pendingGoalScored = true;
				} else if (this.target.x >> 6 > this.config.pitchRight) {
					this.moveCursor(this.config.pitchRight + 1 << 6, this.target.y);
					this.repaint();
					this.serviceRepaints();
					kickoffSide = this.teams[0].side == this.config.sideAway ? 0 : 1;
					this.pendingGoalScored = true;
				}

				if (this.pendingGoalScored) {
					if (!this.shootout) {
						// About half of all goals play the noise burst, the rest play the jingle.
						if (GameAssets.nextRandom(2) > 0) {
							this.scatterNoise();
						} else {
							this.playMelody(this.data.jingle);
						}

						this.teams[kickoffSide].visible = true;
						this.teams[1 - kickoffSide].visible = false;
						++this.teams[1 - kickoffSide].goals;
						this.changeState(this.config.eventGoal);
					} else {
						// Goal when the keeper's choice differs from the shot's direction; the shot's
						// direction comes from shotChoice, the keeper's movement from keeperChoice.
						if (this.shotChoice != this.keeperChoice) {
							this.scatterNoise();
							this.eventType = this.config.eventGoal;
							this.nextRound(true);
						} else {
							this.eventType = this.config.eventSaved;
							this.nextRound(false);
						}

						this.type = 1;
					}
				}
			} else if (this.target.x >> 6 < this.config.leftPitchEdge) {
				if (!this.shootout) {
					if (this.target.owner.side == this.config.sideAway) {
						this.changeState(this.config.eventGoalKick);
					} else if (this.target.y >> 6 < this.config.goalTop) {
						this.changeState(this.config.eventCornerTop);
					} else {
						this.changeState(this.config.eventCornerBottom);
					}
				} else {
					this.eventType = this.config.eventSaved;
					this.type = 1;
					this.nextRound(false);
				}
			} else if (this.target.x >> 6 > this.config.pitchRight) {
				if (!this.shootout) {
					if (this.target.owner.side == this.config.sideHome) {
						this.changeState(this.config.eventGoalKick);
					} else if (this.target.y >> 6 < this.config.goalTop) {
						this.changeState(this.config.eventCornerTop);
					} else {
						this.changeState(this.config.eventCornerBottom);
					}
				}
			} else if (this.target.y >> 6 < this.config.topPitchEdge) {
				this.moveCursor(this.target.x, this.config.topPitchEdge - 1 << 6);
				this.target.dx = this.target.dy = 0;
				this.changeState(this.config.eventThrowIn);
			} else if (this.target.y >> 6 > this.config.pitchBottom) {
				this.moveCursor(this.target.x, this.config.pitchBottom + 1 << 6);
				this.target.dx = this.target.dy = 0;
				this.changeState(this.config.eventThrowIn);
			}

			// Friction every second frame: a speed of 320 becomes 256, then 204, then 163.
			if (this.presenterFrame % 2 == 0 && this.ball_in_move) {
				this.target.dx = this.target.dx * 4 / 5;
				this.target.dy = this.target.dy * 4 / 5;
			}

			// Play may have been stopped above, hence the fresh check. With no holder, or the ball
			// held by the opponent, the user takes the nearest player of their own team.
			if (!this.isInteractionLocked) {
				boolean reselect = false;
				if (this.ballHolder == null) {
					reselect = true;
				} else if (this.ballHolder.unit != this.teams[this.attackSide]) {
					reselect = true;
				}

				if (reselect) {
					this.setTarget(this.teams[this.attackSide].findNearestPlayer(false));
				}
			}
		}

		// Positions are turned from 1/64 pixels into pixels, and the 8 by 10 sprite is shifted so
		// that its bottom center sits on the player's position.
		for (int i = 0; i < this.athletes.size(); ++i) {
			Steerer p = (Steerer)this.athletes.elementAt(i);
			p.update();
			((Sprite)this.objectManager.getObjectAt(i)).setPosition((p.posX >> 6) - 4, (p.posY >> 6) - 10);
		}

	}

	/**
	 * Stores only the sign of the holder's velocity (-1, 0 or 1) per axis as the kick direction;
	 * releaseKick multiplies it by the power. The time of the press sets the power.
	 */
	public void beginKick() {
		if (this.ballHolder.velX != 0) {
			this.target.dx = this.ballHolder.velX / Math.abs(this.ballHolder.velX);
		} else {
			this.target.dx = 0;
		}

		if (this.ballHolder.velY != 0) {
			this.target.dy = this.ballHolder.velY / Math.abs(this.ballHolder.velY);
		} else {
			this.target.dy = 0;
		}

		this.kickStart = System.currentTimeMillis();
	}

	public void releaseKick() {
		// kickStart is -1 after a kick was already released.
		if (this.kickStart == -1L) {
			return;
		}

		// kick power grows with the time the key was held
		int speed = (int)Math.min(512L, (System.currentTimeMillis() - this.kickStart) / 100L * 64L);
		this.target.dx = Math.min(this.target.dx, 1) * speed;
		this.target.dy = Math.min(this.target.dy, 1) * speed;
		this.ball_in_move = true;
		this.cameraSprite = this.ball;
		this.passTarget = null;
		this.kickStart = -1L;
	}

	/**
	 * Gives the ball the holder's direction scaled to a length of power × 64, with each component
	 * limited to ±320. A stopped holder gives a ball that does not move.
	 */
	public void aimShot(int power) {
		int distance = MatchConstants.approximateDistance(this.ballHolder.velX, this.ballHolder.velY);
		if (distance != 0) {
			this.target.dx = Math.max(Math.min(this.ballHolder.velX * (power << 6) / distance, 320), -320);
			this.target.dy = Math.max(Math.min(this.ballHolder.velY * (power << 6) / distance, 320), -320);
		} else {
			this.target.dx = this.target.dy = 0;
		}

		this.ball_in_move = true;
		this.cameraSprite = this.ball;
		this.passTarget = null;
	}

	/**
	 * 500 short tones, each with a random value from 500 to 1499.
	 */
	void scatterNoise() {
		for (int i = 0; i < 500; ++i) {
			this.playTone(GameAssets.nextRandom(1000) + 500, 1);
		}

	}

	/**
	 * Main loop, about every 5 ms. While play runs, the clock drops by one second per second; when
	 * it reaches zero, the half or match ends. While play has been stopped for over 3 s, team 1's
	 * players jump to their destinations. Exceptions are swallowed so that one failing frame does
	 * not end the loop.
	 */
	public void run() {
		while (Thread.currentThread() == this.thread) {
			try {
				this.repaint();
				Thread.sleep(5L);
				// touchTime starts at -1, so the first check ticks at once.
				if (System.currentTimeMillis() - this.touchTime >= 1000L && !this.isInteractionLocked) {
					this.timeLeft = Math.max(this.timeLeft - 1, 0);
					if (this.timeLeft <= 0 && !this.shootout) {
						// halvesLeft is 2 in the first half and is decremented at half time.
						// Knockout matches (matchStage > 2) that end level go to eventExtraTime,
						// which replays two halves of extraHalfLength with extraTime set. If still
						// level after that, they go to the eventShootout.
						if (this.halvesLeft == 2) {
							this.changeState(this.config.eventHalfTime);
						} else if (this.matchStage > 2) {
							if (this.extraTime && this.teams[0].goals == this.teams[1].goals) {
								this.changeState(this.config.eventShootout);
							} else if (this.teams[0].goals == this.teams[1].goals) {
								this.changeState(this.config.eventExtraTime);
							} else {
								this.extraTime = false;
								this.changeState(this.config.eventEnd);
							}
						} else {
							this.changeState(this.config.eventEnd);
						}
					}

					// The tick time is taken only here, so each tick needs a full second after the
					// previous one.
					this.touchTime = System.currentTimeMillis();
				}

				this.updateFrame();
				if (this.isInteractionLocked && System.currentTimeMillis() - this.stopTime > 3000L) {
					for (int i = 0; i < this.squad.length; ++i) {
						this.squad[i].posX = this.squad[i].startX = this.squad[i].destX;
						this.squad[i].posY = this.squad[i].startY = this.squad[i].destY;
						this.squad[i].velX = this.squad[i].velY = 0;
					}
				}

				this.paintFrame();
				++this.presenterFrame;
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Draws the result picture at full time. Otherwise it draws the scrolled field, players and
	 * ball, then the intro box or the event banner, the kick meter and the HUD.
	 */
	protected void paintPlay(Graphics g) {
		this.painting = true;
		if (this.eventType == this.config.eventEnd && this.resultImage != null) {
			g.drawImage(this.resultImage, 0, 0, 20);
			this.painting = false;
		} else if (this.cameraSprite == null) {
			this.painting = false;
		} else {
			int xPosition = this.cameraSprite.getXPosition();
			int yPosition = this.cameraSprite.getYPosition();
			// Scrolls the field to center the camera sprite, clamped at the field edges. With a
			// width of 101 and a sprite at x = 30, -(30 - 50) = 20 is cut to 0, so the field's
			// left edge stays at the screen edge.
			int axisX = Math.max(Math.min(-(xPosition - this.getWidth() / 2), 0), -(this.config.centerX - this.getWidth()));
			// The extra 8 keeps the bottom of the field clear of the HUD strip.
			int axisY = Math.max(Math.min(-(yPosition - this.getHeight() / 2), 0), -(this.config.fieldHeight - this.getHeight() + 8));
			g.drawImage(this.data.fieldImage, axisX, axisY, 20);
			if (this.showPlayers) {
				// Players animate every second frame; routeIndex -1 keeps the current frame.
				if (this.presenterFrame % 2 == 0) {
					for (int side = 0; side < 2; ++side) {
						for (int i = 0; i < this.squad.length; ++i) {
							this.teams[side].players[i].advanceStep();
							if (this.teams[side].players[i].routeIndex != -1) {
								this.teams[side].sprites[i].setFrame(this.teams[side].players[i].nextDirection());
							}
						}
					}
				}

				this.objectManager.paint(this.overlay, axisX, axisY);
			}

			// The matchup box shows for the first 20 frames; fire stays blocked until frame 40.
			if (this.bIntroMessage && this.presenterFrame < 20) {
				g.setFont(this.fontBig);
				g.setColor(16777215);
				int boxY = (this.getHeight() - 54) / 2;
				g.fillRect(2, boxY, 96, 54);
				g.setColor(0);
				g.drawRect(2, boxY, 96, 54);
				g.drawString(FootballMidlet.teamNames[this.teams[0].formation].toUpperCase(), 51, 14 + boxY, 17);
				g.drawString(FootballMidlet.teamNames[this.teams[1].formation].toUpperCase(), 51, 38 + boxY, 17);
				g.setFont(this.fontRegular);
				// Teams are numbered in blocks of four per group, so formation 9 gives 'A' + 2 =
				// 'C'.
				char[] groupLetter = new char[]{(char) (65 + this.teams[0].formation / 4)};
				String title = "";
				if (this.matchStage < 3) {
					title = "GRUPPE " + groupLetter[0];
				} else if (this.matchStage == 3) {
					title = "ACHTELFINALE";
				} else if (this.matchStage == 4) {
					title = "VIERTELFINALE";
				} else if (this.matchStage == 5) {
					title = "HALBFINALE";
				} else {
					title = "FINALE";
				}

				g.drawString(title, 51, boxY + 3, 17);
				g.drawString("vs.", 51, boxY + 27, 17);
			} else {
				this.bIntroMessage = false;
				if (this.type > 0 && this.eventType != this.config.eventEnd) {
					int bannerHeight = 12;
					int offset;
					// the banner slides up, stays, then slides back down
					if (this.type * 2 < 25) {
						offset = Math.min(bannerHeight, this.type * 2);
					} else {
						offset = bannerHeight - (this.type * 2 - 25);
					}

					g.setColor(16777215);
					g.fillRect(0, this.hudY - offset, this.getWidth(), bannerHeight + 2);
					g.setColor(0);
					g.drawRect(0, this.hudY - offset, this.getWidth() - 1, bannerHeight + 5);
					g.setFont(this.fontSmallBold);
					g.drawString(this.config.eventMessages[this.eventType], 51, this.hudY - offset + 2, 17);
					++this.type;
					if (this.type * 2 > 37) {
						this.type = 0;
					}
				}

				// Kick meter: 1 pixel per 100 ms held, up to 8 pixels.
				if (this.kickStart > 0L) {
					g.setColor(0);
					g.fillRect(this.getWidth() - 11, this.hudY - 5, 10, 4);
					g.setColor(16777215);
					g.fillRect(this.getWidth() - 10, this.hudY - 4, (int) Math.min(8L, (System.currentTimeMillis() - this.kickStart) / 100L), 2);
				}

				if (this.timeLeft != this.shownTime || this.isDirty) {
					// Counting down, the minute and tens digits only change when the units digit
					// becomes 9: 100 becomes 99, redrawn as 1, 3, 9 for 1:39.
					if (this.timeLeft % 10 == 9 || this.isDirty) {
						this.hudImage.getGraphics().drawImage(this.numbers[this.timeLeft / 60], 20, 1, 20);
						this.hudImage.getGraphics().drawImage(this.numbers[this.timeLeft % 60 / 10], 27, 1, 20);
					}

					this.hudImage.getGraphics().drawImage(this.numbers[this.timeLeft % 60 % 10], 32, 1, 20);
					this.shownTime = this.timeLeft;
				}

				if (this.isDirty) {
					this.isDirty = false;
					// The left score belongs to the team on the home side; a two-digit right score
					// shifts its units digit from x 90 to 95.
					int leftSide = this.teams[0].side == this.config.sideHome ? 0 : 1;
					if (this.teams[leftSide].goals > 9) {
						this.hudImage.getGraphics().drawImage(this.numbers[this.teams[leftSide].goals / 10], 78, 1, 20);
					}

					this.hudImage.getGraphics().drawImage(this.numbers[this.teams[leftSide].goals % 10], 83, 1, 20);
					int digitX = 90;
					if (this.teams[1 - leftSide].goals > 9) {
						this.hudImage.getGraphics().drawImage(this.numbers[this.teams[1 - leftSide].goals / 10], digitX, 1, 20);
						digitX += 5;
					}

					this.hudImage.getGraphics().drawImage(this.numbers[this.teams[1 - leftSide].goals % 10], digitX, 1, 20);
				}

				g.drawImage(this.hudImage, 0, this.hudY, 20);
			}

			this.painting = false;
		}
	}

	/**
	 * Draws the group table in its sorted order, with team name, goal difference (TD) and points
	 * (P) right-aligned at x 92 and 100.
	 */
	protected void paintStats(Graphics g) {
		this.painting = true;
		g.setColor(16777215);
		g.fillRect(0, 0, this.getWidth(), this.getHeight());
		g.setColor(0);
		g.setFont(this.fontSmallBold);

		int i = 0;
		while (i < 4) {
			g.drawString(FootballMidlet.teamNames[this.groupTable[i].formation], 1, 16 + i * 11, 20);
			g.drawString("" + this.groupTable[i].goalDifference, 92, 16 + i * 11, 24);
			g.drawString("" + this.groupTable[i].points, 100, 16 + i * 11, 24);
			++i;
		}

		g.drawString("TD", 92, 1, 24);
		g.drawString("P", 100, 1, 24);
		this.painting = false;
	}

	/**
	 * Only copies the overlay; all drawing happens in paintFrame on the game thread.
	 */
	protected void paint(Graphics g) {
		if (!this.painting) {
			g.drawImage(this.overlay, 0, 0, 20);
		}

	}

	/**
	 * Nothing is drawn until a camera sprite exists, so the screen stays as it was before the
	 * first kickoff.
	 */
	protected void paintFrame() {
		if (this.cameraSprite != null && !this.suspendPaint) {
			Graphics g = this.overlay.getGraphics();
			if (this.renderSummary) {
				this.paintStats(g);
			} else {
				this.paintPlay(g);
			}

		}
	}

	/**
	 * Arrows or keys 2, 4, 6, 8 move at speed 128 on one axis; keys 1, 3, 7, 9 move diagonally at
	 * 96 per axis. Fire or 5 confirms a stoppage or passes, and 0 charges a kick or sprints. In a
	 * shootout only up, middle and down choices count, and only while play is stopped.
	 */
	public void keyPressed(int keyCode) {
		boolean moved = false;
		super.keyPressed(keyCode);
		int gameAction = this.getGameAction(keyCode);
		if (!this.shootout) {
			Steerer player = this.controlled;
			// Keys are ignored while the controlled player's boostTimer is above zero.
			if (player != null && player.boostTimer > 0) {
				return;
			}

			if ((gameAction == 2 || keyCode == 52) && !this.isInteractionLocked) {
				player.velX = -128;
				player.velY = 0;
				moved = true;
			} else if ((gameAction == 5 || keyCode == 54) && !this.isInteractionLocked) {
				player.velX = 128;
				player.velY = 0;
				moved = true;
			} else if ((gameAction == 1 || keyCode == 50) && !this.isInteractionLocked) {
				player.velX = 0;
				player.velY = -128;
				moved = true;
			} else if ((gameAction == 6 || keyCode == 56) && !this.isInteractionLocked) {
				player.velX = 0;
				player.velY = 128;
				moved = true;
			} else if (keyCode == 49 && !this.isInteractionLocked) {
				player.velX = -96;
				player.velY = -96;
				moved = true;
			} else if (keyCode == 51 && !this.isInteractionLocked) {
				player.velX = 96;
				player.velY = -96;
				moved = true;
			} else if (keyCode == 55 && !this.isInteractionLocked) {
				player.velX = -96;
				player.velY = 96;
				moved = true;
			} else if (keyCode == 57 && !this.isInteractionLocked) {
				player.velX = 96;
				player.velY = 96;
				moved = true;
			} else if (gameAction == 8 || keyCode == 53) {
				if (this.bIntroMessage && this.presenterFrame < 40) {
					return;
				}

				// Fire restarts play only once everyone has stopped or 3 s have passed. The
				// holder's team first sets its ball state and chooses a pass target for the
				// restart.
				if (this.isInteractionLocked && this.allStopped()) {
					if (this.eventType != this.config.eventEnd) {
						if (this.ballHolder != null) {
							this.ballHolder.unit.updateBallState(this.eventType);
							this.ballHolder.unit.choosePassTarget(this.ballHolder);
							this.vibrate(20);
						}

						this.changeState(this.config.noEvent);
					} else {
						this.resultImage = null;
						if (this.matchStage < 3 && !this.renderSummary) {
							this.renderSummary = true;
						} else {
							this.renderSummary = false;
							++this.matchStage;
							boolean tournamentOver = false;
							if (this.matchStage == 3) {
								if (this.groupTable[2].formation == this.teams[this.attackSide].formation || this.groupTable[3].formation == this.teams[this.attackSide].formation) {
									tournamentOver = true;
								}
							} else if (this.matchStage > 3 && this.matchStage < 7) {
								if (this.teams[this.attackSide].goals < this.teams[1 - this.attackSide].goals) {
									tournamentOver = true;
								}
							} else if (this.matchStage == 7) {
								tournamentOver = true;
							}

							if (!tournamentOver) {
								this.setMatchup(this.friendlyTeam, this.startPositions[this.matchStage]);
								this.bIntroMessage = true;
								this.resetHud();
								this.shootout = false;
								this.penaltyCount = 0;
								this.halvesLeft = 2;
								this.timeLeft = this.config.halfLength;
								this.presenterFrame = 0;
								this.changeState(this.config.eventKickoff);
							} else {
								this.data.showCanvas(0);
							}
						}
					}
				} else if (!this.isInteractionLocked && this.ballHolder == this.controlled) {
					this.teams[this.attackSide].choosePassTarget(this.controlled);
					this.vibrate(20);
					this.selectAthlete(null);
				}
			} else if (keyCode == 48) {
				if (this.ballHolder == this.controlled && this.ballHolder != null) {
					this.beginKick();
					this.vibrate(20);
				} else if (this.controlled != null) {
					this.controlled.accelerate(true);
				}
			}

			// Dribbling speed scales with the team's forwards value: with 7, speed 128 becomes 89.
			if (moved && this.ballHolder == this.controlled && this.ballHolder != null) {
				this.ballHolder.velX = this.ballHolder.velX * this.ballHolder.unit.forwards / 10;
				this.ballHolder.velY = this.ballHolder.velY * this.ballHolder.unit.forwards / 10;
			}
		} else if (this.isInteractionLocked && this.allStopped()) {
			// penalty shootout: 0 = up, 1 = middle, 2 = down
			int cpuChoice = GameAssets.nextRandom(3);
			int choice = -1;
			if (keyCode != 50 && gameAction != 1) {
				if (keyCode != 53 && gameAction != 8) {
					if (keyCode == 56 || gameAction == 6) {
						choice = 2;
					}
				} else {
					choice = 1;
				}
			} else {
				choice = 0;
			}

			if (choice != -1) {
				this.isInteractionLocked = false;
				this.stopTime = -1L;
				if (this.ballHolder.unit == this.teams[this.attackSide]) {
					this.kickBall(cpuChoice, choice);
				} else {
					this.kickBall(choice, cpuChoice);
				}
			}
		}

	}

	/**
	 * Only key 0 releases a kick; releaseKick sets kickStart to -1, and 0 afterwards also hides
	 * the meter.
	 */
	public void keyReleased(int keyCode) {
		if (this.kickStart != 0L && !this.shootout) {
			switch (keyCode) {
				case 48:
					this.releaseKick();
					this.kickStart = 0L;
					break;
			}

		}
	}

	/**
	 * Sets up one penalty. The taker gets velocity -384 across and ±128 or 0 for the chosen
	 * direction, and aimShot turns that into the ball's velocity before the taker stops. The
	 * keeper belongs to the team not holding the ball. A computer keeper gets a destination at the
	 * goal top or bottom, and the user controls nobody; the user's keeper gets a vertical speed
	 * and is under the user's control.
	 */
	public void kickBall(int keeper, int shot) {
		this.keeperChoice = (byte) keeper;
		this.shotChoice = (byte) shot;
		this.ballHolder.velX = -384;
		if (shot == 0) {
			this.ballHolder.velY = -128;
		} else if (shot == 1) {
			this.ballHolder.velY = 0;
		} else {
			this.ballHolder.velY = 128;
		}

		int keeperSide = this.ballHolder.unit == this.teams[this.attackSide] ? 1 - this.attackSide : this.attackSide;
		this.teams[keeperSide].players[0].velX = this.teams[keeperSide].players[0].velY = 0;
		this.teams[keeperSide].players[0].startX = this.teams[keeperSide].players[0].posX;
		this.teams[keeperSide].players[0].startY = this.teams[keeperSide].players[0].posY;
		if (keeperSide != this.attackSide) {
			if (keeper == 0) {
				this.teams[keeperSide].players[0].destY = this.config.goalTop << 6;
			} else if (keeper == 2) {
				this.teams[keeperSide].players[0].destY = this.config.goalBottom << 6;
			}

			this.setTarget(null);
		} else {
			if (keeper == 0) {
				this.teams[keeperSide].players[0].velY = -115;
			} else if (keeper == 2) {
				this.teams[keeperSide].players[0].velY = 115;
			}

			this.setTarget(this.teams[this.attackSide].players[0]);
		}

		this.aimShot(6);
		this.ballHolder.velX = this.ballHolder.velY = 0;
	}

	/**
	 * Counts the kick and adds the goal to the shooting team. After 10 kicks, and after every pair
	 * of kicks from then on, differing scores end the match; otherwise another kick follows.
	 */
	public void nextRound(boolean bGoal) {
		this.setTarget(null);
		++this.penaltyCount;
		if (bGoal) {
			++this.ballHolder.unit.goals;
			this.resetHud();
		}

		if (this.penaltyCount >= 10 && this.penaltyCount % 2 == 0) {
			if (this.teams[this.attackSide].goals != this.teams[1 - this.attackSide].goals) {
				this.changeState(this.config.eventEnd);
			} else {
				this.changeState(this.config.eventShootout);
			}
		} else {
			this.changeState(this.config.eventShootout);
		}

	}

	void resetHud() {
		this.hudImage.getGraphics().drawImage(this.data.infoBarImage, 0, 0, 20);
		this.isDirty = true;
	}

	/**
	 * Moves the match into the given event. Kickoff and goal place the ball at the center. Goal
	 * kicks, corners, throw-ins, half time, extra time and the shootout set the ball's spot and
	 * each team's role. Full time books the result. noEvent only unlocks play.
	 */
	public void changeState(byte action) {
		// The part-second since the last tick is saved here and restored below, so stoppages do
		// not change the clock.
		this.pausedClock = System.currentTimeMillis() - this.touchTime;
		if (action != this.config.eventKickoff && action != this.config.eventGoal) {
			if (action == this.config.eventGoalKick) {
				// Fixed goal-kick spots on each side, in 1/64 pixel units; the team that put the
				// ball out defends, and the other team's keeper gets the ball.
				if (this.target.owner.side == this.config.sideAway) {
					this.moveCursor(2944, 6080);
				} else {
					this.moveCursor(12928, 6080);
				}

				this.target.owner.handleEvent(this.config.eventGoalKick, this.config.roleDefend);
				Formation other = this.target.owner == this.teams[0] ? this.teams[1] : this.teams[0];
				other.handleEvent(this.config.eventGoalKick, this.config.roleAttack);
				this.selectAthlete(other.players[0]);
			} else if (action != this.config.eventCornerTop && action != this.config.eventCornerBottom) {
				if (action == this.config.eventShootout) {
					// The first kicking team is random; after that the teams alternate, and the
					// kicking team stands on the away side.
					if (this.penaltyCount == 0) {
						this.kickingTeam = (byte) GameAssets.nextRandom(2);
					} else {
						this.kickingTeam = (byte) (1 - this.kickingTeam);
					}

					this.teams[this.kickingTeam].arrangeFormation(this.config.sideAway);
					this.teams[this.kickingTeam].handleEvent(this.config.eventShootout, this.config.roleAttack);
					this.teams[1 - this.kickingTeam].arrangeFormation(this.config.sideHome);
					this.teams[1 - this.kickingTeam].handleEvent(this.config.eventShootout, this.config.roleDefend);
					this.resetHud();
					this.moveCursor(3520, 6080);
					this.ballHolder.velX = -1;
					this.ballHolder.velY = 0;
					this.shootout = true;
				} else if (action == this.config.eventHalfTime) {
					this.moveCursor(7808, 6080);
					// At half time the teams swap sides, and the team that did not take the last
					// kickoff kicks off with its slot 3 player.
					int side = this.teams[0].side == this.config.sideAway ? 1 : 0;
					this.teams[side].arrangeFormation(this.config.sideAway);
					this.teams[1 - side].arrangeFormation(this.config.sideHome);
					this.resetHud();
					int kickoff = this.teams[0].visible ? 1 : 0;
					this.teams[kickoff].handleEvent(this.config.eventKickoff, this.config.roleAttack);
					this.teams[1 - kickoff].handleEvent(this.config.eventKickoff, this.config.roleDefend);
					this.selectAthlete(this.teams[kickoff].players[3]);
					if (!this.extraTime) {
						this.timeLeft = this.config.halfLength;
					} else {
						this.timeLeft = this.config.extraHalfLength;
					}

					--this.halvesLeft;
					this.isDirty = true;
				} else if (action == this.config.eventThrowIn) {
					// The team that did not touch the ball last takes the throw-in.
					int side = this.target.owner == this.teams[0] ? 1 : 0;
					this.teams[side].handleEvent(this.config.eventThrowIn, this.config.roleAttack);
					this.teams[1 - side].handleEvent(this.config.eventThrowIn, this.config.roleDefend);
				} else if (action == this.config.eventEnd) {
					this.penaltyCount = 0;
					this.extraTime = false;
					this.shootout = false;
					this.halvesLeft = 2;

					// Players walk back to their start positions while the result is shown.
					for (int i = 0; i < this.athletes.size(); ++i) {
						Steerer p = (Steerer)this.athletes.elementAt(i);
						p.destX = p.startX;
						p.destY = p.startY;
					}

					Formation ours = null;
					Formation theirs = null;
					// Group stage: goalDifference is the TD column and points the P column: 3
					// for a win, 1 each for a draw.
					if (this.groupStage) {
						int i;
						for (i = 0; this.teams[this.attackSide].formation != this.groupTable[i].formation; ++i) {
						}

						ours = this.groupTable[i];

						int j;
						for (j = 0; this.teams[1 - this.attackSide].formation != this.groupTable[j].formation; ++j) {
						}

						theirs = this.groupTable[j];
						int difference = this.teams[this.attackSide].goals - this.teams[1 - this.attackSide].goals;
						ours.goalDifference += difference;
						theirs.goalDifference -= difference;
					}

					if (this.teams[this.attackSide].goals < this.teams[1 - this.attackSide].goals) {
						if (this.groupStage) {
							theirs.points += 3;
						}

						this.resultImage = this.data.loserImage;
					} else if (this.teams[this.attackSide].goals > this.teams[1 - this.attackSide].goals) {
						if (this.groupStage) {
							ours.points += 3;
						}

						// Winning at matchStage 6 (the final) shows the champion image instead of
						// the winner image.
						if (this.matchStage < 6) {
							this.resultImage = this.data.winnerImage;
						} else {
							this.resultImage = this.data.championImage;
						}
					} else {
						if (this.groupStage) {
							++ours.points;
							++theirs.points;
						}

						this.resultImage = this.data.drawnImage;
					}

					if (this.matchStage < 6) {
						if (this.groupStage) {
							// the other match of the group is simulated
							Formation otherA = null;
							Formation otherB = null;

							for (int i = 0; i < 4; ++i) {
								if (this.groupTable[i].formation != this.teams[this.attackSide].formation && this.groupTable[i].formation != this.teams[1 - this.attackSide].formation) {
									if (otherA == null) {
										otherA = this.groupTable[i];
									} else {
										otherB = this.groupTable[i];
									}
								}
							}

							int result = this.data.compareTeamStrength(otherA, otherB, this.groupStage);
							if (result > 0) {
								otherA.points += 3;
							} else if (result < 0) {
								otherB.points += 3;
							} else {
								++otherB.points;
								++otherA.points;
							}

							otherA.goalDifference += result;
							otherB.goalDifference -= result;
							this.sortTable();
							// After the third group match the group stage ends; the knockout slots
							// are seeded from this group and the user's pairing is looked up.
							if (this.matchStage == 2) {
								this.groupStage = false;
								this.data.seedGroups(this.teams[this.attackSide].formation / 4, this.groupTable);
								this.data.groupIndex = 0;
								this.matchIndex = this.data.findMatchIndex(this.teams[this.attackSide].formation);
							}
						} else {
							// Knockout: every pairing without the user's team is decided by
							// compareTeamIds, while the user's own pairing keeps the user's team
							// (a loss ends the tournament in keyPressed). matchIndex ends as the
							// user's pairing.
							for (int i = 0; i < this.data.pairList.size(); ++i) {
								IntPair pair = (IntPair)this.data.pairList.elementAt(i);
								this.matchIndex = 0;
								if (pair.first != this.teams[this.attackSide].formation && pair.second != this.teams[this.attackSide].formation) {
									if (this.data.compareTeamIds(pair.first, pair.second) > 0) {
										this.data.groupSlots[i] = pair.first;
									} else {
										this.data.groupSlots[i] = pair.second;
									}
								} else {
									this.data.groupSlots[i] = this.teams[this.attackSide].formation;
									this.matchIndex = i;
								}
							}

							this.data.groupIndex++;
						}

						// The next opponent is the other team in the user's pairing, stored for
						// the next matchStage.
						if (!this.groupStage) {
							this.matchIndex = this.data.findMatchIndex(this.teams[this.attackSide].formation);
							IntPair pair = (IntPair)this.data.pairList.elementAt(this.matchIndex);
							if (pair.first == this.teams[this.attackSide].formation) {
								this.startPositions[this.matchStage + 1] = (byte) pair.second;
							} else {
								this.startPositions[this.matchStage + 1] = (byte) pair.first;
							}
						}
					}
				} else if (action == this.config.eventExtraTime) {
					this.moveCursor(7808, 6080);
					// Extra time picks sides and the kicking-off team at random and plays two
					// halves of extraHalfLength.
					int homeSide = GameAssets.nextRandom(2);
					this.teams[1 - homeSide].arrangeFormation(this.config.sideAway);
					this.teams[homeSide].arrangeFormation(this.config.sideHome);
					this.resetHud();
					int kickoff = GameAssets.nextRandom(2);
					this.teams[1 - kickoff].handleEvent(this.config.eventKickoff, this.config.roleDefend);
					this.teams[kickoff].handleEvent(this.config.eventKickoff, this.config.roleAttack);
					this.selectAthlete(this.teams[kickoff].players[3]);
					this.extraTime = true;
					this.timeLeft = this.config.extraHalfLength;
					this.halvesLeft = 2;
				}
			} else {
				// Corner: the ball goes to the corner on the owner's side, at the top or bottom
				// edge as chosen; the owner defends and the other team attacks.
				this.moveCursor((this.target.owner.side == this.config.sideHome ? this.config.leftPitchEdge : this.config.pitchRight) << 6, (action == this.config.eventCornerTop ? this.config.topPitchEdge : this.config.pitchBottom) << 6);
				this.target.owner.handleEvent(action, this.config.roleDefend);
				(this.target.owner == this.teams[0] ? this.teams[1] : this.teams[0]).handleEvent(action, this.config.roleAttack);
			}
		} else {
			if (action == this.config.eventGoal) {
				this.isDirty = true;
			}

			this.moveCursor(7808, 6080);
			// At a match start every player is first put on one spot, from which they move to
			// their kickoff places.
			if (this.bIntroMessage) {
				for (int i = 0; i < this.athletes.size(); ++i) {
					((Steerer)this.athletes.elementAt(i)).setPosition(7936, 10560);
				}
			}

			// The team marked visible (the team that conceded, or the one set up in showMenu)
			// kicks off with its slot 3 player.
			int kickoff = this.teams[0].visible ? 0 : 1;
			this.teams[1 - kickoff].handleEvent(this.config.eventKickoff, this.config.roleDefend);
			this.teams[kickoff].handleEvent(this.config.eventKickoff, this.config.roleAttack);
			this.selectAthlete(this.teams[kickoff].players[3]);
		}

		// Every real event locks play, points the camera at the ball, takes control away from the
		// user and starts the banner.
		if (action != this.config.noEvent) {
			this.cameraSprite = this.ball;
			this.isInteractionLocked = true;
			this.stopTime = System.currentTimeMillis();
			this.controlled = null;
			// the match clock does not run while play is stopped
			this.touchTime = System.currentTimeMillis() - this.pausedClock;
			this.type = 1;
			if (!this.pendingGoalScored) {
				this.playMelody(this.data.fanfare);
			}

			this.pendingGoalScored = false;
		} else {
			this.isInteractionLocked = false;
			this.stopTime = -1L;
			this.type = 0;
		}

		// During a shootout after the first kick, eventType keeps the goal or save result set in
		// updateFrame, so the banner shows that instead of the shootout event.
		if (this.penaltyCount <= 0 || !this.shootout) {
			this.eventType = action;
		}

	}

	/**
	 * Takes 1/64 pixel coordinates; the 8 by 4 ball sprite is centered on the point, e.g. x 7808
	 * gives 7808 / 64 - 4 = 118.
	 */
	public void moveCursor(int x, int y) {
		this.ball.setPosition(x / 64 - 4, y / 64 - 2);
		this.target.x = x;
		this.target.y = y;
	}

	/**
	 * Four passes of adjacent swaps order the table by points, then goal difference, both
	 * descending. On the last group match day (matchStage 2), full ties involving the two teams
	 * that just played are broken by that match's score. Other full ties take one from the lower
	 * row's goal difference unless it has exactly 3 points, which later passes can act on.
	 */
	void sortTable() {
		int j = 0;

		while (j < 4) {
			for (int i = 0; i < 3; ++i) {
				boolean exchange = false;
				if (this.groupTable[i].points < this.groupTable[i + 1].points || this.groupTable[i].points == this.groupTable[i + 1].points && this.groupTable[i].goalDifference < this.groupTable[i + 1].goalDifference) {
					exchange = true;
				}

				if (this.matchStage == 2 && this.groupTable[i].points == this.groupTable[i + 1].points && this.groupTable[i].goalDifference == this.groupTable[i + 1].goalDifference) {
					if (this.groupTable[i].formation == this.teams[this.attackSide].formation) {
						if (this.groupTable[i + 1].formation == this.teams[1 - this.attackSide].formation) {
							if (this.teams[1 - this.attackSide].goals > this.teams[this.attackSide].goals) {
								exchange = true;
							}
						} else if (this.groupTable[i + 1].points != 3) {
							--this.groupTable[i + 1].goalDifference;
						}
					} else if (this.groupTable[i].formation == this.teams[1 - this.attackSide].formation) {
						if (this.teams[1 - this.attackSide].goals < this.teams[this.attackSide].goals) {
							exchange = true;
						}
					} else if (this.groupTable[i + 1].points != 3) {
						--this.groupTable[i + 1].goalDifference;
					}
				}

				if (exchange) {
					Formation f = this.groupTable[i + 1];
					this.groupTable[i + 1] = this.groupTable[i];
					this.groupTable[i] = f;
				}
			}

			++j;
		}

	}

	/**
	 * Gives the ball to p (or leaves it loose for null), records p's team as owner, and sets it to
	 * attack and the other team to defend. The camera follows p; if p plays for the user, the user
	 * controls it and it slows to 80 %, e.g. 128 becomes 102.
	 */
	void selectAthlete(Steerer p) {
		this.ballHolder = p;
		if (p != null) {
			this.target.owner = p.unit;
			int friendlyTeam;
			if (p.unit == this.teams[0]) {
				friendlyTeam = 0;
			} else {
				friendlyTeam = 1;
			}

			this.teams[friendlyTeam].phase = this.config.roleAttack;
			this.teams[1 - friendlyTeam].phase = this.config.roleDefend;
			this.cameraSprite = (Sprite)this.objectManager.getObjectAt(this.athletes.indexOf(p));
			if (this.ballHolder.unit == this.teams[this.attackSide]) {
				this.setTarget(this.ballHolder);
				this.ballHolder.velX = this.ballHolder.velX * 8 / 10;
				this.ballHolder.velY = this.ballHolder.velY * 8 / 10;
			}

		}
	}
}
