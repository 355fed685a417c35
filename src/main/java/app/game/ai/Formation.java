/*
 * Positions one team's players for each restart and picks pass targets. arrangeFormation must run
 * first: it stores the side and fills each Steerer's thresholds array with jittered x spots and a
 * +1 or -1 sign, which the placeForX methods later read to set destX and destY. handleEvent
 * records every player's current position as its start, clears boostTimer and then dispatches on
 * the event code to one placement method. Positions are pixel values shifted left by 6, so 6080 is
 * row 95; because + binds tighter than <<, an expression such as a + b << 6 shifts the whole sum.
 */
package app.game.ai;

import app.game.GameAssets;
import com.siemens.mp.game.ExtendedImage;
import com.siemens.mp.game.Sprite;

public class Formation {

	public int formation;
	public int defenders;
	public int midfielders;
	public int forwards;
	public int goals;
	/**
	 * Compared with config.sideHome and sideAway to decide which positions are mirrored; set by
	 * arrangeFormation.
	 */
	public int side;
	public int phase;
	public int points;
	public int goalDifference;
	public Steerer[] players;
	public Sprite[] sprites;
	public ExtendedImage image;
	public boolean visible;
	/**
	 * Supplies config, ballHolder, target and player selection; almost every method dereferences
	 * it, so setMatch or the two-argument constructor must set it before use.
	 */
	CupScreen match;

	public Formation() {
		goals = 0;
	}

	/**
	 * Reads row formationType of FootballMidlet.teamStrengths, taking columns 0, 1 and 2 as the
	 * three line counts; players and sprites are left unset here.
	 */
	public Formation(int formationType, CupScreen matchScreen) {
		formation = formationType;
		match = matchScreen;
		defenders = FootballMidlet.teamStrengths[formationType][0];
		midfielders = FootballMidlet.teamStrengths[formationType][1];
		forwards = FootballMidlet.teamStrengths[formationType][2];
	}

	/**
	 * Sums the three line counts, which need not equal players.length, the bound every loop here
	 * uses.
	 */
	public int playerCount() {
		return defenders + midfielders + forwards;
	}

	public void setFormation(int type, int def, int mid, int fwd) {
		formation = type;
		defenders = def;
		midfielders = mid;
		forwards = fwd;
	}

	public void setMatch(CupScreen matchScreen) {
		match = matchScreen;
	}

	/**
	 * Sets ballHolder's velX and velY, each -1, 0 or 1, by restart event; any other event leaves
	 * them unchanged. Goal kicks face +x for home and -x for away, while corners face +x for away
	 * and -x for home.
	 */
	public void updateBallState(int event) {
		if (event == match.config.eventKickoff) {
			match.ballHolder.velX = 0;
			match.ballHolder.velY = 1;
		} else if (event == match.config.eventGoalKick) {
			match.ballHolder.velY = 0;
			match.ballHolder.velX = (side == match.config.sideHome) ? 1 : -1;
		} else if (event == match.config.eventThrowIn) {
			match.ballHolder.velX = 0;
			// 6400 is row 100 shifted by 6: a holder past that row throws toward smaller y, one at
			// or above it toward larger y.
			if (match.ballHolder.posY > 6400) {
				match.ballHolder.velY = -1;
			} else {
				match.ballHolder.velY = 1;
			}
		} else if (event == match.config.eventCornerBottom) {
			match.ballHolder.velY = -1;
			match.ballHolder.velX = (side == match.config.sideAway) ? 1 : -1;
		} else if (event == match.config.eventCornerTop) {
			match.ballHolder.velY = 1;
			match.ballHolder.velX = (side == match.config.sideAway) ? 1 : -1;
		}
	}

	public void handleEvent(int event, int role) {
		// This start snapshot and boostTimer reset happen for every event, including half time,
		// goal and end codes that have no placement branch below.
		for (int i = 0; i < players.length; i++) {
			players[i].startX = players[i].posX;
			players[i].startY = players[i].posY;
			players[i].boostTimer = 0;
		}
		if (event == match.config.eventKickoff) {
			placeForKickoff(role);
		} else if (event == match.config.eventGoalKick) {
			placeForGoalKick(role);
		} else if (event == match.config.eventCornerTop) {
			placeForCorner(role, true);
		} else if (event == match.config.eventCornerBottom) {
			placeForCorner(role, false);
		} else if (event == match.config.eventShootout) {
			placeForShootout(role);
		} else if (event == match.config.eventThrowIn) {
			placeForThrowIn(role);
		} else if (event == match.config.eventExtraTime) {
			placeForKickoff(role);
		}
	}

