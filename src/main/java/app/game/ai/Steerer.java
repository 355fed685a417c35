/*
 * Moves one match player each tick and decides where it steers. update adds the fixed-point
 * velocity to the position, clamps it to the pitch and, every period frames, picks a destination
 * for a player that is neither user-controlled nor boosting. That choice depends on its role, its
 * chase or return state, its team's phase and the shared target. Velocity is then rebuilt toward
 * that destination, the player snaps onto it when close, and an animation route is chosen from the
 * movement. accelerate starts and ends a temporary speed boost, and tryEngage takes or kicks the
 * target; init must run first because it binds match.
 */
package app.game.ai;

import app.game.GameAssets;

public class Steerer {

    /**
     * Compared against config goalkeeperType, defenderType and midfielderType to pick the decision
     * branch; any other value gets no destination logic.
     */
    int role;
    /**
     * Holds config modeChase or modeReturn for outfield roles; set through setState so that period
     * and dirPair are reset with it.
     */
    int state;
    int reserved;

    // positions and velocities are fixed point with 6 fractional bits
    int posX;
    int posY;
    int velX = 0;
    int velY = 0;
    int prevX;
    int prevY;
    /**
     * destX/destY is where the player steers and startX/startY the position at the last decision;
     * velocity is rebuilt from dest minus start, not from the current position, so the heading
     * stays fixed between decisions.
     */
    int destX = 0;
    int startX = 0;
    int destY = 0;
    int startY = 0;
    /**
     * Index into the current route's frame array; setRoute resets it to 0 and advanceStep wraps
     * it.
     */
    int stepIndex;
    /**
     * Frame interval between decisions and route changes; update takes presenterFrame modulo it,
     * so it must be nonzero. setState restores it from basePeriod.
     */
    int period;
    int basePeriod;
    /**
     * 0 means no boost is active; accelerate(true) sets it to 1 and accelerate(false) clears it.
     */
    int boostTimer = 0;
    /**
     * Meaning depends on role: for keepers [0] is a home X, [1] an X limit and [2]..[3] a Y band;
     * for defenders [0] an X limit, [1] a Y split and [2] a ±1 side selector; for midfielders
     * [0]..[1] an X band, [2] a Y split and [3] a ±1 side selector.
     */
    int[] thresholds = new int[4];
    /**
     * Reset to {-1,-1} whenever the state switches to modeReturn.
     */
    int[] dirPair = {-1,-1};
    /**
     * -1 means no route: advanceStep then does nothing, and nextDirection must not be called.
     */
    public int routeIndex = -1;
    boolean blocked = false;
    /**
     * Team of this player; its phase, side and its defenders, midfielders and forwards values
     * steer decisions and random chances.
     */
    Formation unit;
    /**
     * Shared match state read and written by every player: config, target, ball holder, controlled
     * player and the marker arrow.
     */
    CupScreen match;

    /**
     * Must run before update, setState or tryEngage, since they all dereference match; period and
     * basePeriod start equal.
     */
    public void init(int role, int period, int x, int y, CupScreen w) {
        this.role = role;
        this.basePeriod = period;
        this.period = period;
        this.match = w;
        this.setPosition(x, y);
    }