	/**
	 * Also points each player's unit back at this formation. A player whose role matches none of
	 * the three type codes keeps its old thresholds.
	 */
	public void arrangeFormation(int side) {
		this.side = side;
		for (int i = 0; i < players.length; i++) {
			players[i].unit = this;
			if (players[i].role == match.config.goalkeeperType) {
				// Goalkeepers take all four thresholds from sideStarts; on the away side the first
				// two are mirrored, e.g. (248 - 36) << 6 for j = 0.
				for (int j = 0; j < 4; j++) {
					if (side == match.config.sideHome) {
						players[i].thresholds[j] = match.config.sideStarts[j] << 6;
					} else if (j < 2) {
						players[i].thresholds[j] = match.config.centerX - match.config.sideStarts[j] << 6;
					} else {
						players[i].thresholds[j] = match.config.sideStarts[j] << 6;
					}
				}
			} else if (players[i].role == match.config.defenderType) {
				// Defenders fill only indexes 0 to 2: 0 is goalkeeperSpots[0] plus a
				// nextRandom(20) - 10 jitter, mirrored about centerX for away; 1 is
				// goalkeeperSpots[1] << 6; 2 is a sign, +1 for the player at index 1 and -1 for
				// every other.
				for (int j = 0; j < 3; j++) {
					if (side == match.config.sideHome) {
						if (j < 2) {
							players[i].thresholds[j] = match.config.goalkeeperSpots[j] + (j == 0 ? -10 + GameAssets.nextRandom(20) : 0) << 6;
						} else if (i == 1) {
							players[i].thresholds[j] = 1;
						} else {
							players[i].thresholds[j] = -1;
						}
					} else if (j < 1) {
						players[i].thresholds[j] = match.config.centerX - match.config.goalkeeperSpots[j] - 10 + GameAssets.nextRandom(20) << 6;
					} else if (j == 1) {
						players[i].thresholds[j] = match.config.goalkeeperSpots[j] << 6;
					} else if (i == 1) {
						players[i].thresholds[j] = 1;
					} else {
						players[i].thresholds[j] = -1;
					}
				}
			} else if (players[i].role == match.config.midfielderType) {
				// Midfielders fill indexes 0 to 3: two jittered x spots from forwardSpots,
				// forwardSpots[2] << 6 at index 2, and a sign at index 3 that is +1 only for index
				// 3. Here the mirrored values go to the home side.
				for (int j = 0; j < 4; j++) {
					if (side == match.config.sideAway) {
						if (j < 3) {
							players[i].thresholds[j] = match.config.forwardSpots[j] + (j < 2 ? -10 + GameAssets.nextRandom(20) : 0) << 6;
						} else if (i == 3) {
							players[i].thresholds[j] = 1;
						} else {
							players[i].thresholds[j] = -1;
						}
					} else if (j < 2) {
						players[i].thresholds[j] = match.config.centerX - match.config.forwardSpots[j] - 10 + GameAssets.nextRandom(20) << 6;
					} else if (j == 2) {
						players[i].thresholds[j] = match.config.forwardSpots[j] << 6;
					} else if (i == 3) {
						players[i].thresholds[j] = 1;
					} else {
						players[i].thresholds[j] = -1;
					}
				}
			}
		}
	}

	/**
	 * Row half + i of formationOffsets gives player i's spot, half being 0 when attacking and 5
	 * when defending, so ten rows cover five players per side. Away mirrors x: defending player 0
	 * uses {37, 95} and lands at (248 - 37) << 6.
	 */
	public void placeForKickoff(int role) {
		int half = 0;
		int offset = 1;
		int baseX = 0;

		if (role == match.config.roleDefend) {
			half = 5;
		}
		if (side == match.config.sideAway) {
			offset = -1;
			baseX = match.config.centerX;
		}
		for (int i = 0; i < players.length; i++) {
			players[i].destX = baseX + offset * match.config.formationOffsets[half + i][0] << 6;
			players[i].destY = match.config.formationOffsets[half + i][1] << 6;
		}
	}

	/**
	 * An inset of 13 pulls the keeper off the goal line unless role equals roleDefend.
	 */
	public void placeForGoalKick(int role) {
		int inset = 13;
		if (role == match.config.roleDefend) {
			inset = 0;
		}
		for (int i = 0; i < players.length; i++) {
			// Keepers stand on row 95 (6080 = 95 << 6); the attacking side's keeper is selected to
			// take the kick.
			if (players[i].role == match.config.goalkeeperType) {
				if (this.side == match.config.sideHome) {
					players[i].destX = match.config.leftPitchEdge + inset << 6;
				} else {
					players[i].destX = match.config.pitchRight - inset << 6;
				}
				players[i].destY = 6080;
				if (role == match.config.roleAttack) {
					match.selectAthlete(players[i]);
				}
			} else if (players[i].role == match.config.defenderType) {
				// The sign in thresholds[2] moves the defender below row 95 for +1 or above it for
				// -1 by a random amount bounded by half the pitch height, (154 - 37) / 2 = 58.
				players[i].destY = 95 + players[i].thresholds[2] * GameAssets.nextRandom((match.config.pitchBottom - match.config.topPitchEdge) / 2) << 6;
				// thresholds[0] is already shifted, so >> 6 recovers the pixel column; home
				// defenders then land from column 70 toward it, away ones from column 178 back
				// toward it.
				int halfX = players[i].thresholds[0] >> 6;
				if (this.side == match.config.sideHome) {
					players[i].destX = 70 + GameAssets.nextRandom(halfX - 70) << 6;
				} else {
					players[i].destX = 178 - GameAssets.nextRandom(178 - halfX) << 6;
				}
			} else if (players[i].role == match.config.midfielderType) {
				players[i].destY = 95 + players[i].thresholds[3] * GameAssets.nextRandom((match.config.pitchBottom - match.config.topPitchEdge) / 2) << 6;
				// thresholds[1] is already shifted, so it is copied without another << 6.
				players[i].destX = players[i].thresholds[1];
			}
		}
	}

	/**
	 * Goalkeepers go to their own edge column on row 95, and others are placed by role. The
	 * top flag only matters when role equals roleAttack.
	 */
	public void placeForCorner(int role, boolean top) {
		for (int i = 0; i < players.length; i++) {
			if (players[i].role == match.config.goalkeeperType) {
				if (this.side == match.config.sideHome) {
					players[i].destX = match.config.leftPitchEdge << 6;
				} else {
					players[i].destX = match.config.pitchRight << 6;
				}
				players[i].destY = 6080;
			} else if (players[i].role == match.config.defenderType) {
				// This random row survives only for attacking defenders whose sign does not match
				// the corner; every other branch below overwrites destY.
				players[i].destY = 95 + players[i].thresholds[2] * GameAssets.nextRandom((match.config.pitchBottom - match.config.topPitchEdge) / 2) << 6;
				if (role == match.config.roleAttack) {
					if (top) {
						// With top true, the defender with sign +1 goes to the top edge on the
						// far side and is selected. With top false, the one with sign -1 goes
						// to the bottom edge.
						if (players[i].thresholds[2] == 1) {
							players[i].destY = match.config.topPitchEdge << 6;
							players[i].destX = this.side == match.config.sideHome ? match.config.pitchRight << 6 : match.config.leftPitchEdge << 6;
							match.selectAthlete(players[i]);
						} else {
							players[i].destX = players[i].thresholds[0];
						}
					} else if (players[i].thresholds[2] == -1) {
						players[i].destY = match.config.pitchBottom << 6;
						players[i].destX = this.side == match.config.sideHome ? match.config.pitchRight << 6 : match.config.leftPitchEdge << 6;
						match.selectAthlete(players[i]);
					} else {
						players[i].destX = players[i].thresholds[0];
					}
				} else {
					// Defending defenders take a random spot starting at row 73 and at column 39
					// for home or 190 for away.
					players[i].destY = 73 + GameAssets.nextRandom(45) << 6;
					players[i].destX = this.side == match.config.sideHome ? 39 + GameAssets.nextRandom(17) << 6 : 190 + GameAssets.nextRandom(17) << 6;
				}
			} else if (players[i].role == match.config.midfielderType) {
				// Attacking midfielders use the same kind of random box, but at column 39 for away
				// and 190 for home.
				if (role == match.config.roleAttack) {
					players[i].destY = 73 + GameAssets.nextRandom(45) << 6;
					players[i].destX = this.side == match.config.sideAway ? 39 + GameAssets.nextRandom(17) << 6 : 190 + GameAssets.nextRandom(17) << 6;
				} else {
					players[i].destY = 95 + players[i].thresholds[3] * GameAssets.nextRandom((match.config.pitchBottom - match.config.topPitchEdge) / 2) << 6;
					players[i].destX = players[i].thresholds[1];
				}
			}
		}
	}