    public void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
    }

    /**
     * Only modeChase and modeReturn reset period to basePeriod, and modeReturn also clears
     * dirPair; any other value is stored with no side effects. Decisions call this again with the
     * same state, so the resets run again each time.
     */
    public void setState(int state) {
        this.state = state;
        if (state == this.match.config.modeChase) {
            this.period = this.basePeriod;
        } else if (state == this.match.config.modeReturn) {
            this.period = this.basePeriod;
            this.dirPair[1] = -1;
            this.dirPair[0] = -1;
        }
    }

    /**
     * Re-setting the active route is a no-op, so the animation keeps advancing instead of
     * restarting at each decision; a new route starts at step 0.
     */
    public void setRoute(int route) {
        if (this.routeIndex == route) {
            return;
        }
        this.stepIndex = 0;
        this.routeIndex = route;
    }

    /**
     * Wraps once stepIndex reaches the route's frame count, e.g. with 4 frames the steps run
     * 0,1,2,3,0.
     */
    public void advanceStep() {
        if (this.routeIndex == -1) {
            return;
        }

        ++this.stepIndex;
        if (this.stepIndex == this.match.config.playerSpriteFrames[this.routeIndex].length) {
            this.stepIndex = 0;
        }

    }

    /**
     * routeIndex must not be -1 here, or the array index is negative and throws.
     */
    public int nextDirection() {
        return this.match.config.playerSpriteFrames[this.routeIndex][this.stepIndex];
    }

    /**
     * Scales velocity by 3/2 on boost and by 2/3 on release with integer truncation, so values
     * drift, e.g. 85 becomes 127, then 84. The route moves 8 entries along playerSpriteFrames, so
     * each route needs a boosted twin 8 further on. A stationary player or a goalkeeper is left
     * untouched, timer included.
     */
    public void accelerate(boolean boost) {
        if (this.velX == 0 && this.velY == 0) {
            return;
        }
        if (this.role == this.match.config.goalkeeperType) {
            return;
        }
        if (boost) {
            this.boostTimer = 1;
            this.velX = this.velX * 3 / 2;
            this.velY = this.velY * 3 / 2;
            this.setRoute(this.routeIndex + 8);
        } else {
            this.boostTimer = 0;
            this.velX = this.velX * 2 / 3;
            this.velY = this.velY * 2 / 3;
            this.setRoute(this.routeIndex - 8);
        }

    }

    /**
     * Runs once per frame in this order: move, clamp, time the boost, decide, steer, choose a
     * route, then try to reach the target. prevX/prevY keep the pre-move position for the route
     * choice.
     */
    public void update() {
        int emitImpact = 0;
        int goalX = 0;
        this.prevX = this.posX;
        this.prevY = this.posY;
        this.posX += this.velX;
        this.posY += this.velY;
        // In a shootout, outfield players only drift by their velocity; clamping, decisions and
        // engagement are skipped while interaction is unlocked.
        if (this.match.shootout && this.role != this.match.config.goalkeeperType && !this.match.isInteractionLocked) {
            return;
        }

        if (!this.match.isInteractionLocked) {
            // Pitch edges are in whole units, so they are shifted left by 6 to compare with
            // fixed-point positions.
            this.posX = Math.min(this.match.config.pitchRight << 6, Math.max(this.match.config.leftPitchEdge << 6, this.posX));
            this.posY = Math.min(this.match.config.pitchBottom << 6, Math.max(this.match.config.topPitchEdge << 6, this.posY));

        }

        // boostTimer counts ticks from 1, and the boost is undone once it passes boostTicks.
        if (this.boostTimer > 0) {
            ++this.boostTimer;
            // With boostTicks 3, the timer goes 1, 2, 3, 4 and the boost is undone on the third
            // update after it began.
            if (this.boostTimer > this.match.config.boostTicks) {
                this.accelerate(false);
            }
        }

        int steerSpeed;
        if (!this.match.isInteractionLocked) {
            if (this == this.match.controlled) {
                // Places the arrow 4 units left of and 16 units above the controlled player,
                // converting the position to whole units with >>6.
                this.match.arrow.setPosition((this.posX >> 6) - 4, (this.posY >> 6) - 16);
            }

            this.match.arrow.setVisible(true);
            // Steering speed in fixed point, 2 whole units per tick; while interaction is locked
            // it is 384, or 6 units.
            steerSpeed = 128;
            // Only AI players that are not boosting make decisions, and never during a shootout.
            if (this.match.controlled != this && this.boostTimer == 0 && !this.match.shootout) {
                int use = this.unit.phase;
                if (this.match.presenterFrame % this.period == 0) {
                    // Setting dest and start to the current position means a branch that sets no
                    // destination leaves a zero steering vector, so the player stops.
                    this.destX = this.startX = this.posX;
                    this.destY = this.startY = this.posY;
                    int dir;
                    if (this.role == this.match.config.goalkeeperType) {
                        // dir is +1 for the home side and -1 otherwise; multiplying both sides by
                        // dir flips a comparison, so x*dir < t*dir means x < t at home and x > t
                        // away.
                        dir = this.unit.side == this.match.config.teamHome ? 1 : -1;
                        // The keeper reacts only in the defend phase when the target is past
                        // thresholds[1] toward its side and inside the Y band (thresholds[2],
                        // thresholds[3]).
                        if (use == this.match.config.roleDefend && this.match.target.x * dir < this.thresholds[1] * dir && this.match.target.y > this.thresholds[2] && this.match.target.y < this.thresholds[3]) {
                            if(this.match.ball_in_move) {
                                // A moving ball sends the keeper to 5 units inside its own pitch
                                // edge; a still ball sends it to the ball's X.
                                this.destX = (this.unit.side == this.match.config.teamHome ? this.match.config.leftPitchEdge + 5 : this.match.config.pitchRight - 5) << 6;
                            } else {
                                this.destX = this.match.target.x;
                            }
                            // Y is clamped between goalTop and goalBottom, then led by twice the
                            // holder's velocity.
                            this.destY = Math.min(Math.max(this.match.config.goalTop << 6, this.match.target.y), this.match.config.goalBottom << 6);
                            if (this.match.ballHolder != null) {
                                this.destX += this.match.ballHolder.velX * 2;
                                this.destY += this.match.ballHolder.velY * 2;
                            }

                            // Eager engagement is skipped only when the pass goes to a player of
                            // the keeper's own formation.
                            if (this.match.passTarget != null) {
                                if (this.match.passTarget.unit.formation != this.unit.formation) {
                                    this.tryEngage(true);
                                }
                            } else {
                                this.tryEngage(true);
                            }
                        } else if (this == this.match.ballHolder) {
                            this.velX = dir;
                            this.velY = 0;
                            this.unit.choosePassTarget(this);
                        } else {
                            // Otherwise the keeper goes back to the X in thresholds[0], with Y
                            // clamped between two fixed fixed-point values.
                            this.destX = this.thresholds[0];
                            this.destY = Math.min(Math.max(6208, this.match.target.y), 7168);
                        }
                    } else if (this.role == this.match.config.defenderType) {
                        dir = this.unit.side == this.match.config.teamHome ? 1 : -1;
                        if (this.state == this.match.config.modeChase) {
                            // && binds tighter than ||, so this runs when the ball moves from a
                            // non-CPU kick, or when nobody holds it.
                            if (this.match.ball_in_move && !this.match.cpu_kick_ball || this.match.ballHolder == null) {
                                if (this.match.target.x * dir < this.thresholds[0] * dir) {
                                    this.destX = this.match.target.x;
                                    // Y follows the target only on this player's side of the
                                    // split: thresholds[2] == 1 covers Y below thresholds[1], and
                                    // -1 covers Y at or above it; otherwise destY stays at the
                                    // current Y.
                                    if (this.match.target.y < this.thresholds[1] && this.thresholds[2] == 1 || this.match.target.y >= this.thresholds[1] && this.thresholds[2] == -1) {
                                        this.destY = this.match.target.y;
                                    }
                                } else {
                                    this.setState(this.match.config.modeReturn);
                                }
                            } else if (use == this.match.config.roleDefend) {
                                // Only the team that is not attacking presses, leading the target
                                // by twice the holder's velocity.
                                if (this.unit != this.match.teams[this.match.attackSide]) {
                                    if (this.match.target.x * dir < this.thresholds[0] * dir) {
                                        this.destX = this.match.target.x;
                                        if (this.match.ballHolder != null) {
                                            this.destX += 2 * this.match.ballHolder.velX;
                                        }

                                        if (this.match.target.y < this.thresholds[1] && this.thresholds[2] == 1 || this.match.target.y >= this.thresholds[1] && this.thresholds[2] == -1) {
                                            this.destY = this.match.target.y;
                                            if (this.match.ballHolder != null) {
                                                this.destY += 2 * this.match.ballHolder.velY;
                                            }
                                        }
                                    } else {
                                        this.setState(this.match.config.modeReturn);
                                    }
                                }
                            } else if (use == this.match.config.roleAttack) {
                                if (this == this.match.ballHolder) {
                                    if (this.match.target.x * dir < this.thresholds[0] * dir) {
                                        // A draw below 2 picks a new Y: thresholds[1] plus
                                        // thresholds[2] times a random offset up to half the pitch
                                        // height in fixed point.
                                        if (GameAssets.nextRandom(10) < 2) {
                                            this.destY = this.thresholds[1] + this.thresholds[2] * GameAssets.nextRandom((this.match.config.pitchBottom - this.match.config.topPitchEdge) / 2 << 6);
                                        }

                                        // Past 7/10 of the X limit, a draw below 5 also passes;
                                        // with thresholds[0] 10000 and dir 1, that starts at
                                        // target X 7001.
                                        if (this.match.target.x * dir > this.thresholds[0] * dir * 7 / 10 && GameAssets.nextRandom(10) < 5) {
                                            this.unit.choosePassTarget(this);
                                        }


                                        // X becomes the limit plus up to 10 whole units further
                                        // along dir.
                                        this.destX = this.thresholds[0] + dir * GameAssets.nextRandom(10 << 6);

                                    } else {
                                        // At the limit the holder passes and falls back.
                                        this.unit.choosePassTarget(this);
                                        this.setState(this.match.config.modeReturn);
                                    }
                                } else if (this.match.target.x * dir < this.thresholds[0] * dir) {
                                    // The animation step throttles re-targeting to one step in
                                    // three.
                                    if (stepIndex % 3 == 0) {
                                        this.destY = this.thresholds[1] + this.thresholds[2] * GameAssets.nextRandom((this.match.config.pitchBottom - this.match.config.topPitchEdge) / 2 << 6);
                                        this.destX = this.match.target.x + dir * GameAssets.nextRandom(10 << 6);
                                    }

                                    this.setState(this.match.config.modeChase);
                                } else {
                                    this.setState(this.match.config.modeReturn);
                                }
                            }
                        } else if (this.state == this.match.config.modeReturn) {
                            // A draw below 4 picks a fallback spot. X lies between 10 units inside
                            // the own edge and the X limit, computed in whole units and then
                            // shifted into fixed point. Y is offset from the split on the
                            // thresholds[2] side.
                            if (GameAssets.nextRandom(10) < 4) {
                                if (dir == 1) {
                                    this.destX = this.match.config.leftPitchEdge + 10 + GameAssets.nextRandom((this.thresholds[0] >> 6) - this.match.config.leftPitchEdge);
                                } else {
                                    this.destX = this.match.config.pitchRight - 10 - GameAssets.nextRandom(this.match.config.pitchRight - (this.thresholds[0] >> 6));
                                }
                                this.destX <<= 6;

                                this.destY = this.thresholds[1] - (this.thresholds[2] * GameAssets.nextRandom((this.match.config.pitchBottom - this.match.config.topPitchEdge) / 2) << 6);
                            }

                            // Chasing resumes once the target comes back inside the X limit.
                            if (this.match.target.x * dir < this.thresholds[0] * dir) {
                                this.setState(this.match.config.modeChase);
                            }
                        }
                    } else if (this.role == this.match.config.midfielderType) {
                        // Midfielders use the opposite sign: +1 for the away side.
                        dir = this.unit.side == this.match.config.teamAway ? 1 : -1;
                        if (this.state == this.match.config.modeChase) {
                            if (this.match.ball_in_move && !this.match.cpu_kick_ball || this.match.ballHolder == null) {
                                // Chases only while the dir-scaled target X lies in the band
                                // (thresholds[0], thresholds[1]].
                                if (this.match.target.x * dir > this.thresholds[0] * dir && this.match.target.x * dir <= this.thresholds[1] * dir) {
                                    this.destX = this.match.target.x;
                                    // Here thresholds[3] == -1 covers Y below the split in
                                    // thresholds[2], and 1 covers Y at or above it.
                                    if (this.match.target.y < this.thresholds[2] && this.thresholds[3] == -1 || this.match.target.y >= this.thresholds[2] && this.thresholds[3] == 1) {
                                        this.destY = this.match.target.y;
                                    }
                                    this.setState(this.match.config.modeChase);
                                } else {
                                    this.setState(this.match.config.modeReturn);
                                }
                            } else if (use == this.match.config.roleDefend) {
                                if (this.match.target.x * dir > this.thresholds[0] * dir && this.match.target.x * dir <= this.thresholds[1] * dir) {
                                    this.destX = this.match.target.x;
                                    if (this.match.ballHolder != null) {
                                        this.destX += 2 * this.match.ballHolder.velX;
                                    }

                                    if (this.match.target.y < this.thresholds[2] && this.thresholds[3] == -1 || this.match.target.y >= this.thresholds[2] && this.thresholds[3] == 1) {
                                        this.destY = this.match.target.y;
                                        if (this.match.ballHolder != null) {
                                            this.destY += 2 * this.match.ballHolder.velY;
                                        }
                                    }
                                    this.setState(this.match.config.modeChase);
                                } else {
                                    this.setState(this.match.config.modeReturn);
                                }
                            } else if (use == this.match.config.roleAttack) {
                                if (this == this.match.ballHolder) {
                                    // The holder heads for leftPitchEdge when dir is 1 and for
                                    // pitchRight otherwise.
                                    if (dir == 1) {
                                        this.destX = this.match.config.leftPitchEdge << 6;
                                    } else {
                                        this.destX = this.match.config.pitchRight << 6;
                                    }
                                    // A draw below defenders picks a Y near the goal; + binds
                                    // tighter than <<, so top plus the random offset is shifted as
                                    // one whole-unit value.
                                    if(GameAssets.nextRandom(10) < this.unit.defenders) {
                                        int top = this.match.config.goalTop - 26 + this.unit.defenders * 2;
                                        this.destY = top + GameAssets.nextRandom(2 * (95 - top)) << 6;
                                    }

                                    // Passes on a draw below 3 out of 20, only on every third
                                    // animation step and when lastTouched is further along dir
                                    // than this player.
                                    if(this.match.lastTouched != null && this.match.lastTouched.posX * dir > this.posX * dir
                                            && stepIndex % 3 == 0 && GameAssets.nextRandom(20) < 3) {
                                        this.unit.choosePassTarget(this);
                                    }
                                    // The distance to the destination decides the shot: beyond
                                    // fieldWidth and below fieldLength it shoots on a draw below
                                    // 5, and at fieldWidth or closer it always shoots. The aimShot
                                    // argument is 6 when a draw of nextRandom(12) exceeds
                                    // defenders, else 8.
                                    int distance = MatchConstants.approximateDistance(this.posX - this.destX, this.posY - this.destY);

                                    if(distance > this.match.config.fieldWidth && distance < this.match.config.fieldLength && GameAssets.nextRandom(10) < 5) {
                                        this.match.aimShot((GameAssets.nextRandom(12) > this.unit.defenders ? 6 : 8));
                                    } else if(distance <= this.match.config.fieldWidth) {
                                        this.match.aimShot((GameAssets.nextRandom(12) > this.unit.defenders ? 6 : 8));
                                    }

                                } else {
                                    // A non-holder records itself as lastTouched, which the
                                    // holder's pass check above compares against.
                                    this.match.lastTouched = this;
                                    if (this.match.target.x * dir > this.thresholds[0] * dir) {
                                        this.destX = this.thresholds[1];
                                        if (GameAssets.nextRandom(10) < 3) {
                                            // On a draw below 3, Y moves a full half-pitch height
                                            // from thresholds[2] in the thresholds[3] direction.
                                            this.destY = this.thresholds[2] + this.thresholds[3] * ((this.match.config.pitchBottom - this.match.config.topPitchEdge) / 2 << 6);
                                        }
                                    } else {
                                        this.setState(this.match.config.modeReturn);
                                    }

                                    if (this.match.ballHolder == null) {
                                        this.setState(this.match.config.modeReturn);
                                    }
                                }
                            }
                        } else if (this.state == this.match.config.modeReturn) {

                            // Works like the defender fallback, but is bounded by thresholds[1]
                            // and offset from thresholds[2] in the thresholds[3] direction.
                            if (GameAssets.nextRandom(10) < 4) {
                                if (dir == 1) {
                                    this.destX = this.match.config.leftPitchEdge + 10 + GameAssets.nextRandom((this.thresholds[1] >> 6) - this.match.config.leftPitchEdge);
                                } else {
                                    this.destX = this.match.config.pitchRight - 10 - GameAssets.nextRandom(this.match.config.pitchRight - (this.thresholds[1] >> 6));
                                }
                                this.destX <<= 6;

                                this.destY = this.thresholds[2] + (this.thresholds[3] * GameAssets.nextRandom((this.match.config.pitchBottom - this.match.config.topPitchEdge) / 2) << 6);
                            }

                            if (this.match.target.x * dir > this.thresholds[0] * dir && this.match.target.x * dir <= this.thresholds[1] * dir) {
                                this.setState(this.match.config.modeChase);
                            }
                        }
                    }
                }
            }
        } else {
            // Locked mode steers three times faster and hides the arrow.
            steerSpeed = 384;
            this.match.arrow.setVisible(false);
        }

        // A boosted player keeps its boosted velocity, with no re-steering, snapping or route
        // change until the boost ends.
        if (this.boostTimer == 0) {
            if (this.match.controlled != this) {
                // The steering vector is normalized to steerSpeed as d * steerSpeed / length; with
                // dest minus start at (640, 0) and a length of 640, velX becomes 128, or two whole
                // units per tick.
                this.velX = this.destX - this.startX;
                this.velY = this.destY - this.startY;
                int length = MatchConstants.approximateDistance(this.velX, this.velY);
                if (length != 0) {
                    // A draw of nextRandom(11) above forwards cuts speed to 9/10, e.g. 128 becomes
                    // 115.
                    if (GameAssets.nextRandom(11) > this.unit.forwards) {
                        steerSpeed = steerSpeed * 9 / 10;
                    }
                    this.velX = this.velX * steerSpeed / length;
                    this.velY = this.velY * steerSpeed / length;
                } else {
                    this.velY = 0;
                    this.velX = 0;
                }

                // A ball carrier moves at 8/10 speed. Keepers are sped up by integer factors, e.g.
                // midfielders 4 gives 1 + 4/4 = 2 on X and 1 + 4/5 = 1 on Y.
                if (this == this.match.ballHolder && this != this.match.controlled) {
                    this.velX = this.velX * 8 / 10;
                    this.velY = this.velY * 8 / 10;
                } else if (this.role == this.match.config.goalkeeperType) {
                    this.velX *= 1 + this.unit.midfielders / 4;
                    this.velY *= 1 + this.unit.midfielders / 5;
                }
            }

            int step = MatchConstants.approximateDistance(this.velX, this.velY);
            // snap onto the destination once the next step would reach it
            if (step >= MatchConstants.approximateDistance(this.destX - this.posX, this.destY - this.posY) && (this.velX != 0 || this.velY != 0) && this != this.match.controlled && this.boostTimer == 0) {
                // Moving start along with pos makes dest minus start zero, so the player stays put
                // until the next decision instead of stepping past the spot.
                this.startX = this.destX;
                this.posX = this.destX;
                this.startY = this.destY;
                this.posY = this.destY;
                this.velY = 0;
                this.velX = 0;
            }

            // On the same period cadence, the route is chosen from the signs of this tick's
            // movement: the eight directions map to config states, and no movement maps to
            // stateInjured.
            if (this.match.presenterFrame % this.period == 0) {
                int route = this.match.config.stateInjured;
                int deltaX = this.posX - this.prevX;
                int deltaY = this.posY - this.prevY;
                if (deltaX == 0) {
                    if (deltaY > 0) {
                        route = this.match.config.stateSliding;
                    } else if (deltaY < 0) {
                        route = this.match.config.stateWalking;
                    }
                } else if (deltaX < 0) {
                    if (deltaY == 0) {
                        route = this.match.config.stateIdle;
                    } else if (deltaY < 0) {
                        route = this.match.config.stateTurning;
                    } else {
                        route = this.match.config.stateFalling;
                    }
                } else if (deltaY == 0) {
                    route = this.match.config.stateKicking;
                } else if (deltaY < 0) {
                    route = this.match.config.stateJumping;
                } else {
                    route = this.match.config.stateHeader;
                }

                // A chasing player that did not move keeps its current route, unless interaction
                // is locked.
                if (this.state != this.match.config.modeChase || route != this.match.config.stateInjured || this.match.isInteractionLocked) {
                    this.setRoute(route);
                }
            }
        }

        if (!this.match.isInteractionLocked) {
            // && binds tighter than ||. Engagement is tried when the ball is slow (each component
            // under tileSize), moving from a non-CPU kick and not held by this player. It is also
            // tried whenever this player is boosting or a shootout runs. Keepers engage eagerly,
            // and only when user-controlled.
            if (Math.abs(this.match.target.dx) < this.match.config.tileSize && Math.abs(this.match.target.dy) < this.match.config.tileSize && this.match.ball_in_move
                    && !this.match.cpu_kick_ball && this != this.match.ballHolder || this.boostTimer > 0 || this.match.shootout) {
                if (this.role == this.match.config.goalkeeperType) {
                    if (this.match.controlled == this) {
                        this.tryEngage(true);
                    }
                } else {
                    this.tryEngage(false);
                }
            }

            // Non-attacking players may boost toward an opposing holder. The gate passes on a draw
            // under midfielders out of 20 or when standing still. It then needs the target within
            // 640 fixed-point units, 10 whole units, and a draw under forwards out of 10.
            if (this.match.ballHolder != null && this.unit != this.match.teams[this.match.attackSide] && this.boostTimer == 0 && !this.match.shootout && (GameAssets.nextRandom(20) < this.unit.midfielders || this.velX == 0 && this.velY == 0)) {
                if (MatchConstants.approximateDistance(this.posX - this.match.target.x, this.posY - this.match.target.y) < 640 && this.match.ballHolder.unit != this.unit && GameAssets.nextRandom(10) < this.unit.forwards) {
                    // accelerate ignores a zero velocity, so a standing player first gets (1, 1);
                    // 1 * 3 / 2 truncates back to 1.
                    if (this.velX == 0 && this.velY == 0) {
                        this.velY = 1;
                        this.velX = 1;
                    }

                    this.accelerate(true);
                }
            }
        }

    }

    /**
     * Compares the distance to the target with tackleReach. An eager attempt rolls nextRandom(9)
     * against midfielders: a pass widens the reach, e.g. midfielders 5 gives 5/4 + 1 = 2 times,
     * and a failure sets reach to 0, so nothing happens.
     */
    public void tryEngage(boolean eager) {
        int distance = MatchConstants.approximateDistance(this.posX - this.match.target.x, this.posY - this.match.target.y);
        int reach = this.match.config.tackleReach;
        if (eager) {
            if (GameAssets.nextRandom(9) < this.unit.midfielders) {
                reach *= this.unit.midfielders / 4 + 1;
            } else {
                reach = 0;
            }
        }

        // In reach, an unboosted player becomes the selected athlete and stops the ball; on the
        // attacking team it is also passed to setTarget.
        if (distance < reach) {
            if (this.boostTimer == 0) {
                if (!this.match.shootout) {
                    this.match.selectAthlete(this);
                    if (this.unit == this.match.teams[this.match.attackSide]) {
                        this.match.setTarget(this);
                    }

                    this.match.ball_in_move = false;
                }
            } else {
                // A boosted player kicks instead: the target takes twice its velocity and its
                // formation, the selection is cleared and the camera follows the ball.
                this.match.target.dx = this.velX * 2;
                this.match.target.dy = this.velY * 2;
                this.match.target.owner = this.unit;
                this.match.ball_in_move = true;
                this.match.selectAthlete((Steerer)null);
                this.match.cameraSprite = this.match.ball;
                this.match.kickStart = -1L;
            }
        }

    }
}