	/**
	 * Every outfield player except one shooter gathers at 7936, 6080, which is column 124, row 95.
	 */
	public void placeForShootout(int role) {
		for (int i = 0; i < players.length; i++) {
			if (players[i].role == match.config.goalkeeperType) {
				// The attacking keeper joins that group; the defending keeper stands at column
				// leftPitchEdge + 2.
				if (role == match.config.roleAttack) {
					players[i].destX = 7936;
				} else {
					players[i].destX = match.config.leftPitchEdge + 2 << 6;
				}
				players[i].destY = 6080;
			} else if (players[i].role == match.config.defenderType) {
				players[i].destY = 6080;
				players[i].destX = 7936;
			} else if (players[i].role == match.config.midfielderType) {
				if (role == match.config.roleAttack) {
					// The midfielder with sign +1, the one at index 3, shoots: it goes to 3520
					// (column 55) on the away side or 12224 (column 191) on the home side and is
					// selected.
					if (players[i].thresholds[3] == 1) {
						players[i].destX = (this.side == match.config.sideAway) ? 3520 : 12224;
						players[i].destY = 6080;
						match.selectAthlete(players[i]);
					} else {
						players[i].destY = 6080;
						players[i].destX = 7936;
					}
				} else {
					players[i].destY = 6080;
					players[i].destX = 7936;
				}
			}
		}
	}

	/**
	 * When attacking, the outfield player nearest match.target walks to the target and is
	 * selected; the != nearest tests keep the loop from moving it again. findNearestPlayer returns
	 * null if no outfield player is nearer than 64000.
	 */
	public void placeForThrowIn(int role) {
		Steerer nearest = null;

		if (role == match.config.roleAttack) {
			nearest = findNearestPlayer(true);
			nearest.destX = match.target.x;
			nearest.destY = match.target.y;
			match.selectAthlete(nearest);
		}
		for (int i = 0; i < players.length; i++) {
			if (players[i].role == match.config.goalkeeperType) {
				players[i].destX = players[i].thresholds[0];
				players[i].destY = 6080;
			} else if (players[i].role == match.config.defenderType && players[i] != nearest) {
				players[i].destY = 64 + GameAssets.nextRandom(64) << 6;
				// Other defenders take a random row starting at 64 and column 66 (4224) for home
				// or 180 (11520) for away.
				players[i].destX = (this.side == match.config.sideHome) ? 4224 : 11520;
			} else if (players[i].role == match.config.midfielderType && players[i] != nearest) {
				players[i].destY = 95 + players[i].thresholds[3] * GameAssets.nextRandom((match.config.pitchBottom - match.config.topPitchEdge) / 2) << 6;
				// Midfielders get a random x between their two stored spots; both are already
				// shifted, so no << 6 is applied.
				players[i].destX = Math.min(players[i].thresholds[0], players[i].thresholds[1]) + GameAssets.nextRandom(Math.abs(players[i].thresholds[0] - players[i].thresholds[1]));
			}
		}
	}

	/**
	 * Returns the player nearest match.target by approximateDistance, skipping goalkeepers when
	 * asked. Only distances below 64000 count, and a strict test makes ties keep the earlier
	 * player.
	 */
	public Steerer findNearestPlayer(boolean excludeGoalkeeper) {
		int best = 64000;
		Steerer nearest = null;

		for (int i = 0; i < players.length; i++) {
			int dist;
			if ((dist = MatchConstants.approximateDistance(match.target.x - players[i].posX, match.target.y - players[i].posY)) < best) {
				if (players[i].role != match.config.goalkeeperType || !excludeGoalkeeper) {
					nearest = players[i];
					best = dist;
				}
			}
		}
		return nearest;
	}

	/**
	 * Chooses the nearest teammate in the direction from is facing: each nonzero velX or velY
	 * demands a strictly larger or smaller posX or posY, and zero leaves that axis free. The
	 * search starts at (248 + 100) << 6 = 22272, and a best farther than shotRange << 6 = 4480 is
	 * dropped.
	 */
	public void choosePassTarget(Steerer from) {
		int best = match.config.centerX + 100 << 6;
		match.passTarget = null;

		for (int i = 0; i < players.length; i++) {
			if (players[i] != from) {
				if (from.velX == 0) {
					if (from.velY == 0) {
						int dist;
						if ((dist = MatchConstants.approximateDistance(from.posX - players[i].posX, from.posY - players[i].posY)) < best) {
							best = dist;
							match.passTarget = players[i];
						}
					} else if (from.velY < 0) {
						int dist;
						if ((dist = MatchConstants.approximateDistance(from.posX - players[i].posX, from.posY - players[i].posY)) < best && players[i].posY < from.posY) {
							best = dist;
							match.passTarget = players[i];
						}
					} else {
						int dist;
						if ((dist = MatchConstants.approximateDistance(from.posX - players[i].posX, from.posY - players[i].posY)) < best && players[i].posY > from.posY) {
							best = dist;
							match.passTarget = players[i];
						}
					}
				} else if (from.velX < 0) {
					if (from.velY == 0) {
						int dist;
						if ((dist = MatchConstants.approximateDistance(from.posX - players[i].posX, from.posY - players[i].posY)) < best && players[i].posX < from.posX) {
							best = dist;
							match.passTarget = players[i];
						}
					} else if (from.velY < 0) {
						int dist;
						if ((dist = MatchConstants.approximateDistance(from.posX - players[i].posX, from.posY - players[i].posY)) < best && players[i].posY < from.posY && players[i].posX < from.posX) {
							best = dist;
							match.passTarget = players[i];
						}
					} else {
						int dist;
						if ((dist = MatchConstants.approximateDistance(from.posX - players[i].posX, from.posY - players[i].posY)) < best && players[i].posY > from.posY && players[i].posX < from.posX) {
							best = dist;
							match.passTarget = players[i];
						}
					}
				} else if (from.velY == 0) {
					int dist;
					if ((dist = MatchConstants.approximateDistance(from.posX - players[i].posX, from.posY - players[i].posY)) < best && players[i].posX > from.posX) {
						best = dist;
						match.passTarget = players[i];
					}
				} else if (from.velY < 0) {
					int dist;
					if ((dist = MatchConstants.approximateDistance(from.posX - players[i].posX, from.posY - players[i].posY)) < best && players[i].posY < from.posY && players[i].posX > from.posX) {
						best = dist;
						match.passTarget = players[i];
					}
				} else {
					int dist;
					if ((dist = MatchConstants.approximateDistance(from.posX - players[i].posX, from.posY - players[i].posY)) < best && players[i].posY > from.posY && players[i].posX > from.posX) {
						best = dist;
						match.passTarget = players[i];
					}
				}
			}
		}

		if (best > match.config.shotRange << 6) {
			match.passTarget = null;
		}
		// Without a target the ball is shot with aimShot(6); on a throw-in the holder is first
		// turned vertical, toward smaller y when posY is past row 95 (6080), else toward larger y.
		if (match.passTarget == null) {
			if (match.eventType != match.config.eventThrowIn) {
				match.aimShot(6);
			} else {
				match.ballHolder.velX = 0;
				match.ballHolder.velY = from.posY > 6080 ? -1 : 1;
				match.aimShot(6);
			}
		}
		// The ball moves in either case; cpu_kick_ball records whether a pass target was found,
		// the camera follows the ball and no athlete stays selected.
		match.ball_in_move = true;
		match.cpu_kick_ball = match.passTarget != null;
		match.cameraSprite = match.ball;
		match.selectAthlete((Steerer) null);
	}
}
