/*
 * Simulates one game object whose condition lives in the 94-slot state array, alongside flags and
 * accelerations that every method reads and writes. update and updateStates pick speeds,
 * accelerations and action changes from the action in state[1]; updateStates also branches on the
 * type in state[0] and ends with its own moveVertically call. moveStep and moveVertically add the
 * accelerations and move by state[12] and state[13]. resolveTileCollision and touchesTile sweep
 * the LevelData2 tile grid between the position before the move (state[92]/[93]) and the current
 * one, pushing the actor back and clearing speeds on a hit. collidesWithPlayer, checkHeadOn,
 * resolveSideCollision and hitsBox test against another actor's hit boxes or a plain rectangle, so
 * setTileData has to supply hitBoxes before they are used.
 */
import java.util.Random;

public final class Actor {

    /**
     * Keeps references to the map, game and random rather than copies; the same Random is later
     * passed to the EnemyAi in createDirector. lastSide starts at 2, which matches neither facing,
     * so the flip in actions 12 and 13 stays off until checkHeadOn records a real side. spawnX and
     * spawnY stay 0 here, and resetState copies whatever they hold into the position.
     */
    public Actor(LevelData2 mapRef, Game gameRef, Random rngRef) {
        baseHealth = 40;
        jumpSpeed = 6;
        levelCleared = false;
        active = true;
        maxWait = 8;
        state = new int[94];
        paused = false;
        turning = false;
        attackTimer = 0;
        invincible = false;
        controlLocked = false;
        stunned = false;
        airborne = false;
        skidCounter = 0;
        slipping = false;
        sliding = false;
        stunFrames = 0;
        stunLength = 0;
        verticalAccel = 0;
        horizontalAccel = 0;
        moveSpeed = 0;
        gravity = 0;
        lastSide = 2;
        map = mapRef;
        game = gameRef;
        random = rngRef;
    }

    /**
     * nextInt() % (max - min) lies strictly between -(max - min) and max - min, and Math.abs folds
     * it into 0 to max - min - 1, so max itself is never returned. With min 3 and max 7 the
     * remainder is -3 to 3, the absolute value 0 to 3, and the result 3 to 6. Equal min and max
     * divide by zero and throw ArithmeticException.
     */
    public final int randomInRange(int min, int max) {
        return Math.abs(random.nextInt() % (max - min)) + min;
    }

    /**
     * The arrays are stored as given, so later changes made through the caller's references show
     * up here. hitBoxes must be set before any hit-box test, because those tests index it by the
     * frame in state[17].
     */
    public final void setTileData(int[][] tileIdData, int[][][] sensorData, int[][] flagData, int[] heightData, int[][][] hitBoxData, int[] boundsData) {
        tileIds = tileIdData;
        sensorBoxes = sensorData;
        tileFlags = flagData;
        tileHeights = heightData;
        hitBoxes = hitBoxData;
        stageBounds = boundsData;
    }

    /**
     * updateStates uses director for type 4 in action 9 (units[0][0]) and type 5 in action 18
     * (randomInt), so those types need this call first or director is null there.
     */
    public final void createDirector(Actor actors[][], DataLoader dataloader) {
        director = new EnemyAi(this, actors, dataloader, random);
    }

    /**
     * moveHorizontal and moveStep move only for 0 and 1; the hit-box tests multiply by this value
     * as a mirror factor, so other values shift the boxes instead of flipping them.
     */
    public final void setFacing(int direction) {
        state[2] = direction;
    }

    /**
     * Puts the actor back at spawn facing right. The previous position is set as well, so the next
     * tile sweep starts there. With keepStats false, it also restores health to baseHealth + 20 *
     * state[83] and starts state[19] at 20.
     */
    public final void resetState(boolean keepStats) {
        state[1] = 0;
        airborne = false;
        state[2] = 1;
        state[8] = spawnX;
        state[9] = spawnY;
        state[92] = spawnX;
        state[93] = spawnY;
        // Clearing state[21] stops update's repeating 10-point drain, which runs only while
        // state[21] is 1.
        state[21] = 0;
        verticalAccel = 0;
        horizontalAccel = 0;
        if(!keepStats) {
            // update lowers state[19] by one per call and the drain waits for 0, so after a full
            // reset the first drain can come no earlier than the 20th call.
            state[19] = 20;
            state[3] = baseHealth + state[83] * 20;
        }
    }

    /**
     * Per-call step driven only by the action in state[1]; state[0] is not read here. It handles
     * death, the health cap, the timed drain, the stun branch and per-action speeds, then either
     * moves an airborne actor by moveSpeed and gravity or runs the grounded skid countdown. It
     * does not call moveStep or moveVertically.
     */
    public final void update() {
        // Fires once when health is gone outside action 14 with state[21] at 0: the action becomes
        // 14, horizontal motion stops and the actor returns to the position before its last move.
        // Later calls skip it because the action is already 14.
        if(state[3] <= 0 && state[1] != 14 && state[21] == 0) {
            state[1] = 14;
            state[16] = 0;
            state[12] = 0;
            state[8] = state[92];
            state[9] = state[93];
            // A fall already under way keeps its speed; zero or upward speed becomes 6, so the
            // actor starts dropping.
            if(state[13] <= 0)
                state[13] = 6;
            horizontalAccel = 0;
        }
        // Health is capped at baseHealth + 20 per state[83]: with 40 and state[83] 2 the cap is
        // 80. resetState restores the same sum.
        if(state[3] > baseHealth + state[83] * 20)
            state[3] = baseHealth + state[83] * 20;
        // Counts down on every call, paused or not; the drain below waits until it reaches 0.
        if(state[19] > 0)
            state[19]--;
        // paused skips the action logic but not the airborne movement further down.
        if(!paused) {
            // With state[21] at 1, health drops by 10 and state[19] restarts at 25, so with the
            // countdown above the next drop comes 25 calls later; from 40, four drops reach 0.
            if(state[21] == 1 && state[19] == 0) {
                state[3] -= 10;
                state[19] = 25;
                horizontalAccel = 0;
                verticalAccel = 0;
                state[12] = 0;
                state[13] = 0;
            }
            // && binds tighter than ||, so this reads (action is neither 22 nor 24) or not
            // stunned; the else branch runs only for a stunned actor in action 22 or 24.
            if(state[1] != 22 && state[1] != 24 || !stunned) {
                // Action 21 gives way to action 4 once state[16] reaches 2.
                if(state[1] == 21 && state[16] >= 2)
                    state[1] = 4;
                else
                if(state[1] == 6) {
                    horizontalAccel = 0;
                    verticalAccel = 0;
                    state[12] = 0;
                    state[13] = 0;
                    controlLocked = false;
                    state[1] = 0;
                } else
                if(state[1] == 12) {
                    // Action 12 pushes the actor 3 against its facing, because moveStep adds the
                    // negative speed in the facing direction, and removes any upward speed while
                    // keeping a fall.
                    horizontalAccel = 0;
                    state[12] = -3;
                    if(state[13] < 0)
                        state[13] = 0;
                } else
                if(state[13] > 0 && state[1] == 4) {
                    // Action 4 becomes action 5 as soon as the vertical speed points down, and
                    // state[26] records the y at which that happened.
                    state[1] = 5;
                    state[26] = state[9];
                } else
                if(state[1] >= 7 && state[1] <= 11) {
                    // Actions 7 to 11 lose horizontal motion here but keep their vertical speed.
                    horizontalAccel = 0;
                    state[12] = 0;
                } else
                if(state[1] == 0) {
                    // Action 0 is the resting action: every speed and acceleration is zeroed and
                    // controls unlock.
                    controlLocked = false;
                    horizontalAccel = 0;
                    verticalAccel = 0;
                    state[12] = 0;
                    state[13] = 0;
                } else
                if(state[1] == 5 && !airborne) {
                    // verticalAccel is added to state[13] on each vertical step, so action 5 with
                    // airborne false gains 5 downward speed per call.
                    controlLocked = true;
                    verticalAccel = 5;
                } else
                if(state[1] == 31) {
                    // Action 31 locks controls and builds speed through both accelerations.
                    // Clearing airborne also sends this call into the grounded branch below. Once
                    // state[15] passes 3, forward speed and its acceleration are dropped while the
                    // vertical pull stays.
                    controlLocked = true;
                    horizontalAccel = 2;
                    verticalAccel = 3;
                    airborne = false;
                    if(state[15] > 3) {
                        state[12] = 0;
                        horizontalAccel = 0;
                    }
                } else
                if(state[1] == 30) {
                    // Actions 30 and 20 only fix the forward speed at 12 and 14; the accelerations
                    // are left as they are.
                    state[12] = 12;
                } else
                if(state[1] == 20) {
                    state[12] = 14;
                } else
                if(state[1] == 34)
                    state[12] = 0;
            } else {
                // Reached only for a stunned actor in action 22 or 24: both accelerations are
                // dropped and updateStun counts the stun toward its end.
                verticalAccel = 0;
                horizontalAccel = 0;
                updateStun();
            }
            // With controls free, verticalAccel is zeroed and turning cleared, so a vertical
            // acceleration survives only while controlLocked is true, as actions 5 and 31 set it
            // above. Action 18 also loses its horizontal motion here.
            if(!controlLocked) {
                turning = false;
                if(state[1] == 18) {
                    state[12] = 0;
                    horizontalAccel = 0;
                }
                verticalAccel = 0;
            }
        }
        // Airborne motion ignores state[12] and state[13]: x moves by moveSpeed in the facing
        // direction and y grows by gravity, a fixed amount per call rather than an accelerating
        // speed. skidCounter climbs to at most 10 while in the air.
        if(airborne) {
            if(skidCounter < 10)
                skidCounter++;
            moveHorizontal();
            applyGravity();
        } else {
            // On the ground the skid countdown continues only while skidCounter is between 1 and 6
            // and lastInput is 57 or 65; otherwise both reset. Landing with skidCounter 3 counts
            // 4, 5, 6 and 7 on later calls, then resets once it is 7 or more.
            if(skidCounter == 0 || skidCounter >= 7 || lastInput != 57 && lastInput != 65) {
                skidCounter = 0;
                lastInput = 0;
            } else {
                skidCounter++;
                // state[27] values 1 and 3 are cleared once the counter passes 5, and values 2 and
                // 4 once it passes 6; at a count of 6 only the first pair is cleared.
                if(skidCounter > 6 && (state[27] == 2 || state[27] == 4)) {
                    state[27] = 0;
                    lastInput = 0;
                } else
                if(skidCounter > 5 && (state[27] == 1 || state[27] == 3)) {
                    state[27] = 0;
                    lastInput = 0;
                }
            }
            idleFrames = 0;
        }
        // state[87] leaves the call equal to health, so it holds the value as of the latest
        // update, updateStates or loadState.
        state[87] = state[3];
    }

    /**
     * Type-driven behaviour table. For the action in state[1], it looks up the type in state[0]
     * and sets speeds, accelerations, facing, action changes and route legs. Bounds are measured
     * from spawnX/spawnY in 16-pixel tiles, with state[25] as a length in tiles and state[20] as a
     * route or mode number. Horizontal speeds set here are applied by moveStep; the vertical move
     * happens at the end of this method.
     */
    public final void updateStates() {
        // Death by type when health is 0 or less outside action 14: type 23 goes to action 13,
        // type 4 keeps its action, and other types go to 14 unless they are in 12 or 13. Type 11
        // also gets state[18] 2; because the later check still applies to it, only action 13 keeps
        // type 11 out of action 14.
        if(state[3] <= 0 && state[1] != 14) {
            if(state[0] == 11) {
                state[18] = 2;
                if(state[1] != 10 && state[1] != 8 && state[1] != 9 && state[1] != 11 && state[1] != 13)
                    state[1] = 14;
            }
            if(state[0] == 23)
                state[1] = 13;
            else
            if(state[0] != 4 && state[1] != 12 && state[1] != 13)
                state[1] = 14;
        }
        // Type 60 regains 1 health per call up to state[7], even while paused.
        if(state[0] == 60 && state[3] < state[7])
            state[3]++;
        // Type 23 below a third of state[7] by integer division (under 30 when state[7] is 90)
        // gets state[18] 2 on each call, paused or not.
        if(state[0] == 23 && state[3] < state[7] / 3)
            state[18] = 2;
        // paused skips the table and the state[19] countdown, but the action-14 stop and
        // moveVertically below still run, so a paused actor keeps moving at its current vertical
        // speed.
        if(!paused) {
            if(state[19] > 0)
                state[19]--;
            switch(state[1]) {
            case 0:
                controlLocked = false;
                state[13] = 0;
                state[12] = 0;
                horizontalAccel = 0;
                verticalAccel = 0;
                break;

            // Action 1 sets a walking speed per type; types 2, 5 and 50 keep whatever speed they
            // have.
            case 1:
                switch(state[0]) {
                case 2:
                case 5:
                case 50:
                    break;

                // Type 6 walks at 3 over a span of state[25] tiles left of spawn. Facing left it
                // stops at spawnX - 16 * state[25], facing right at spawnX, and either end
                // switches it to action 15 with speed 0; with state[25] 4 the left end is spawnX -
                // 64.
                case 6:
                    state[12] = 3;
                    if(state[2] == 0 && state[8] <= spawnX - state[25] * 16) {
                        state[1] = 15;
                        state[12] = 0;
                    } else
                    if(state[2] == 1 && state[8] >= spawnX) {
                        state[1] = 15;
                        state[12] = 0;
                    }
                    break;

                // These types keep their horizontal speed in action 1 and lose any vertical speed.
                case 8:
                case 30:
                case 44:
                case 47:
                case 48:
                case 63:
                    state[13] = 0;
                    break;

                // Types 22, 23 and 24 walk at fixed speeds of 4, 2 and 1.
                case 22:
                    state[12] = 4;
                    break;

                case 23:
                    state[12] = 2;
                    break;

                case 24:
                    state[12] = 1;
                    break;

                // Type 51 paces one span of state[25] tiles whose left end lies state[20] - 1
                // spans right of spawn. The left bound is spawnX + (state[20] - 1) * 16 *
                // state[25] and the right bound spawnX + state[20] * 16 * state[25]; with
                // state[25] 3 and state[20] 2 it paces between spawnX + 48 and spawnX + 96. A
                // bound counts only when the actor faces it.
                case 51:
                    state[12] = 3;
                    if(state[8] <= (spawnX - state[25] * 16) + state[20] * state[25] * 16 && state[2] == 0) {
                        waitCounter++;
                        state[12] = 0;
                        // The facing flips only after waitCounter passes maxWait; until then the
                        // speed stays 0.
                        if(waitCounter > maxWait) {
                            state[2] = 1;
                            waitCounter = 0;
                        }
                    } else
                    if(state[8] >= spawnX + state[20] * state[25] * 16 && state[2] == 1) {
                        waitCounter++;
                        state[12] = 0;
                        if(waitCounter > maxWait) {
                            state[2] = 0;
                            waitCounter = 0;
                        }
                    }
                    break;

                default:
                    state[12] = 3;
                    break;
                }
                break;

            // Action 2 halts types 22, 23 and 51 horizontally and leaves the speed of other types
            // as it is.
            case 2:
                switch(state[0]) {
                case 22:
                case 23:
                case 51:
                    state[12] = 0;
                    break;
                }
                break;

            // Action 3 is the main walking action: the default speed is 4, and types 8, 44, 47,
            // 48, 57 and 65 keep their own speed.
            case 3:
                switch(state[0]) {
                case 8:
                case 44:
                case 47:
                case 48:
                case 57:
                case 65:
                    break;

                // Type 19 starts from rest at speed 2 with horizontalAccel 2, so each moveStep
                // raises the speed by 2 before moving: 4, 6, 8, 10, 12. Once a call sees 12 or
                // more, the speed is fixed at 14 and the acceleration removed.
                case 19:
                    if(state[12] == 0) {
                        state[12] = 2;
                        horizontalAccel = 2;
                        break;
                    }
                    if(state[12] >= 12) {
                        state[12] = 14;
                        horizontalAccel = 0;
                    }
                    break;

                // Type 20 drifts forward at 5 while sinking 1 per move, and the lock keeps that
                // vertical speed from the clearing at the end. More than 80 below spawn it
                // switches to action 16, where the same type climbs at 4 until more than 80 above
                // spawn and returns to action 3, so it cycles through the band from spawnY - 80 to
                // spawnY + 80.
                case 20:
                    controlLocked = true;
                    state[13] = 1;
                    state[12] = 5;
                    if(state[9] > spawnY + 80) {
                        state[1] = 16;
                        state[16] = 0;
                    }
                    break;

                case 23:
                    state[12] = 10;
                    break;

                // Type 30 with state[20] 1 walks at 4 between spawnX and spawnX + 16 * state[25].
                // At either end it stands for maxWait + 1 calls and then switches to action 23,
                // which flips its facing and puts it in action 0. Other state[20] values just walk
                // at 4.
                case 30:
                    state[12] = 4;
                    if(state[8] < spawnX && state[2] == 0 && state[20] == 1) {
                        waitCounter++;
                        state[12] = 0;
                        if(waitCounter > maxWait) {
                            state[1] = 23;
                            waitCounter = 0;
                        }
                    }
                    if(state[8] > spawnX + state[25] * 16 && state[2] == 1 && state[20] == 1) {
                        waitCounter++;
                        state[12] = 0;
                        if(waitCounter > maxWait) {
                            state[1] = 23;
                            waitCounter = 0;
                        }
                    }
                    break;

                case 45:
                    // Type 45 follows a route chosen by state[20], with state[18] as the current
                    // leg. Offsets are pixels from spawn at 16 per tile, so 80 is 5 tiles. Each
                    // leg waits out waitCounter, then changes action, facing or leg.
                    state[12] = 4;
                    switch(state[20]) {
                    // Route 1 is a cycle. Walking right on leg 0 to spawnX + 80 leads to action 16
                    // on leg 1, which climbs to spawnY - 272 and hands over to action 17; that
                    // drops to spawnY - 192 and returns to action 3 facing left. Walking back to
                    // spawnX leads to action 17 on leg 0, which sinks to spawnY; action 16 then
                    // climbs to spawnY - 192 and restarts action 3 facing right.
                    case 1:
                        if(state[8] >= spawnX + 80 && state[2] == 1) {
                            waitCounter++;
                            state[12] = 0;
                            if(waitCounter > maxWait) {
                                state[1] = 16;
                                state[18] = 1;
                                waitCounter = 0;
                            }
                        } else
                        if(state[8] <= spawnX && state[2] == 0) {
                            waitCounter++;
                            state[12] = 0;
                            if(waitCounter > maxWait) {
                                state[1] = 17;
                                state[18] = 0;
                                waitCounter = 0;
                            }
                        }
                        break;

                    // Route 2 is one-way: on leg 0 it walks to spawnX + 112 and enters action 17
                    // on leg 1, which sinks to spawnY + 256 and switches straight to action 13
                    // with state[19] 20, without a wait.
                    case 2:
                        if(state[8] >= spawnX + 112 && state[18] == 0) {
                            waitCounter++;
                            state[12] = 0;
                            if(waitCounter > maxWait) {
                                state[1] = 17;
                                state[18] = 1;
                                waitCounter = 0;
                            }
                        }
                        break;

                    // Route 3 loops over legs 0 to 2. Leg 0 walks to spawnX - 272 and enters
                    // action 17 on leg 1, which sinks to spawnY + 112 and resumes walking facing
                    // right. At spawnX - 80, action 16 on leg 2 climbs to spawnY; the actor then
                    // walks right to spawnX, turns left at speed 4 and restarts leg 0.
                    case 3:
                        if(state[8] <= spawnX - 272 && state[18] == 0) {
                            waitCounter++;
                            state[12] = 0;
                            if(waitCounter > maxWait) {
                                state[1] = 17;
                                state[18] = 1;
                                waitCounter = 0;
                            }
                        } else
                        if(state[8] >= spawnX - 80 && state[18] == 1) {
                            waitCounter++;
                            state[12] = 0;
                            if(waitCounter > maxWait) {
                                state[1] = 16;
                                state[18] = 2;
                                waitCounter = 0;
                            }
                        } else
                        if(state[8] >= spawnX && state[18] == 2) {
                            waitCounter++;
                            state[12] = 0;
                            if(waitCounter > maxWait) {
                                state[2] = 0;
                                state[12] = 4;
                                state[18] = 0;
                                waitCounter = 0;
                            }
                        }
                        break;

                    // Route 4: leg 0 walks to spawnX + 224 and enters action 17, which sinks to
                    // spawnY + 144, turns left on leg 1 moving down and left at 4, and returns to
                    // action 3 at spawnY + 256. Walking left to spawnX - 192 leads to action 16
                    // facing right, which climbs to spawnY + 160 and walks on leg 2. At spawnX it
                    // climbs again in action 16 to spawnY and restarts leg 0.
                    case 4:
                        if(state[8] >= spawnX + 224 && state[18] == 0) {
                            waitCounter++;
                            state[12] = 0;
                            if(waitCounter > maxWait) {
                                state[1] = 17;
                                waitCounter = 0;
                            }
                        } else
                        if(state[8] <= spawnX - 192 && state[18] == 1) {
                            waitCounter++;
                            state[12] = 0;
                            if(waitCounter > maxWait) {
                                state[1] = 16;
                                state[2] = 1;
                                waitCounter = 0;
                            }
                        } else
                        if(state[8] >= spawnX && state[18] == 2) {
                            waitCounter++;
                            state[12] = 0;
                            if(waitCounter > maxWait) {
                                state[1] = 16;
                                state[2] = 1;
                                waitCounter = 0;
                            }
                        }
                        break;

                    // Route 5: leg 0 walks to spawnX - 192 and enters action 17 on leg 1, which
                    // sinks to spawnY + 259 and switches to action 13 with state[19] 20, without a
                    // wait.
                    case 5:
                        if(state[8] <= spawnX - 192 && state[18] == 0) {
                            waitCounter++;
                            state[12] = 0;
                            if(waitCounter > maxWait) {
                                state[1] = 17;
                                state[18] = 1;
                                waitCounter = 0;
                            }
                        }
                        break;

                    // Route 6 loops through legs 0 to 3. It walks to spawnX - 224, sinks in action
                    // 17 to spawnY + 176 and walks right. At spawnX - 160 it turns left on leg 2;
                    // at spawnX - 224 it climbs in action 16 to spawnY on leg 3, then walks right
                    // and at spawnX turns left at speed 4 back onto leg 0.
                    case 6:
                        if(state[8] <= spawnX - 224 && state[18] == 0) {
                            waitCounter++;
                            state[12] = 0;
                            if(waitCounter > maxWait) {
                                state[1] = 17;
                                state[18] = 1;
                                waitCounter = 0;
                            }
                        } else
                        if(state[8] >= spawnX - 160 && state[18] == 1) {
                            waitCounter++;
                            state[12] = 0;
                            if(waitCounter > maxWait) {
                                state[2] = 0;
                                state[18] = 2;
                                state[12] = 4;
                                waitCounter = 0;
                            }
                        } else
                        if(state[8] <= spawnX - 224 && state[18] == 2) {
                            waitCounter++;
                            state[12] = 0;
                            if(waitCounter > maxWait) {
                                state[1] = 16;
                                state[18] = 3;
                                waitCounter = 0;
                            }
                        } else
                        if(state[8] >= spawnX && state[18] == 3) {
                            waitCounter++;
                            state[12] = 0;
                            if(waitCounter > maxWait) {
                                state[2] = 0;
                                state[12] = 4;
                                state[18] = 0;
                                waitCounter = 0;
                            }
                        }
                        break;
                    }
                    break;

                // In action 3, type 51 paces at 3 between spawnX - 16 * state[25] and spawnX with
                // state[20] 4, or between spawnX and spawnX + 16 * state[25] with state[20] 3.
                // Other state[20] values walk at 3 without turning.
                case 51:
                    state[12] = 3;
                    if(state[20] == 4) {
                        if(state[8] <= spawnX - state[25] * 16 && state[2] == 0) {
                            waitCounter++;
                            state[12] = 0;
                            if(waitCounter > maxWait) {
                                state[2] = 1;
                                waitCounter = 0;
                            }
                        } else
                        if(state[8] >= spawnX && state[2] == 1) {
                            waitCounter++;
                            state[12] = 0;
                            if(waitCounter > maxWait) {
                                state[2] = 0;
                                waitCounter = 0;
                            }
                        }
                    } else
                    if(state[20] == 3)
                        if(state[8] >= spawnX + state[25] * 16 && state[2] == 1) {
                            waitCounter++;
                            state[12] = 0;
                            if(waitCounter > maxWait) {
                                state[2] = 0;
                                waitCounter = 0;
                            }
                        } else
                        if(state[8] <= spawnX && state[2] == 0) {
                            waitCounter++;
                            state[12] = 0;
                            if(waitCounter > maxWait) {
                                state[2] = 1;
                                waitCounter = 0;
                            }
                        }
                    break;

                // Type 52 walks at 4 and is clamped to the range spawnX to spawnX + 16 *
                // state[25]. At the end it faces, it is placed exactly on the bound with speed 0
                // and is not turned here, so it stays there until its facing changes.
                case 52:
                    state[12] = 4;
                    if(state[2] == 1 && state[8] >= spawnX + state[25] * 16) {
                        state[8] = spawnX + state[25] * 16;
                        state[12] = 0;
                    } else
                    if(state[2] == 0 && state[8] <= spawnX) {
                        state[8] = spawnX;
                        state[12] = 0;
                    }
                    break;

                default:
                    state[12] = 4;
                    break;
                }
                break;

            case 4:
                switch(state[0]) {
                // Type 18 climbs 2 per move until it is more than 50 above spawn. Action 5 then
                // pulls it down with verticalAccel 2 until it is more than 20 below spawn, where
                // action 6 stops its vertical motion.
                case 18:
                    controlLocked = true;
                    state[13] = -2;
                    if(spawnY - 50 > state[9])
                        state[1] = 5;
                    break;

                case 19:
                    controlLocked = true;
                    state[12] = 0;
                    // Type 19 jumps only from rest. It gets -35 upward speed, and verticalAccel 8
                    // adds 8 per vertical step, giving -27, -19, -11, -3, then 5. The check after
                    // the switch then turns the positive speed into action 5.
                    if(verticalAccel == 0 && state[13] == 0) {
                        state[13] = -35;
                        verticalAccel = 8;
                    }
                    break;

                // Type 23 climbs at 4 back to spawnY, is set exactly on it, marks state[18] 1 and
                // moves to action 32, where the same type unlocks and stops. In action 17 it drops
                // at 12.
                case 23:
                    controlLocked = true;
                    state[13] = -4;
                    if(state[9] <= spawnY) {
                        state[9] = spawnY;
                        state[13] = 0;
                        state[18] = 1;
                        state[1] = 32;
                    }
                    break;

                // Type 51 moves down 3 per move, or up 3 while turning is set, so turning serves
                // as its vertical direction. With state[20] 2 it patrols between spawnY - 16 *
                // state[25] and spawnY, waiting at each end before flipping turning. The lock
                // keeps the speed from the clearing at the end of the method.
                case 51:
                    state[13] = 3;
                    if(turning)
                        state[13] = -3;
                    controlLocked = true;
                    if(state[20] == 2)
                        if(state[9] <= spawnY - state[25] * 16 && turning) {
                            waitCounter++;
                            state[13] = 0;
                            if(waitCounter > maxWait) {
                                turning = false;
                                waitCounter = 0;
                            }
                        } else
                        if(state[9] >= spawnY && !turning) {
                            waitCounter++;
                            state[13] = 0;
                            if(waitCounter > maxWait) {
                                turning = true;
                                waitCounter = 0;
                            }
                        }
                    break;
                }
                break;

            // Action 5 locks controls before the type switch, so the vertical acceleration chosen
            // below survives the clearing at the end of the method.
            case 5:
                controlLocked = true;
                switch(state[0]) {
                // Type 17 gains 1 per move until its speed reaches 10 and then stops accelerating,
                // so it falls at a steady 10: a speed of 9 gets one more step to 10, and at 10
                // verticalAccel is 0.
                case 17:
                    if(state[13] < 10)
                        verticalAccel = 1;
                    else
                        verticalAccel = 0;
                    break;

                // Type 18 falls with verticalAccel 2 until it is more than 20 below spawn, then
                // moves to action 6.
                case 18:
                    verticalAccel = 2;
                    if(spawnY + 20 < state[9])
                        state[1] = 6;
                    break;

                case 23:
                    verticalAccel = 2;
                    break;

                case 52:
                case 53:
                    // Types 52 and 53 get speed 2; their verticalAccel is left as it is.
                    state[13] = 2;
                    break;

                case 57:
                case 65:
                    break;

                // Other types fall with verticalAccel 5: from rest the speeds are 5, 10, 15, 20
                // and then 25, the cap in moveVertically.
                default:
                    verticalAccel = 5;
                    break;
                }
                break;

            // For types other than 18, 19, 23 and 51, action 6 unlocks and returns to action 0;
            // those four stop moving but keep controlLocked as it was.
            case 6:
                switch(state[0]) {
                case 18:
                    state[13] = 0;
                    verticalAccel = 0;
                    break;

                case 19:
                    state[12] = 0;
                    horizontalAccel = 0;
                    state[13] = 0;
                    verticalAccel = 0;
                    // Type 19 lowers state[27] by one per call while it is above 0; action 16
                    // raises it to 4 when it is 1 or below.
                    if(state[27] > 0)
                        state[27]--;
                    break;

                case 23:
                case 51:
                    state[12] = 0;
                    state[13] = 0;
                    verticalAccel = 0;
                    break;

                default:
                    controlLocked = false;
                    state[1] = 0;
                    break;
                }
                break;

            case 7:
                switch(state[0]) {
                case 13:
                    state[12] = 0;
                    break;

                case 22:
                case 23:
                    state[12] = 0;
                    state[13] = 0;
                    break;

                // Type 28 moves forward at 17 and down 1 per move, with controls locked so the
                // vertical speed survives.
                case 28:
                    controlLocked = true;
                    state[12] = 17;
                    state[13] = 1;
                    break;

                // Type 44 has one mode per state[20], with action 8 holding the reverse. Mode 0
                // rises to spawnY - 16 * state[25] (action 8 sinks back to spawnY). Mode 1 uses
                // speed -1, which moveStep turns into rightward motion when facing left, up to
                // spawnX + 16 * state[25] (action 8 returns to spawnX). Mode 2 does both at once,
                // and mode 5 rises to spawnY (action 8 sinks to spawnY + 16 * state[25]). Mode 1
                // does not lock controls.
                case 44:
                    if(state[20] == 0) {
                        controlLocked = true;
                        if(state[9] > spawnY - state[25] * 16)
                            state[13] = -1;
                        else
                            state[13] = 0;
                    } else
                    if(state[20] == 1) {
                        if(state[8] < spawnX + state[25] * 16)
                            state[12] = -1;
                        else
                            state[12] = 0;
                    } else
                    if(state[20] == 2) {
                        controlLocked = true;
                        if(state[8] < spawnX + state[25] * 16) {
                            state[12] = -1;
                            state[13] = -1;
                        } else {
                            state[13] = 0;
                            state[12] = 0;
                        }
                    } else
                    if(state[20] == 5) {
                        controlLocked = true;
                        if(state[9] > spawnY)
                            state[13] = -1;
                        else
                            state[13] = 0;
                    }
                    break;

                // In action 7, type 51 uses state[20] 6 and 5 the way action 3 uses 4 and 3: it
                // paces between spawnX - 16 * state[25] and spawnX, or between spawnX and spawnX +
                // 16 * state[25].
                case 51:
                    state[12] = 3;
                    if(state[20] == 6) {
                        if(state[8] <= spawnX - state[25] * 16 && state[2] == 0) {
                            waitCounter++;
                            state[12] = 0;
                            if(waitCounter > maxWait) {
                                state[2] = 1;
                                waitCounter = 0;
                            }
                        } else
                        if(state[8] >= spawnX && state[2] == 1) {
                            waitCounter++;
                            state[12] = 0;
                            if(waitCounter > maxWait) {
                                state[2] = 0;
                                waitCounter = 0;
                            }
                        }
                        break;
                    }
                    if(state[20] == 5) {
                        if(state[8] >= spawnX + state[25] * 16 && state[2] == 1) {
                            waitCounter++;
                            state[12] = 0;
                            if(waitCounter > maxWait) {
                                state[2] = 0;
                                waitCounter = 0;
                            }
                        } else
                        if(state[8] <= spawnX && state[2] == 0) {
                            waitCounter++;
                            state[12] = 0;
                            if(waitCounter > maxWait) {
                                state[2] = 1;
                                waitCounter = 0;
                            }
                        }
                    }
                    break;

                // Type 58 climbs 3 per move only while y is at least spawnY, and action 8 sinks it
                // 3 per move while y is at most spawnY + 45. Starting at spawnY + 48 it climbs
                // through 45, 42 and on to spawnY, moves once more to spawnY - 3 and stops; in
                // action 8 it sinks from there back to spawnY + 48.
                case 58:
                    controlLocked = true;
                    if(state[9] >= spawnY)
                        state[13] = -3;
                    else
                        state[13] = 0;
                    break;

                case 63:
                    state[12] = 4;
                    state[13] = 0;
                    break;
                }
                break;

            case 8:
                switch(state[0]) {
                // Type 2 waits until state[15] reaches 4. On the call where state[15] is 4 it gets
                // -15 upward, and verticalAccel 7 then gives vertical moves of -8, -1, 6, 13, 20
                // and then 25. It moves forward at 6 until state[15] reaches 14, then stops
                // horizontally.
                case 2:
                    if(state[15] == 4)
                        state[13] = -15;
                    if(state[15] >= 4) {
                        controlLocked = true;
                        verticalAccel = 7;
                        if(state[15] < 14)
                            state[12] = 6;
                        else
                        if(state[15] >= 14)
                            state[12] = 0;
                    }
                    break;

                case 3:
                    // Type 3 stands still until state[15] 17, then gets state[12] -6 with
                    // horizontalAccel 8. moveStep adds the acceleration before moving, so the first
                    // step is 2 and each later step is 8 more. From state[15] 21 everything is
                    // cleared and controls unlock.
                    if(state[15] < 17) {
                        state[13] = 0;
                        state[12] = 0;
                        verticalAccel = 0;
                    }
                    if(state[15] == 17) {
                        // Vertically, the first move is 2 + 7 = 9, then 16, 23 and 25 at the cap.
                        controlLocked = true;
                        state[13] = 2;
                        state[12] = -6;
                        horizontalAccel = 8;
                        verticalAccel = 7;
                    }
                    if(state[15] >= 21) {
                        controlLocked = false;
                        state[13] = 0;
                        state[12] = 0;
                        horizontalAccel = 0;
                        verticalAccel = 0;
                    }
                    break;

                // These types unlock and stop completely in action 8.
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 23:
                    controlLocked = false;
                    state[13] = 0;
                    state[12] = 0;
                    horizontalAccel = 0;
                    verticalAccel = 0;
                    break;

                case 44:
                    if(state[20] == 0) {
                        controlLocked = true;
                        state[13] = 1;
                        if(state[9] >= spawnY)
                            state[13] = 0;
                    } else
                    if(state[20] == 1) {
                        state[12] = 1;
                        if(state[8] <= spawnX)
                            state[12] = 0;
                    } else
                    if(state[20] == 2) {
                        controlLocked = true;
                        if(state[8] > spawnX) {
                            state[12] = 1;
                            state[13] = 1;
                        } else {
                            state[12] = 0;
                            state[13] = 0;
                        }
                    } else
                    if(state[20] == 5) {
                        controlLocked = true;
                        if(state[9] < spawnY + state[25] * 16)
                            state[13] = 1;
                        else
                            state[13] = 0;
                    }
                    break;

                case 58:
                    controlLocked = true;
                    if(state[9] <= spawnY + 45)
                        state[13] = 3;
                    else
                        state[13] = 0;
                    break;

                case 63:
                    state[12] = 4;
                    state[13] = 0;
                    break;
                }
                break;

            case 9:
                switch(state[0]) {
                // On the call where state[15] is 1, type 4 faces left if director.units[0][0] lies
                // to its right, and right otherwise. It then runs at 8 and turns around whenever
                // the wall test in its facing direction reports a hit.
                case 4:
                    if(state[15] == 1) {
                        if(director.units[0][0].state[8] > state[8])
                            state[2] = 0;
                        else
                            state[2] = 1;
                    }
                    state[12] = 8;
                    // resolveTileCollision does more than test: it may move the actor out of the
                    // wall, zero its speed, clamp it into the map, and set action 14 if the actor
                    // is below the map. Facing 0 or 1 doubles as the direction argument.
                    if(resolveTileCollision(state[2])) {
                        state[2]++;
                        state[2] %= 2;
                    }
                    break;

                case 22:
                    state[12] = 0;
                    state[13] = 0;
                    break;
                }
                break;

            // Actions 10 and 11 keep type 4 bouncing off walls at speeds 8 and 2, without first
            // turning toward the unit.
            case 10:
                switch(state[0]) {
                case 4:
                    state[12] = 8;
                    if(resolveTileCollision(state[2])) {
                        state[2]++;
                        state[2] %= 2;
                    }
                    break;

                case 22:
                    state[12] = 0;
                    state[13] = 0;
                    break;
                }
                break;

            case 11:
                if(state[0] == 4) {
                    state[12] = 2;
                    if(resolveTileCollision(state[2])) {
                        state[2]++;
                        state[2] %= 2;
                    }
                }
                break;

            // From state[15] 1, the facing flips if it matches lastSide, and the negative speed
            // then pushes against the new facing. Either way the actor ends facing opposite to
            // lastSide and moving in the direction lastSide names: facing 1 with lastSide 1
            // becomes facing 0, and speed -13 makes moveStep add 13 to x. With the initial
            // lastSide 2 there is no flip, and the push runs against the current facing.
            case 12:
                if(state[15] >= 1) {
                    if(lastSide == state[2]) {
                        state[2]++;
                        state[2] %= 2;
                    }
                    // Type 4 pushes at -6 until state[16] reaches 4. Types 5 and 11, and any type
                    // once state[16] passes 2, keep their speed. Vertically, type 17 gets 10, type
                    // 20 gets 3 and the rest 0. From state[15] 4 on, horizontal speed is 0.
                    if(state[0] == 4) {
                        state[12] = -6;
                        if(state[16] >= 4)
                            state[12] = 0;
                    } else {
                        if(state[0] != 5 && state[0] != 11 && state[16] <= 2)
                            state[12] = -13;
                        if(state[0] == 17)
                            state[13] = 10;
                        else
                        if(state[0] != 17)
                            if(state[0] == 20)
                                state[13] = 3;
                            else
                                state[13] = 0;
                    }
                    if(state[15] >= 4)
                        state[12] = 0;
                    horizontalAccel = 0;
                    verticalAccel = 0;
                }
                // Type 37 moves at -8 in action 12 whatever state[15] is, and leaves before the
                // stop for types 22 and 23.
                if(state[0] == 37) {
                    state[12] = -8;
                    break;
                }
                if(state[0] == 22 || state[0] == 23) {
                    state[12] = 0;
                    state[13] = 0;
                }
                break;

            // Action 13 halts the listed types. Others repeat the action 12 push with -6 in place
            // of -13, with a vertical speed of 6 for type 17 and no special case for types 20 and
            // 37.
            case 13:
                switch(state[0]) {
                case 6:
                case 19:
                case 22:
                case 23:
                case 30:
                case 31:
                case 32:
                case 45:
                    state[12] = 0;
                    state[13] = 0;
                    break;

                default:
                    if(state[15] >= 1) {
                        if(lastSide == state[2]) {
                            state[2]++;
                            state[2] %= 2;
                        }
                        if(state[0] == 4) {
                            state[12] = -6;
                            if(state[16] >= 4)
                                state[12] = 0;
                        } else {
                            if(state[0] != 5 && state[0] != 11 && state[16] <= 2)
                                state[12] = -6;
                            if(state[0] == 17)
                                state[13] = 6;
                            else
                            if(state[0] != 17)
                                state[13] = 0;
                        }
                        if(state[15] >= 4)
                            state[12] = 0;
                        horizontalAccel = 0;
                        verticalAccel = 0;
                    }
                    break;
                }
                break;

            case 16:
                switch(state[0]) {
                // Type 3 moves at -2 against its facing. On leg 0 it climbs 7 per move and is set
                // on spawnY once it reaches it. On leg 1 it closes on spawnY + 80 in steps of 8
                // and is set on it when within 8: with spawnY 100 and y 170 it moves to 178, then
                // is set on 180. Both ends unlock and return to action 0.
                case 3:
                    controlLocked = true;
                    state[12] = -2;
                    if(state[18] == 0) {
                        state[13] = -7;
                        if(state[9] <= spawnY) {
                            controlLocked = false;
                            state[9] = spawnY;
                            state[12] = 0;
                            state[13] = 0;
                            state[1] = 0;
                        }
                    } else
                    if(state[18] == 1)
                        if(state[9] < spawnY + 80 && state[9] + 8 < spawnY + 80)
                            state[13] = 8;
                        else
                        if(state[9] > spawnY + 80 && state[9] - 8 > spawnY + 80)
                            state[13] = -8;
                        else {
                            controlLocked = false;
                            state[9] = spawnY + 80;
                            state[12] = 0;
                            state[13] = 0;
                            state[1] = 0;
                        }
                    break;

                // Type 17 moves forward at 5 with no vertical motion.
                case 17:
                    state[12] = 5;
                    state[13] = 0;
                    verticalAccel = 0;
                    break;

                case 19:
                    controlLocked = true;
                    // Type 19 jumps only from rest: -28 upward with forward speed 10 and
                    // verticalAccel 4. state[27] is raised to 4 if it is 1 or below.
                    if(verticalAccel == 0 && state[13] == 0) {
                        state[12] = 10;
                        state[13] = -28;
                        verticalAccel = 4;
                    }
                    if(state[27] <= 1)
                        state[27] = 4;
                    break;

                // Type 20 climbs at 4 while moving forward at 2 until it is more than 80 above
                // spawn, then hands over to action 3 with state[16] 0.
                case 20:
                    controlLocked = true;
                    state[13] = -4;
                    state[12] = 2;
                    if(state[9] < spawnY - 80) {
                        state[1] = 3;
                        state[16] = 0;
                    }
                    break;

                case 22:
                    state[12] = 6;
                    break;

                // Same climb back to spawnY as type 23 in action 4, ending in action 32.
                case 23:
                    controlLocked = true;
                    state[13] = -4;
                    if(state[9] <= spawnY) {
                        state[9] = spawnY;
                        state[13] = 0;
                        state[18] = 1;
                        state[1] = 32;
                    }
                    break;

                case 24:
                    controlLocked = true;
                    // Type 24 settles into the band from spawnY to spawnY + 5. Above it,
                    // verticalAccel 3 pulls it down, and it stops at spawnY if the next step would
                    // pass it. Below it, it rises at 8 and stops at spawnY + 5.
                    if(state[9] < spawnY) {
                        if(verticalAccel == 0)
                            verticalAccel = 3;
                        if(state[9] + state[13] > spawnY) {
                            state[9] = spawnY;
                            state[13] = 0;
                            verticalAccel = 0;
                        }
                    } else
                    if(state[9] > spawnY + 5) {
                        state[13] = -8;
                        if(state[9] + state[13] < spawnY + 5) {
                            state[9] = spawnY + 5;
                            state[13] = 0;
                            verticalAccel = 0;
                        }
                    } else
                        state[13] = 0;
                    // Horizontally, type 24 stands still while spawnX - 10 < x < spawnX + 30.
                    // Outside that window its speed grows by 2 per call while under 13, so from 0
                    // it goes 2, 4, …, 12 and then 14, where it stays.
                    if(state[8] < spawnX + 30 && state[8] > spawnX - 10) {
                        state[12] = 0;
                        break;
                    }
                    if(state[12] < 13)
                        state[12] += 2;
                    break;

                // Type 30 climbs at 4. With state[20] 0 it waits once more than state[25] tiles
                // above spawn and goes to action 17, which sinks below spawnY and returns it to
                // action 16 after another wait. With state[20] 3 it ends in action 13 with
                // state[19] 20 instead; other values keep climbing with no stop here.
                case 30:
                    controlLocked = true;
                    state[13] = -4;
                    if(state[20] == 0) {
                        if(state[9] < spawnY - state[25] * 16) {
                            waitCounter++;
                            state[13] = 0;
                            if(waitCounter > maxWait) {
                                state[1] = 17;
                                waitCounter = 0;
                            }
                        }
                        break;
                    }
                    if(state[20] == 3) {
                        if(state[9] < spawnY - state[25] * 16) {
                            waitCounter++;
                            state[13] = 0;
                            if(waitCounter > maxWait) {
                                state[1] = 13;
                                state[19] = 20;
                                state[16] = 0;
                                waitCounter = 0;
                            }
                        }
                        break;
                    }
                    break;

                // Type 45 climbs at 4 per move; each route case ends a climb at a fixed height
                // from spawn and usually returns to action 3, as traced under action 3.
                case 45:
                    controlLocked = true;
                    state[13] = -4;
                    switch(state[20]) {
                    case 1:
                        if(state[9] <= spawnY - 192 && state[18] == 0) {
                            waitCounter++;
                            state[13] = 0;
                            if(waitCounter > maxWait) {
                                state[1] = 3;
                                state[2] = 1;
                                waitCounter = 0;
                            }
                        } else
                        if(state[9] <= spawnY - 272 && state[18] == 1) {
                            waitCounter++;
                            state[13] = 0;
                            if(waitCounter > maxWait) {
                                state[1] = 17;
                                waitCounter = 0;
                            }
                        }
                        break;

                    case 3:
                        if(state[9] <= spawnY) {
                            waitCounter++;
                            state[13] = 0;
                            if(waitCounter > maxWait) {
                                state[1] = 3;
                                state[2] = 1;
                                waitCounter = 0;
                            }
                        }
                        break;

                    case 4:
                        if(state[9] <= spawnY + 160 && state[18] == 1) {
                            waitCounter++;
                            state[13] = 0;
                            if(waitCounter > maxWait) {
                                state[1] = 3;
                                state[2] = 1;
                                state[18] = 2;
                                waitCounter = 0;
                            }
                        } else
                        if(state[9] <= spawnY && state[18] == 2) {
                            waitCounter++;
                            state[13] = 0;
                            if(waitCounter > maxWait) {
                                state[1] = 3;
                                state[18] = 0;
                                waitCounter = 0;
                            }
                        }
                        break;

                    case 6:
                        if(state[9] <= spawnY) {
                            waitCounter++;
                            state[13] = 0;
                            if(waitCounter > maxWait) {
                                state[1] = 3;
                                state[2] = 1;
                                waitCounter = 0;
                            }
                        }
                        break;
                    }
                    break;

                // Route 7 is the below-spawn counterpart of the action 4 patrol: it moves between
                // spawnY and spawnY + 16 * state[25], with turning set on the way up.
                case 51:
                    controlLocked = true;
                    state[13] = 3;
                    if(turning)
                        state[13] = -3;
                    if(state[20] == 7)
                        if(state[9] >= spawnY + state[25] * 16 && !turning) {
                            waitCounter++;
                            state[13] = 0;
                            if(waitCounter > maxWait) {
                                turning = true;
                                waitCounter = 0;
                            }
                        } else
                        if(state[9] <= spawnY && turning) {
                            waitCounter++;
                            state[13] = 0;
                            if(waitCounter > maxWait) {
                                turning = false;
                                waitCounter = 0;
                            }
                        }
                    break;

                // With state[20] 0, type 54 shoots up at 10 to 16 * state[25] above spawn, is set
                // on that height and gets speed 28. Action 17 keeps that speed, which
                // moveVertically caps at 25, until it reaches spawnY and returns to action 16.
                // With state[20] 1 it climbs at 8 and stays at the top; action 17 for that mode
                // sinks at 3 back to spawnY.
                case 54:
                    controlLocked = true;
                    if(state[20] == 0) {
                        state[13] = -10;
                        if(state[9] <= spawnY - state[25] * 16) {
                            state[9] = spawnY - state[25] * 16;
                            state[13] = 28;
                            state[1] = 17;
                        }
                        break;
                    }
                    if(state[20] == 1) {
                        verticalAccel = 0;
                        state[13] = -8;
                        if(state[9] <= spawnY - state[25] * 16) {
                            state[9] = spawnY - state[25] * 16;
                            state[13] = 0;
                        }
                        break;
                    }
                    break;

                // Type 62 uses its facing as a vertical direction: 1 moves down 4 and 0 moves up
                // 4. With state[18] up to 5 it turns between spawnY - 16 * state[25] and spawnY;
                // above 5 it turns between spawnY and spawnY + 16 * state[25], with no wait at the
                // ends.
                case 62:
                    controlLocked = true;
                    if(state[18] <= 5) {
                        if(state[9] <= spawnY - state[25] * 16 && state[2] == 0)
                            state[2] = 1;
                        else
                        if(state[9] >= spawnY && state[2] == 1)
                            state[2] = 0;
                    } else
                    if(state[18] > 5) {
                        if(state[9] <= spawnY && state[2] == 0)
                            state[2] = 1;
                        else
                        if(state[9] >= spawnY + state[25] * 16 && state[2] == 1)
                            state[2] = 0;
                    }
                    if(state[2] == 1)
                        state[13] = 4;
                    else
                    if(state[2] == 0)
                        state[13] = -4;
                    break;

                // Type 69 moves diagonally, 4 up and 4 forward per move. With state[20] 0, facing
                // right, it climbs to 16 * state[25] above spawn, waits and enters action 17
                // facing left; action 17 moves it down and back until spawnY, waits and returns it
                // to action 16 facing right. State[20] 1 runs the same loop with the facings
                // swapped.
                case 69:
                    controlLocked = true;
                    verticalAccel = 0;
                    state[13] = -4;
                    state[12] = 4;
                    if(state[20] == 0) {
                        if(state[2] == 1) {
                            if(state[9] <= spawnY - state[25] * 16) {
                                waitCounter++;
                                state[13] = 0;
                                state[12] = 0;
                                if(waitCounter > maxWait) {
                                    state[1] = 17;
                                    state[2] = 0;
                                    waitCounter = 0;
                                }
                            }
                        } else
                        if(state[2] == 0 && state[9] >= spawnY) {
                            waitCounter++;
                            state[13] = 0;
                            state[12] = 0;
                            state[9] = spawnY;
                            if(waitCounter > maxWait) {
                                state[2] = 1;
                                waitCounter = 0;
                            }
                        }
                        break;
                    }
                    if(state[20] == 1)
                        if(state[2] == 0) {
                            if(state[9] <= spawnY - state[25] * 16) {
                                waitCounter++;
                                state[13] = 0;
                                state[12] = 0;
                                if(waitCounter > maxWait) {
                                    state[1] = 17;
                                    state[2] = 1;
                                    waitCounter = 0;
                                }
                            }
                        } else
                        if(state[2] == 1 && state[9] >= spawnY) {
                            waitCounter++;
                            state[13] = 0;
                            state[12] = 0;
                            if(waitCounter > maxWait) {
                                state[2] = 0;
                                waitCounter = 0;
                            }
                        }
                    break;
                }
                break;

            case 17:
                switch(state[0]) {
                case 22:
                    state[12] = 0;
                    break;

                // Type 23 drops at 12 per move with controls locked.
                case 23:
                    controlLocked = true;
                    state[13] = 12;
                    break;

                // Type 30 sinks at 4. With state[20] 0 it waits once below spawnY and returns to
                // action 16. With state[20] 2 it goes straight to action 13 with state[19] 20 once
                // more than 16 * state[25] below spawn.
                case 30:
                    controlLocked = true;
                    state[13] = 4;
                    if(state[20] == 0) {
                        if(state[9] > spawnY) {
                            waitCounter++;
                            state[13] = 0;
                            if(waitCounter > maxWait) {
                                state[1] = 16;
                                waitCounter = 0;
                            }
                        }
                        break;
                    }
                    if(state[20] == 2) {
                        if(state[9] > spawnY + state[25] * 16) {
                            state[1] = 13;
                            state[13] = 0;
                            state[19] = 20;
                            state[16] = 0;
                        }
                        break;
                    }
                    break;

                // Type 45 sinks at 4 per move, and the route cases end each descent at a height
                // from spawnY, as traced under action 3. Routes 2 and 5 end leg 1 in action 13
                // without a wait.
                case 45:
                    controlLocked = true;
                    state[13] = 4;
                    switch(state[20]) {
                    case 1:
                        if(state[9] >= spawnY && state[18] == 0) {
                            waitCounter++;
                            state[13] = 0;
                            if(waitCounter > maxWait) {
                                state[1] = 16;
                                waitCounter = 0;
                            }
                        } else
                        if(state[9] >= spawnY - 192 && state[18] == 1) {
                            waitCounter++;
                            state[13] = 0;
                            if(waitCounter > maxWait) {
                                state[1] = 3;
                                state[2] = 0;
                                waitCounter = 0;
                            }
                        }
                        break;

                    case 2:
                        if(state[9] >= spawnY + 112 && state[18] == 0) {
                            waitCounter++;
                            state[13] = 0;
                            if(waitCounter > maxWait) {
                                state[1] = 3;
                                state[2] = 1;
                                waitCounter = 0;
                            }
                        } else
                        if(state[9] >= spawnY + 256 && state[18] == 1) {
                            state[1] = 13;
                            state[19] = 20;
                            state[13] = 0;
                        }
                        break;

                    case 3:
                        if(state[9] >= spawnY + 112) {
                            waitCounter++;
                            state[13] = 0;
                            if(waitCounter > maxWait) {
                                state[1] = 3;
                                state[2] = 1;
                                waitCounter = 0;
                            }
                        }
                        break;

                    case 4:
                        if(state[9] >= spawnY + 144 && state[18] == 0) {
                            waitCounter++;
                            state[13] = 0;
                            if(waitCounter > maxWait) {
                                state[18] = 1;
                                state[12] = 4;
                                state[13] = 4;
                                state[2] = 0;
                                waitCounter = 0;
                            }
                        } else
                        if(state[9] >= spawnY + 256 && state[18] == 1) {
                            waitCounter++;
                            state[13] = 0;
                            state[12] = 0;
                            if(waitCounter > maxWait) {
                                state[1] = 3;
                                waitCounter = 0;
                            }
                        }
                        break;

                    case 5:
                        if(state[9] >= spawnY + 160 && state[18] == 0) {
                            waitCounter++;
                            state[13] = 0;
                            if(waitCounter > maxWait) {
                                state[1] = 3;
                                state[2] = 0;
                                waitCounter = 0;
                            }
                        } else
                        if(state[9] >= spawnY + 259 && state[18] == 1) {
                            state[1] = 13;
                            state[19] = 20;
                            state[13] = 0;
                        }
                        break;

                    case 6:
                        if(state[9] >= spawnY + 176) {
                            waitCounter++;
                            state[13] = 0;
                            if(waitCounter > maxWait) {
                                state[1] = 3;
                                state[2] = 1;
                                waitCounter = 0;
                            }
                        }
                        break;
                    }
                    break;

                // Descent for type 54: mode 0 keeps the speed left by action 16 and mode 1 sinks
                // at 3. Both stop exactly on spawnY, and only mode 0 goes back to action 16.
                case 54:
                    controlLocked = true;
                    if(state[20] == 0) {
                        if(state[9] >= spawnY) {
                            state[9] = spawnY;
                            state[13] = 0;
                            state[1] = 16;
                        }
                        break;
                    }
                    if(state[20] == 1) {
                        state[13] = 3;
                        if(state[9] >= spawnY) {
                            state[9] = spawnY;
                            state[13] = 0;
                        }
                        break;
                    }
                    break;

                case 69:
                    controlLocked = true;
                    state[13] = 4;
                    state[12] = 4;
                    if(state[20] == 0) {
                        if(state[2] == 0) {
                            if(state[9] >= spawnY) {
                                waitCounter++;
                                state[13] = 0;
                                state[12] = 0;
                                if(waitCounter > maxWait) {
                                    state[1] = 16;
                                    state[2] = 1;
                                    waitCounter = 0;
                                }
                            }
                        } else
                        if(state[2] == 1 && state[9] <= spawnY - state[25] * 16) {
                            waitCounter++;
                            state[13] = 0;
                            state[12] = 0;
                            if(waitCounter > maxWait) {
                                state[2] = 0;
                                waitCounter = 0;
                            }
                        }
                        break;
                    }
                    if(state[20] == 1)
                        if(state[2] == 1) {
                            if(state[9] >= spawnY) {
                                waitCounter++;
                                state[13] = 0;
                                state[12] = 0;
                                if(waitCounter > maxWait) {
                                    state[1] = 16;
                                    state[2] = 0;
                                    waitCounter = 0;
                                }
                            }
                        } else
                        if(state[2] == 0 && state[9] <= spawnY - state[25] * 16) {
                            waitCounter++;
                            state[13] = 0;
                            state[12] = 0;
                            if(waitCounter > maxWait) {
                                state[2] = 1;
                                waitCounter = 0;
                            }
                        }
                    break;
                }
                break;

            case 18:
                switch(state[0]) {
                // Type 5 draws r = director.randomInt(7), stores it in state[25] and sets x to
                // spawnX - 48 + 16 * r, so r of 3 lands on spawnX and each step of r is one tile.
                case 5:
                    state[25] = director.randomInt(7);
                    state[8] = (spawnX - 48) + state[25] * 16;
                    break;

                // These types jump back to spawn. The previous position is set as well, so the
                // next tile sweep does not span the jump, and the route restarts on leg 0 with no
                // vertical motion.
                case 30:
                case 39:
                case 45:
                    state[8] = spawnX;
                    state[9] = spawnY;
                    state[92] = spawnX;
                    state[93] = spawnY;
                    state[18] = 0;
                    state[13] = 0;
                    verticalAccel = 0;
                    break;
                }
                break;

            case 19:
                if(state[0] == 22)
                    state[12] = 0;
                break;

            case 20:
                if(state[0] == 23)
                    state[12] = 4;
                break;

            // Action 23 flips the facing and clears state[16]; type 3 then goes to action 16, and
            // other types go to action 0 with both speeds at 0.
            case 23:
                state[2]++;
                state[2] %= 2;
                state[16] = 0;
                if(state[0] != 3) {
                    state[1] = 0;
                    state[12] = 0;
                    state[13] = 0;
                    break;
                }
                if(state[0] == 3)
                    state[1] = 16;
                break;

            // On the call where state[15] is 1, type 4 starts falling: speed 2 plus verticalAccel
            // 5 gives moves of 7, 12, 17, 22 and then 25.
            case 25:
                if(state[0] == 4 && state[15] == 1) {
                    controlLocked = true;
                    state[13] = 2;
                    verticalAccel = 5;
                }
                break;

            case 27:
                if(state[0] == 22)
                    state[12] = 0;
                break;

            case 29:
                if(state[0] == 22)
                    state[12] = 0;
                break;

            case 30:
                if(state[0] == 22)
                    state[12] = 8;
                break;

            // Action 32 ends the climb of type 23: controls unlock and motion stops.
            case 32:
                if(state[0] == 23) {
                    controlLocked = false;
                    state[13] = 0;
                    state[12] = 0;
                    verticalAccel = 0;
                }
                break;

            // These actions change nothing in the table; action 14 is stopped just after it.
            case 14:
            case 15:
            case 21:
            case 22:
            case 24:
            case 26:
            case 28:
            case 31:
                break;
            }
            // Catches type 19 once a locked jump turns downward and switches it to action 5. For
            // the action 16 jump, -28 with verticalAccel 4 gives moves of -24, -20, -16, -12, -8,
            // -4, 0 and then 4, the first positive speed.
            if(controlLocked && state[0] == 19 && state[13] > 0)
                state[1] = 5;
            // A vertical speed set above survives only while controlLocked is true. With controls
            // free, state[13] and verticalAccel are cleared on every call. That is why every case
            // that moves an actor up or down also sets controlLocked.
            if(!controlLocked) {
                state[13] = 0;
                verticalAccel = 0;
            }
        }
        // Action 14 freezes the actor: speeds and accelerations are zeroed on each call, paused or
        // not, before the vertical move.
        if(state[1] == 14) {
            state[13] = 0;
            state[12] = 0;
            horizontalAccel = 0;
            verticalAccel = 0;
        }
        // updateStates applies the vertical move itself, paused or not; the horizontal move is
        // left to a separate moveStep call.
        moveVertically();
        state[87] = state[3];
    }

    /**
     * Used by update's airborne branch: x moves by moveSpeed in the facing direction, and facings
     * other than 0 and 1 leave x alone.
     */
    private void moveHorizontal() {
        if(state[2] == 0)
            state[8] -= moveSpeed;
        else
        if(state[2] == 1)
            state[8] += moveSpeed;
    }

    /**
     * gravity is added straight to y, so an airborne actor falls the same distance on each call.
     */
    private void applyGravity() {
        state[9] += gravity;
    }

    /**
     * horizontalAccel is added before x moves by state[12] in the facing direction, so a negative
     * speed moves against the facing. With speed 2 and acceleration 2 the move is 4.
     */
    public final void moveStep() {
        applyHorizontalAccel();
        if(state[2] == 0)
            state[8] -= state[12];
        else
        if(state[2] == 1)
            state[8] += state[12];
        // A slow, locked actor in action 4 or 5 loses 1 speed on calls where state[16] is even, so
        // speed 5 becomes 4. Speeds of 8 or more and negative speeds are not slowed, and the speed
        // does not drop below 0 here.
        if(state[12] < 8 && state[12] > 0 && controlLocked && state[1] >= 4 && state[1] <= 5 && state[16] % 2 == 0) {
            state[12]--;
            if(state[12] <= 0)
                state[12] = 0;
        }
    }

    /**
     * Adds verticalAccel to state[13], caps downward speed at 25 and moves. Upward speed is not
     * capped, so -35 passes unchanged. For type 0 in action 22 or 24 without a stun, the speed is
     * cleared after the move so it does not carry into the next call.
     */
    public final void moveVertically() {
        applyVerticalAccel();
        if(state[13] > 25)
            state[13] = 25;
        state[9] += state[13];
        if(state[0] == 0 && (state[1] == 22 || state[1] == 24) && !stunned)
            state[13] = 0;
    }

    /**
     * Each acceleration is added once per moveStep or moveVertically call, so speed changes with
     * each move rather than with each state-method call.
     */
    private void applyHorizontalAccel() {
        state[12] += horizontalAccel;
    }

    private void applyVerticalAccel() {
        state[13] += verticalAccel;
    }

    /**
     * A shorter array leaves the higher slots unchanged; an array longer than 94 throws
     * ArrayIndexOutOfBoundsException after the first 94 are copied. state[87] is then resynced to
     * the loaded health.
     */
    public final void loadState(int values[]) {
        // facing (2) and x position (8) are kept
        for(int i = 0; i < values.length; i++)
            if(i != 2 && i != 8)
                state[i] = values[i];

        state[87] = state[3];
        // Type 55 is forced to face right and sets levelCleared.
        if(state[0] == 55) {
            state[2] = 1;
            levelCleared = true;
        }
    }

    /**
     * Tests this actor's body against the other actor's box 1 for the other's frame state[17], and
     * on contact places this actor relative to that box. Returns false when this actor is in
     * action 14 or the box is all zeros, which marks a frame with no box.
     */
    public final boolean collidesWithPlayer(Actor actor) {
        if(state[1] == 14)
            return false;
        if(actor.hitBoxes[actor.state[17]][1][0] == 0 && actor.hitBoxes[actor.state[17]][1][1] == 0 && actor.hitBoxes[actor.state[17]][1][2] == 0 && actor.hitBoxes[actor.state[17]][1][3] == 0)
            return false;
        // The box's x edges are mirrored by the other's facing: left = x + box[0] + facing *
        // (width - box[0] - box[2]). With width 32 and box 4 to 20, facing 0 gives x + 4 to x + 20
        // and facing 1 gives x + 12 to x + 28. y is the feet and the top is y minus height;
        // 4-pixel insets on three sides keep grazing contact from counting.
        if(state[8] + state[10] - 4 >= actor.state[8] + actor.hitBoxes[actor.state[17]][1][0] + actor.state[2] * (actor.state[10] - actor.hitBoxes[actor.state[17]][1][0] - actor.hitBoxes[actor.state[17]][1][2]) && state[8] + 4 <= actor.state[8] + actor.hitBoxes[actor.state[17]][1][2] + actor.state[2] * (actor.state[10] - actor.hitBoxes[actor.state[17]][1][0] - actor.hitBoxes[actor.state[17]][1][2]) && state[9] >= actor.state[9] + actor.hitBoxes[actor.state[17]][1][1] && state[9] - state[11] + 4 <= actor.state[9] + actor.hitBoxes[actor.state[17]][1][3]) {
            // On contact, x is set from the unmirrored right edge: other x + box[2] - 22, plus 3
            // when facing right. With other x 100 and box[2] 20 that gives 98, or 101 facing
            // right.
            state[8] = ((actor.state[8] + actor.hitBoxes[actor.state[17]][1][2]) - 22) + state[2] * 3;
            verticalAccel = 0;
            slipping = false;
            sliding = false;
            attackTimer = 0;
            return true;
        } else {
            return false;
        }
    }

    // direction: 0 left, 1 right, 2 up, 3 down; snap == 1 aligns x to the found tile
    public final boolean touchesTile(LevelData2 tileMap, int tileTypes[], int direction, int snap) {
        // Returns false when the top edge is at or above y 0, or when its row lies more than
        // heightTiles rows down. tileMap.tiles is indexed [column][row], with [0] the tile id and
        // [2] a flag that must be 0 for a match.
        if((state[9] - state[11]) / 16 > tileMap.heightTiles || state[9] - state[11] <= 0)
            return false;
        // Scans rows from one speed step back from the current top (y - state[13] - height) up to
        // the current top, over columns x + 8 to x + width - 8, for any tile whose id is in
        // tileTypes.
        if(direction == 2) {
            for(int row = (state[9] - state[13] - state[11]) / 16; row >= (state[9] - state[11]) / 16 && row >= 0; row--) {
                for(int col = (state[8] + 8) / 16; col <= (state[8] + state[10] - 8) / 16; col++) {
                    for(int t = 0; t < tileTypes.length; t++)
                        if(tileMap.tiles[col][row][0] == tileTypes[t] && tileMap.tiles[col][row][2] == 0) {
                            // Aligns x to the found column as col * 16 - 5, plus 3 when facing
                            // right: column 4 gives 59, or 62.
                            if(snap == 1)
                                state[8] = col * 16 - 5 + state[2] * 3;
                            return true;
                        }

                }

            }

        } else
        if(direction == 3) {
            // Scans from the feet row to the row the feet will reach after one more step of
            // state[13].
            for(int row = state[9] / 16; row <= (state[9] + state[13]) / 16; row++) {
                for(int col = (state[8] + 8) / 16; col <= (state[8] - 8 + state[10]) / 16; col++) {
                    for(int t = 0; t < tileTypes.length; t++)
                        if(tileMap.tiles[col][row][0] == tileTypes[t] && tileMap.tiles[col][row][2] == 0) {
                            if(snap == 1) {
                                state[8] = col * 16 - 5 + state[2] * 3;
                                // Unless already stunned, a snapped hit sets stunLength from the
                                // distance to the tile edge. Falling with y 100 onto row 6 (y 96
                                // to 111) gives (112 - 100) / 10 + 1 = 2, and moving up gives (100
                                // - 96) / 4 + 2 = 3. updateStun releases after that many counted
                                // calls.
                                if(!stunned)
                                    if(state[13] > 0)
                                        stunLength = ((row + 1) * 16 - state[9]) / 10 + 1;
                                    else
                                    if(state[13] < 0)
                                        stunLength = (state[9] - row * 16) / 4 + 2;
                                attackTimer = 0;
                            }
                            return true;
                        }

                }

            }

        } else
        if(direction == 0) {
            // With speed 0 or more, the columns run from (x + state[12]) / 16, the left edge one
            // speed step back, down to the current left edge's column. Rows run from feet - 2 up
            // to top + 5 when not falling, and from top + 4 down to feet - 2 when falling; only
            // the scan order and the top margin differ.
            if(state[12] >= 0) {
                for(int col = (state[8] + state[12]) / 16; col >= 0 && col >= (state[8] + 1) / 16; col--) {
                    if(state[13] <= 0) {
                        for(int row = (state[9] - 2) / 16; row >= (state[9] - state[11] + 5) / 16; row--) {
                            for(int t = 0; t < tileTypes.length; t++) {
                                if(tileMap.tiles[col][row][0] != tileTypes[t] || tileMap.tiles[col][row][2] != 0)
                                    continue;
                                return true;
                            }

                        }

                        continue;
                    }
                    for(int row = (state[9] - state[11] + 4) / 16; row <= (state[9] - 2) / 16; row++) {
                        for(int t = 0; t < tileTypes.length; t++) {
                            if(tileMap.tiles[col][row][0] != tileTypes[t] || tileMap.tiles[col][row][2] != 0)
                                continue;
                            return true;
                        }

                    }

                }

            } else {
                // A negative speed here means the actor moved right, so columns run from the right
                // edge one speed step back up to the current right edge.
                for(int col = (state[8] + state[10] + state[12]) / 16; col < tileMap.tiles.length && col <= (state[8] + state[10]) / 16; col++) {
                    if(state[13] <= 0) {
                        for(int row = (state[9] - 2) / 16; row >= (state[9] - state[11] + 5) / 16; row--) {
                            for(int t = 0; t < tileTypes.length; t++) {
                                if(tileMap.tiles[col][row][0] != tileTypes[t] || tileMap.tiles[col][row][2] != 0)
                                    continue;
                                return true;
                            }

                        }

                        continue;
                    }
                    for(int row = (state[9] - state[11] + 4) / 16; row <= (state[9] - 1) / 16; row++) {
                        for(int t = 0; t < tileTypes.length; t++) {
                            if(tileMap.tiles[col][row][0] != tileTypes[t] || tileMap.tiles[col][row][2] != 0)
                                continue;
                            return true;
                        }

                    }

                }

            }
        } else
        if(direction == 1) {
            // The right direction mirrors left: with speed 0 or more, columns run from the right
            // edge one step back to the current right edge; with a negative speed, from x -
            // state[12] down to the current left edge's column.
            if(state[12] >= 0) {
                for(int col = (state[8] + state[10] - state[12]) / 16; col < tileMap.tiles.length && col <= (state[8] + state[10] - 1) / 16; col++) {
                    if(state[13] <= 0) {
                        for(int row = (state[9] - 2) / 16; row >= (state[9] - state[11] + 5) / 16; row--) {
                            for(int t = 0; t < tileTypes.length; t++) {
                                if(tileMap.tiles[col][row][0] != tileTypes[t] || tileMap.tiles[col][row][2] != 0)
                                    continue;
                                return true;
                            }

                        }

                        continue;
                    }
                    for(int row = (state[9] - state[11] + 4) / 16; row <= (state[9] - 1) / 16; row++) {
                        for(int t = 0; t < tileTypes.length; t++) {
                            if(tileMap.tiles[col][row][0] != tileTypes[t] || tileMap.tiles[col][row][2] != 0)
                                continue;
                            return true;
                        }

                    }

                }

            } else {
                for(int col = (state[8] - state[12]) / 16; col >= 0 && col >= state[8] / 16; col--) {
                    if(state[13] <= 0) {
                        for(int row = (state[9] - 2) / 16; row >= (state[9] - state[11] + 5) / 16; row--) {
                            for(int t = 0; t < tileTypes.length; t++) {
                                if(tileMap.tiles[col][row][0] != tileTypes[t] || tileMap.tiles[col][row][2] != 0)
                                    continue;
                                return true;
                            }

                        }

                        continue;
                    }
                    for(int row = (state[9] - state[11] + 4) / 16; row <= (state[9] - 2) / 16; row++) {
                        for(int t = 0; t < tileTypes.length; t++) {
                            if(tileMap.tiles[col][row][0] != tileTypes[t] || tileMap.tiles[col][row][2] != 0)
                                continue;
                            return true;
                        }

                    }

                }

            }
        }
        return false;
    }

    /**
     * Counts stunFrames while stunned; when it reaches stunLength the stun ends, controls unlock
     * and the action returns to 0. With stunLength 3 the release comes on the third call, and a
     * stunLength of 0 or less releases on the first.
     */
    public final void updateStun() {
        if(stunned) {
            stunFrames++;
            if(stunFrames>= stunLength) {
                stunned = false;
                controlLocked = false;
                state[1] = 0;
                stunFrames = 0;
            }
        }
    }

    // direction: 0 left, 1 right, 2 up (ceiling), 3 down (floor)
    public final boolean resolveTileCollision(int direction) {
        // Clamps x into the map first. If the right edge falls in a column past the last one, the
        // actor is placed flush with the right border: with 20 columns and width 24, x 300 becomes
        // 296. A negative x becomes 0.
        if((state[8] + state[10]) / 16 > map.widthTiles - 1)
            state[8] = map.widthTiles * 16 - state[10];
        if(state[8] < 0)
            state[8] = 0;
        // The tile sweep runs while the previous or current feet are above the map's bottom edge,
        // outside actions 22, 24 and 25. A hit returns true at once, which also skips the
        // below-map and camera handling at the end.
        if((state[93] < map.heightTiles * 16 || state[9] < map.heightTiles * 16) && state[1] != 22 && state[1] != 25 && state[1] != 24) {
            // A top edge above y 0 is pushed down to 0 and vertical speed is cleared; verticalAccel
            // 8 then adds downward speed.
            if(state[9] - state[11] < 0) {
                state[9] = state[11];
                verticalAccel = 8;
                state[13] = 0;
            }
            // Rows run from the top edge before the move (from state[93]) up to the current top,
            // over columns x + 2 to x + width - 2. A solid tile counts only when the tile below it
            // is open, so only the underside of a solid block stops upward movement.
            if(direction == 2) {
                for(int row = (state[93] - state[11]) / 16; row >= (state[9] - state[11]) / 16 && row >= 0; row--) {
                    if(row < map.heightTiles) {
                        for(int col = (state[8] + 2) / 16; col <= (state[8] + state[10] - 2) / 16; col++) {
                            if(col < 0)
                                col = 0;
                            else
                            if(col > map.widthTiles - 1)
                                col = map.widthTiles - 1;
                            // typeRules[game.level][3] picks which tile id ranges count
                            // as solid. Rules 0 and 2 share ranges. Rule 3 appears only in the
                            // floor branch, so under it no tile stops upward or sideways movement.
                            if(map.typeRules[game.level][3] == 0 || map.typeRules[game.level][3] == 2) {
                                // Under rules 0 and 2, ids 0–8 and 13–22 with flag 0 are solid;
                                // below them, -1, 9–12, 23 and up, or a nonzero flag count as
                                // open.
                                if(map.tiles[col][row][2] == 0 && (map.tiles[col][row][0] >= 0 && map.tiles[col][row][0] <= 8 || map.tiles[col][row][0] >= 13 && map.tiles[col][row][0] <= 22))
                                    if(map.tiles[col][row + 1][2] == 0) {
                                        if(map.tiles[col][row + 1][0] == -1 || map.tiles[col][row + 1][0] >= 23 || map.tiles[col][row + 1][0] >= 9 && map.tiles[col][row + 1][0] <= 12) {
                                            // The top edge is placed at the tile's bottom: row 4
                                            // and height 32 give y = 80 + 32 = 112. verticalAccel 3
                                            // adds downward speed from the next vertical step.
                                            state[9] = (row + 1) * 16 + state[11];
                                            verticalAccel = 3;
                                            state[13] = 0;
                                            return true;
                                        }
                                    } else
                                    if(map.tiles[col][row + 1][2] != 0) {
                                        state[9] = (row + 1) * 16 + state[11];
                                        verticalAccel = 3;
                                        state[13] = 0;
                                        return true;
                                    }
                            } else
                            if(map.typeRules[game.level][3] == 1) {
                                // Rule 1: solid ids are 0–19 and 25–27; open below means -1,
                                // 20–24, 28 and up, or a nonzero flag.
                                if(map.tiles[col][row][2] == 0 && (map.tiles[col][row][0] >= 0 && map.tiles[col][row][0] <= 19 || map.tiles[col][row][0] >= 25 && map.tiles[col][row][0] <= 27))
                                    if(map.tiles[col][row + 1][2] == 0) {
                                        if(map.tiles[col][row + 1][0] == -1 || map.tiles[col][row + 1][0] >= 28 || map.tiles[col][row + 1][0] >= 20 && map.tiles[col][row + 1][0] <= 24) {
                                            state[9] = (row + 1) * 16 + state[11];
                                            verticalAccel = 3;
                                            state[13] = 0;
                                            return true;
                                        }
                                    } else
                                    if(map.tiles[col][row + 1][2] != 0) {
                                        state[9] = (row + 1) * 16 + state[11];
                                        verticalAccel = 3;
                                        state[13] = 0;
                                        return true;
                                    }
                            } else
                            if(map.typeRules[game.level][3] == 4) {
                                // Rule 4: solid ids 0–4; open below is -1, 5 and up, or a nonzero
                                // flag.
                                if(map.tiles[col][row][2] == 0 && map.tiles[col][row][0] >= 0 && map.tiles[col][row][0] <= 4)
                                    if(map.tiles[col][row + 1][2] == 0) {
                                        if(map.tiles[col][row + 1][0] == -1 || map.tiles[col][row + 1][0] >= 5) {
                                            state[9] = (row + 1) * 16 + state[11];
                                            verticalAccel = 3;
                                            state[13] = 0;
                                            return true;
                                        }
                                    } else
                                    if(map.tiles[col][row + 1][2] != 0) {
                                        state[9] = (row + 1) * 16 + state[11];
                                        verticalAccel = 3;
                                        state[13] = 0;
                                        return true;
                                    }
                            } else
                            if(map.typeRules[game.level][3] == 5 && map.tiles[col][row][2] == 0 && map.tiles[col][row][0] >= 0 && map.tiles[col][row][0] <= 5)
                                if(map.tiles[col][row + 1][2] == 0) {
                                    // Rule 5: solid ids 0–5; open below is -1, 6 and up, or a
                                    // nonzero flag.
                                    if(map.tiles[col][row + 1][0] == -1 || map.tiles[col][row + 1][0] >= 6) {
                                        state[9] = (row + 1) * 16 + state[11];
                                        verticalAccel = 3;
                                        state[13] = 0;
                                        return true;
                                    }
                                } else
                                if(map.tiles[col][row + 1][2] != 0) {
                                    state[9] = (row + 1) * 16 + state[11];
                                    verticalAccel = 3;
                                    state[13] = 0;
                                    return true;
                                }
                        }

                    }
                }

            } else
            if(direction == 3) {
                // An airborne actor is reported as landed without any tile scan; only attackTimer
                // is reset.
                if(airborne) {
                    attackTimer = 0;
                    return true;
                }
                // Floor rows run from one past the row holding the previous feet minus 6 down to
                // the current feet row. With previous y 96 and y 110 that is (96 - 6) / 16 + 1 = 6
                // to 110 / 16 = 6, so row 6 (y 96 to 111) is checked and a landing sets y back to
                // 96; an actor standing at 96 keeps landing on row 6.
                for(int row = (state[93] - 6) / 16 + 1; row <= state[9] / 16; row++) {
                    if(row < map.heightTiles) {
                        // Columns follow the horizontal move. Moving right or standing still, they
                        // run from the previous left edge + 4 to the current right edge - 4;
                        // moving left (the else branch), from the previous right edge - 4 down to
                        // the current left edge + 4.
                        if(state[8] >= state[92]) {
                            for(int col = (state[92] + 4) / 16; col <= (state[8] - 4 + state[10]) / 16; col++) {
                                if(col < 0)
                                    col = 0;
                                else
                                if(col > map.widthTiles - 1)
                                    col = map.widthTiles - 1;
                                if(map.typeRules[game.level][3] == 0 || map.typeRules[game.level][3] == 2) {
                                    // Floors under rules 0 and 2 cover more ids than ceilings and
                                    // walls: 0–8, 13–24 and 28–38. The tile above must be open:
                                    // -1, 9–12, 25–27, 39 and up, or a nonzero flag.
                                    if(map.tiles[col][row][2] == 0 && (map.tiles[col][row][0] >= 0 && map.tiles[col][row][0] <= 8 || map.tiles[col][row][0] >= 13 && map.tiles[col][row][0] <= 24 || map.tiles[col][row][0] >= 28 && map.tiles[col][row][0] <= 38))
                                        if(map.tiles[col][row - 1][2] == 0) {
                                            if(map.tiles[col][row - 1][0] == -1 || map.tiles[col][row - 1][0] >= 39 || map.tiles[col][row - 1][0] >= 9 && map.tiles[col][row - 1][0] <= 12 || map.tiles[col][row - 1][0] >= 25 && map.tiles[col][row - 1][0] <= 27) {
                                                // Ids 13–15, 19, 20, 24 and 28 set slipping; other
                                                // floor ids clear it.
                                                if(map.tiles[col][row][0] >= 13 && map.tiles[col][row][0] <= 15 || map.tiles[col][row][0] == 19 || map.tiles[col][row][0] == 20 || map.tiles[col][row][0] == 24 || map.tiles[col][row][0] == 28)
                                                    slipping = true;
                                                else
                                                    slipping = false;
                                                // Only a landing that is not moving up snaps the
                                                // feet to the tile top and stops vertical motion; a
                                                // rising actor still gets true but keeps its
                                                // position.
                                                if(state[13] >= 0) {
                                                    state[9] = row * 16;
                                                    verticalAccel = 0;
                                                    state[13] = 0;
                                                }
                                                // While state[19] is under 10, the landing point is
                                                // recorded in state[30]/[31] as the tile's centre x
                                                // and the feet y; column 5 gives x 88. The below-map
                                                // handling for type 0 sends the actor back there.
                                                if(state[19] < 10) {
                                                    state[30] = col * 16 + 8;
                                                    state[31] = state[9];
                                                }
                                                // A floor landing unlocks controls, ending any
                                                // locked jump or fall.
                                                controlLocked = false;
                                                attackTimer = 0;
                                                return true;
                                            }
                                        } else
                                        if(map.tiles[col][row - 1][2] != 0) {
                                            if(map.tiles[col][row][0] >= 13 && map.tiles[col][row][0] <= 15 || map.tiles[col][row][0] == 19 || map.tiles[col][row][0] == 20 || map.tiles[col][row][0] == 24 || map.tiles[col][row][0] == 28)
                                                slipping = true;
                                            else
                                                slipping = false;
                                            if(state[13] >= 0) {
                                                state[9] = row * 16;
                                                verticalAccel = 0;
                                                state[13] = 0;
                                            }
                                            if(state[19] < 10) {
                                                state[30] = col * 16 + 8;
                                                state[31] = state[9];
                                            }
                                            controlLocked = false;
                                            attackTimer = 0;
                                            return true;
                                        }
                                } else
                                if(map.typeRules[game.level][3] == 1) {
                                    // Rule 1 floor: ids 0–27 are solid, with -1, 28 and up or a
                                    // nonzero flag open above. Ids under 20 set sliding and others
                                    // clear it; rules 3, 4 and 5 leave slipping and sliding
                                    // untouched.
                                    if(map.tiles[col][row][2] == 0 && (map.tiles[col][row][0] >= 0 && map.tiles[col][row][0] <= 27))
                                        if(map.tiles[col][row - 1][2] == 0) {
                                            if(map.tiles[col][row - 1][0] == -1 || map.tiles[col][row - 1][0] >= 28) {
                                                if(map.tiles[col][row][0] < 20)
                                                    sliding = true;
                                                else
                                                    sliding = false;
                                                if(state[13] >= 0) {
                                                    state[9] = row * 16;
                                                    verticalAccel = 0;
                                                    state[13] = 0;
                                                }
                                                if(state[19] < 10) {
                                                    state[30] = col * 16 + 8;
                                                    state[31] = state[9];
                                                }
                                                controlLocked = false;
                                                attackTimer = 0;
                                                return true;
                                            }
                                        } else
                                        if(map.tiles[col][row - 1][2] != 0) {
                                            if(map.tiles[col][row][0] < 20)
                                                sliding = true;
                                            else
                                                sliding = false;
                                            if(state[13] >= 0) {
                                                state[9] = row * 16;
                                                verticalAccel = 0;
                                                state[13] = 0;
                                            }
                                            if(state[19] < 10) {
                                                state[30] = col * 16 + 8;
                                                state[31] = state[9];
                                            }
                                            controlLocked = false;
                                            attackTimer = 0;
                                            return true;
                                        }
                                } else
                                if(map.typeRules[game.level][3] == 3) {
                                    // Rule 3 floor: ids 0–7, with -1, 8 and up or a nonzero flag
                                    // open above.
                                    if(map.tiles[col][row][2] == 0 && (map.tiles[col][row][0] >= 0 && map.tiles[col][row][0] <= 7))
                                        if(map.tiles[col][row - 1][2] == 0) {
                                            if(map.tiles[col][row - 1][0] == -1 || map.tiles[col][row - 1][0] >= 8) {
                                                if(state[13] >= 0) {
                                                    state[9] = row * 16;
                                                    verticalAccel = 0;
                                                    state[13] = 0;
                                                }
                                                if(state[19] < 10) {
                                                    state[30] = col * 16 + 8;
                                                    state[31] = state[9];
                                                }
                                                controlLocked = false;
                                                attackTimer = 0;
                                                return true;
                                            }
                                        } else
                                        if(map.tiles[col][row - 1][2] != 0) {
                                            if(state[13] >= 0) {
                                                state[9] = row * 16;
                                                verticalAccel = 0;
                                                state[13] = 0;
                                            }
                                            if(state[19] < 10) {
                                                state[30] = col * 16 + 8;
                                                state[31] = state[9];
                                            }
                                            controlLocked = false;
                                            attackTimer = 0;
                                            return true;
                                        }
                                } else
                                if(map.typeRules[game.level][3] == 4) {
                                    // Rule 4 floor: ids 0–10, with -1, 11 and up or a nonzero flag
                                    // open above.
                                    if(map.tiles[col][row][2] == 0 && (map.tiles[col][row][0] >= 0 && map.tiles[col][row][0] <= 10))
                                        if(map.tiles[col][row - 1][2] == 0) {
                                            if(map.tiles[col][row - 1][0] == -1 || map.tiles[col][row - 1][0] >= 11) {
                                                if(state[13] >= 0) {
                                                    state[9] = row * 16;
                                                    verticalAccel = 0;
                                                    state[13] = 0;
                                                }
                                                if(state[19] < 10) {
                                                    state[30] = col * 16 + 8;
                                                    state[31] = state[9];
                                                }
                                                controlLocked = false;
                                                attackTimer = 0;
                                                return true;
                                            }
                                        } else
                                        if(map.tiles[col][row - 1][2] != 0) {
                                            if(state[13] >= 0) {
                                                state[9] = row * 16;
                                                verticalAccel = 0;
                                                state[13] = 0;
                                            }
                                            if(state[19] < 10) {
                                                state[30] = col * 16 + 8;
                                                state[31] = state[9];
                                            }
                                            controlLocked = false;
                                            attackTimer = 0;
                                            return true;
                                        }
                                } else
                                if(map.typeRules[game.level][3] == 5 && map.tiles[col][row][2] == 0 && map.tiles[col][row][0] >= 0 && map.tiles[col][row][0] <= 15)
                                    if(map.tiles[col][row - 1][2] == 0) {
                                        // Rule 5 floor: ids 0–15, with -1, 16 and up or a nonzero
                                        // flag open above.
                                        if(map.tiles[col][row - 1][0] == -1 || map.tiles[col][row - 1][0] >= 16) {
                                            if(state[13] >= 0) {
                                                state[9] = row * 16;
                                                verticalAccel = 0;
                                                state[13] = 0;
                                            }
                                            if(state[19] < 10) {
                                                state[30] = col * 16 + 8;
                                                state[31] = state[9];
                                            }
                                            controlLocked = false;
                                            attackTimer = 0;
                                            return true;
                                        }
                                    } else
                                    if(map.tiles[col][row - 1][2] != 0) {
                                        if(state[13] >= 0) {
                                            state[9] = row * 16;
                                            verticalAccel = 0;
                                            state[13] = 0;
                                        }
                                        if(state[19] < 10) {
                                            state[30] = col * 16 + 8;
                                            state[31] = state[9];
                                        }
                                        controlLocked = false;
                                        attackTimer = 0;
                                        return true;
                                    }
                            }

                        } else {
                            for(int col = (state[92] - 4 + state[10]) / 16; col >= (state[8] + 4) / 16; col--) {
                                if(col < 0)
                                    col = 0;
                                else
                                if(col > map.widthTiles - 1)
                                    col = map.widthTiles - 1;
                                if(map.typeRules[game.level][3] == 0 || map.typeRules[game.level][3] == 2) {
                                    if(map.tiles[col][row][2] == 0 && (map.tiles[col][row][0] >= 0 && map.tiles[col][row][0] <= 8 || map.tiles[col][row][0] >= 13 && map.tiles[col][row][0] <= 24 || map.tiles[col][row][0] >= 28 && map.tiles[col][row][0] <= 38))
                                        if(map.tiles[col][row - 1][2] == 0) {
                                            if(map.tiles[col][row - 1][0] == -1 || map.tiles[col][row - 1][0] >= 39 || map.tiles[col][row - 1][0] >= 9 && map.tiles[col][row - 1][0] <= 12 || map.tiles[col][row - 1][0] >= 25 && map.tiles[col][row - 1][0] <= 27) {
                                                if(map.tiles[col][row][0] >= 13 && map.tiles[col][row][0] <= 15 || map.tiles[col][row][0] == 19 || map.tiles[col][row][0] == 20 || map.tiles[col][row][0] == 24 || map.tiles[col][row][0] == 28)
                                                    slipping = true;
                                                else
                                                    slipping = false;
                                                if(state[13] >= 0) {
                                                    state[9] = row * 16;
                                                    verticalAccel = 0;
                                                    state[13] = 0;
                                                }
                                                if(state[19] < 10) {
                                                    state[30] = col * 16 + 8;
                                                    state[31] = state[9];
                                                }
                                                controlLocked = false;
                                                attackTimer = 0;
                                                return true;
                                            }
                                        } else
                                        if(map.tiles[col][row - 1][2] != 0) {
                                            if(map.tiles[col][row][0] >= 13 && map.tiles[col][row][0] <= 15 || map.tiles[col][row][0] == 19 || map.tiles[col][row][0] == 20 || map.tiles[col][row][0] == 24 || map.tiles[col][row][0] == 28)
                                                slipping = true;
                                            else
                                                slipping = false;
                                            if(state[13] >= 0) {
                                                state[9] = row * 16;
                                                verticalAccel = 0;
                                                state[13] = 0;
                                            }
                                            if(state[19] < 10) {
                                                state[30] = col * 16 + 8;
                                                state[31] = state[9];
                                            }
                                            controlLocked = false;
                                            attackTimer = 0;
                                            return true;
                                        }
                                } else
                                if(map.typeRules[game.level][3] == 1) {
                                    if(map.tiles[col][row][2] == 0 && (map.tiles[col][row][0] >= 0 && map.tiles[col][row][0] <= 27))
                                        if(map.tiles[col][row - 1][2] == 0) {
                                            if(map.tiles[col][row - 1][0] == -1 || map.tiles[col][row - 1][0] >= 28) {
                                                if(map.tiles[col][row][0] < 20)
                                                    sliding = true;
                                                else
                                                    sliding = false;
                                                if(state[13] >= 0) {
                                                    state[9] = row * 16;
                                                    verticalAccel = 0;
                                                    state[13] = 0;
                                                }
                                                if(state[19] < 10) {
                                                    state[30] = col * 16 + 8;
                                                    state[31] = state[9];
                                                }
                                                controlLocked = false;
                                                attackTimer = 0;
                                                return true;
                                            }
                                        } else
                                        if(map.tiles[col][row - 1][2] != 0) {
                                            if(map.tiles[col][row][0] < 20)
                                                sliding = true;
                                            else
                                                sliding = false;
                                            if(state[13] >= 0) {
                                                state[9] = row * 16;
                                                verticalAccel = 0;
                                                state[13] = 0;
                                            }
                                            if(state[19] < 10) {
                                                state[30] = col * 16 + 8;
                                                state[31] = state[9];
                                            }
                                            controlLocked = false;
                                            attackTimer = 0;
                                            return true;
                                        }
                                } else
                                if(map.typeRules[game.level][3] == 3) {
                                    if(map.tiles[col][row][2] == 0 && (map.tiles[col][row][0] >= 0 && map.tiles[col][row][0] <= 7))
                                        if(map.tiles[col][row - 1][2] == 0) {
                                            if(map.tiles[col][row - 1][0] == -1 || map.tiles[col][row - 1][0] >= 8) {
                                                if(state[13] >= 0) {
                                                    state[9] = row * 16;
                                                    verticalAccel = 0;
                                                    state[13] = 0;
                                                }
                                                if(state[19] < 10) {
                                                    state[30] = col * 16 + 8;
                                                    state[31] = state[9];
                                                }
                                                controlLocked = false;
                                                attackTimer = 0;
                                                return true;
                                            }
                                        } else
                                        if(map.tiles[col][row - 1][2] != 0) {
                                            if(state[13] >= 0) {
                                                state[9] = row * 16;
                                                verticalAccel = 0;
                                                state[13] = 0;
                                            }
                                            if(state[19] < 10) {
                                                state[30] = col * 16 + 8;
                                                state[31] = state[9];
                                            }
                                            controlLocked = false;
                                            attackTimer = 0;
                                            return true;
                                        }
                                } else
                                if(map.typeRules[game.level][3] == 4) {
                                    if(map.tiles[col][row][2] == 0 && (map.tiles[col][row][0] >= 0 && map.tiles[col][row][0] <= 10))
                                        if(map.tiles[col][row - 1][2] == 0) {
                                            if(map.tiles[col][row - 1][0] == -1 || map.tiles[col][row - 1][0] >= 11) {
                                                if(state[13] >= 0) {
                                                    state[9] = row * 16;
                                                    verticalAccel = 0;
                                                    state[13] = 0;
                                                }
                                                if(state[19] < 10) {
                                                    state[30] = col * 16 + 8;
                                                    state[31] = state[9];
                                                }
                                                controlLocked = false;
                                                attackTimer = 0;
                                                return true;
                                            }
                                        } else
                                        if(map.tiles[col][row - 1][2] != 0) {
                                            if(state[13] >= 0) {
                                                state[9] = row * 16;
                                                verticalAccel = 0;
                                                state[13] = 0;
                                            }
                                            if(state[19] < 10) {
                                                state[30] = col * 16 + 8;
                                                state[31] = state[9];
                                            }
                                            controlLocked = false;
                                            attackTimer = 0;
                                            return true;
                                        }
                                } else
                                if(map.typeRules[game.level][3] == 5 && map.tiles[col][row][2] == 0 && map.tiles[col][row][0] >= 0 && map.tiles[col][row][0] <= 15)
                                    if(map.tiles[col][row - 1][2] == 0) {
                                        if(map.tiles[col][row - 1][0] == -1 || map.tiles[col][row - 1][0] >= 16) {
                                            if(state[13] >= 0) {
                                                state[9] = row * 16;
                                                verticalAccel = 0;
                                                state[13] = 0;
                                            }
                                            if(state[19] < 10) {
                                                state[30] = col * 16 + 8;
                                                state[31] = state[9];
                                            }
                                            controlLocked = false;
                                            attackTimer = 0;
                                            return true;
                                        }
                                    } else
                                    if(map.tiles[col][row - 1][2] != 0) {
                                        if(state[13] >= 0) {
                                            state[9] = row * 16;
                                            verticalAccel = 0;
                                            state[13] = 0;
                                        }
                                        if(state[19] < 10) {
                                            state[30] = col * 16 + 8;
                                            state[31] = state[9];
                                        }
                                        controlLocked = false;
                                        attackTimer = 0;
                                        return true;
                                    }
                            }

                        }
                    }
                }

            } else
            if(direction == 0) {
                // If the actor moved left or stayed put, columns run from the previous left edge
                // down to the current one, and a hit puts x on the tile's right side. The else
                // branch handles a rightward move and places the actor left of the tile. The sweep
                // follows the actual move, so the direction argument only chooses how an unmoved
                // actor is tested and which border clamp returns true.
                if(state[92] >= state[8]) {
                    for(int col = (state[92] + 1) / 16; col >= 0 && col >= state[8] / 16; col--) {
                        if(col < 0)
                            col = 0;
                        else
                        if(col > map.widthTiles - 1)
                            col = map.widthTiles - 1;
                        // When the actor moved up or not at all, rows run from feet - 4 up to top
                        // + 5; when it moved down, from top + 4 down to feet - 4. Rows at or past
                        // heightTiles are skipped.
                        if(state[93] >= state[9]) {
                            for(int row = (state[9] - 4) / 16; row >= (state[9] - state[11] + 5) / 16; row--) {
                                if(row >= map.heightTiles)
                                    continue;
                                if(map.typeRules[game.level][3] == 0 || map.typeRules[game.level][3] == 2) {
                                    if(map.tiles[col][row][2] == 0 && (map.tiles[col][row][0] >= 0 && map.tiles[col][row][0] <= 8 || map.tiles[col][row][0] >= 13 && map.tiles[col][row][0] <= 22)) {
                                        // A hit puts the left edge on the tile's right side:
                                        // column 3 gives x 64.
                                        state[8] = (col + 1) * 16;
                                        // Horizontal speed is cleared except in actions 20, 29 and
                                        // 30 or while controls are locked; in those cases the
                                        // speed is kept.
                                        if(state[1] != 20 && state[1] != 29 && state[1] != 30 && !controlLocked) {
                                            state[12] = 0;
                                            horizontalAccel = 0;
                                        }
                                        return true;
                                    }
                                    continue;
                                }
                                if(map.typeRules[game.level][3] == 1) {
                                    if(map.tiles[col][row][2] == 0 && (map.tiles[col][row][0] >= 0 && map.tiles[col][row][0] <= 19 || map.tiles[col][row][0] >= 25 && map.tiles[col][row][0] <= 27)) {
                                        state[8] = (col + 1) * 16;
                                        if(state[1] != 20 && state[1] != 29 && state[1] != 30 && !controlLocked) {
                                            state[12] = 0;
                                            horizontalAccel = 0;
                                        }
                                        return true;
                                    }
                                    continue;
                                }
                                if(map.typeRules[game.level][3] == 4) {
                                    if(map.tiles[col][row][2] == 0 && (map.tiles[col][row][0] >= 0 && map.tiles[col][row][0] <= 4)) {
                                        state[8] = (col + 1) * 16;
                                        if(state[1] != 20 && state[1] != 29 && state[1] != 30 && !controlLocked) {
                                            state[12] = 0;
                                            horizontalAccel = 0;
                                        }
                                        return true;
                                    }
                                    continue;
                                }
                                if(map.typeRules[game.level][3] == 5 && map.tiles[col][row][2] == 0 && (map.tiles[col][row][0] >= 0 && map.tiles[col][row][0] <= 5)) {
                                    state[8] = (col + 1) * 16;
                                    if(state[1] != 20 && state[1] != 29 && state[1] != 30 && !controlLocked) {
                                        state[12] = 0;
                                        horizontalAccel = 0;
                                    }
                                    return true;
                                }
                            }

                        } else {
                            for(int row = (state[9] - state[11] + 4) / 16; row <= (state[9] - 4) / 16; row++) {
                                if(row >= map.heightTiles)
                                    continue;
                                if(map.typeRules[game.level][3] == 0 || map.typeRules[game.level][3] == 2) {
                                    if(map.tiles[col][row][2] == 0 && (map.tiles[col][row][0] >= 0 && map.tiles[col][row][0] <= 8 || map.tiles[col][row][0] >= 13 && map.tiles[col][row][0] <= 22)) {
                                        state[8] = (col + 1) * 16;
                                        if(state[1] != 20 && state[1] != 29 && state[1] != 30 && !controlLocked) {
                                            state[12] = 0;
                                            horizontalAccel = 0;
                                        }
                                        return true;
                                    }
                                    continue;
                                }
                                if(map.typeRules[game.level][3] == 1) {
                                    if(map.tiles[col][row][2] == 0 && (map.tiles[col][row][0] >= 0 && map.tiles[col][row][0] <= 19 || map.tiles[col][row][0] >= 25 && map.tiles[col][row][0] <= 27)) {
                                        state[8] = (col + 1) * 16;
                                        if(state[1] != 20 && state[1] != 29 && state[1] != 30 && !controlLocked) {
                                            state[12] = 0;
                                            horizontalAccel = 0;
                                        }
                                        return true;
                                    }
                                    continue;
                                }
                                if(map.typeRules[game.level][3] == 4) {
                                    if(map.tiles[col][row][2] == 0 && (map.tiles[col][row][0] >= 0 && map.tiles[col][row][0] <= 4)) {
                                        state[8] = (col + 1) * 16;
                                        if(state[1] != 20 && state[1] != 29 && state[1] != 30 && !controlLocked) {
                                            state[12] = 0;
                                            horizontalAccel = 0;
                                        }
                                        return true;
                                    }
                                    continue;
                                }
                                if(map.typeRules[game.level][3] == 5 && map.tiles[col][row][2] == 0 && (map.tiles[col][row][0] >= 0 && map.tiles[col][row][0] <= 5)) {
                                    state[8] = (col + 1) * 16;
                                    if(state[1] != 20 && state[1] != 29 && state[1] != 30 && !controlLocked) {
                                        state[12] = 0;
                                        horizontalAccel = 0;
                                    }
                                    return true;
                                }
                            }

                        }
                    }

                    // At the map's left edge, x is held at 2 and the speed is cleared outside
                    // actions 20, 29 and 30; types other than 0 get true.
                    if(state[8] < 2) {
                        state[8] = 2;
                        if(state[1] != 20 && state[1] != 29 && state[1] != 30) {
                            state[12] = 0;
                            horizontalAccel = 0;
                        }
                        if(state[0] != 0)
                            return true;
                    }
                } else {
                    // The actor moved right, so columns run from the previous right edge to the
                    // current one.
                    for(int col = (state[92] + state[10] - 1) / 16; col < map.tiles.length && col <= (state[8] + state[10] - 1) / 16; col++) {
                        if(col < 0)
                            col = 0;
                        else
                        if(col > map.widthTiles - 1)
                            col = map.widthTiles - 1;
                        if(state[93] >= state[9]) {
                            for(int row = (state[9] - 4) / 16; row >= (state[9] - state[11] + 5) / 16; row--) {
                                if(row >= map.heightTiles)
                                    continue;
                                if(map.typeRules[game.level][3] == 0 || map.typeRules[game.level][3] == 2) {
                                    if(map.tiles[col][row][2] == 0 && (map.tiles[col][row][0] >= 0 && map.tiles[col][row][0] <= 8 || map.tiles[col][row][0] >= 13 && map.tiles[col][row][0] <= 22)) {
                                        // A hit puts the right edge on the tile's left side:
                                        // column 10 with width 24 gives x 136.
                                        state[8] = col * 16 - state[10];
                                        if(state[1] != 20 && state[1] != 29 && state[1] != 30 && !controlLocked) {
                                            state[12] = 0;
                                            horizontalAccel = 0;
                                        }
                                        return true;
                                    }
                                    continue;
                                }
                                if(map.typeRules[game.level][3] == 1) {
                                    if(map.tiles[col][row][2] == 0 && (map.tiles[col][row][0] >= 0 && map.tiles[col][row][0] <= 19 || map.tiles[col][row][0] >= 25 && map.tiles[col][row][0] <= 27)) {
                                        state[8] = col * 16 - state[10];
                                        if(state[1] != 20 && state[1] != 29 && state[1] != 30 && !controlLocked) {
                                            state[12] = 0;
                                            horizontalAccel = 0;
                                        }
                                        return true;
                                    }
                                    continue;
                                }
                                if(map.typeRules[game.level][3] == 4) {
                                    if(map.tiles[col][row][2] == 0 && (map.tiles[col][row][0] >= 0 && map.tiles[col][row][0] <= 4)) {
                                        state[8] = col * 16 - state[10];
                                        if(state[1] != 20 && state[1] != 29 && state[1] != 30 && !controlLocked) {
                                            state[12] = 0;
                                            horizontalAccel = 0;
                                        }
                                        return true;
                                    }
                                    continue;
                                }
                                if(map.typeRules[game.level][3] == 5 && map.tiles[col][row][2] == 0 && (map.tiles[col][row][0] >= 0 && map.tiles[col][row][0] <= 5)) {
                                    state[8] = col * 16 - state[10];
                                    if(state[1] != 20 && state[1] != 29 && state[1] != 30 && !controlLocked) {
                                        state[12] = 0;
                                        horizontalAccel = 0;
                                    }
                                    return true;
                                }
                            }

                        } else {
                            for(int row = (state[9] - state[11] + 4) / 16; row <= (state[9] - 4) / 16; row++) {
                                if(row >= map.heightTiles)
                                    continue;
                                if(map.typeRules[game.level][3] == 0 || map.typeRules[game.level][3] == 2) {
                                    if(map.tiles[col][row][2] == 0 && (map.tiles[col][row][0] >= 0 && map.tiles[col][row][0] <= 8 || map.tiles[col][row][0] >= 13 && map.tiles[col][row][0] <= 22)) {
                                        state[8] = col * 16 - state[10];
                                        if(state[1] != 20 && state[1] != 29 && state[1] != 30 && !controlLocked) {
                                            state[12] = 0;
                                            horizontalAccel = 0;
                                        }
                                        return true;
                                    }
                                    continue;
                                }
                                if(map.typeRules[game.level][3] == 1) {
                                    if(map.tiles[col][row][2] == 0 && (map.tiles[col][row][0] >= 0 && map.tiles[col][row][0] <= 19 || map.tiles[col][row][0] >= 25 && map.tiles[col][row][0] <= 27)) {
                                        state[8] = col * 16 - state[10];
                                        if(state[1] != 20 && state[1] != 29 && state[1] != 30 && !controlLocked) {
                                            state[12] = 0;
                                            horizontalAccel = 0;
                                        }
                                        return true;
                                    }
                                    continue;
                                }
                                if(map.typeRules[game.level][3] == 4) {
                                    if(map.tiles[col][row][2] == 0 && (map.tiles[col][row][0] >= 0 && map.tiles[col][row][0] <= 4)) {
                                        state[8] = col * 16 - state[10];
                                        if(state[1] != 20 && state[1] != 29 && state[1] != 30 && !controlLocked) {
                                            state[12] = 0;
                                            horizontalAccel = 0;
                                        }
                                        return true;
                                    }
                                    continue;
                                }
                                if(map.typeRules[game.level][3] == 5 && map.tiles[col][row][2] == 0 && (map.tiles[col][row][0] >= 0 && map.tiles[col][row][0] <= 5)) {
                                    state[8] = col * 16 - state[10];
                                    if(state[1] != 20 && state[1] != 29 && state[1] != 30 && !controlLocked) {
                                        state[12] = 0;
                                        horizontalAccel = 0;
                                    }
                                    return true;
                                }
                            }

                        }
                    }

                    // Near the right border, x is held 2 pixels inside it; this branch returns
                    // nothing here.
                    if(state[8] + state[10] + 2 > map.widthTiles * 16) {
                        state[8] = map.widthTiles * 16 - 2 - state[10];
                        if(state[1] != 20 && state[1] != 29 && state[1] != 30) {
                            state[12] = 0;
                            horizontalAccel = 0;
                        }
                    }
                }
            } else
            if(direction == 1)
                if(state[8] >= state[92]) {
                    // Mirrors the left-wall branch: a rightward or zero move sweeps right,
                    // otherwise left. Here the right-border clamp returns true for types other
                    // than 0, and the left clamp returns nothing.
                    for(int col = (state[92] + state[10] - 1) / 16; col < map.tiles.length && col <= (state[8] + state[10]) / 16; col++) {
                        if(col < 0)
                            col = 0;
                        else
                        if(col > map.widthTiles - 1)
                            col = map.widthTiles - 1;
                        if(state[93] >= state[9]) {
                            for(int row = (state[9] - 4) / 16; row >= (state[9] - state[11] + 5) / 16; row--) {
                                if(row >= map.heightTiles)
                                    continue;
                                if(map.typeRules[game.level][3] == 0 || map.typeRules[game.level][3] == 2) {
                                    if(map.tiles[col][row][2] == 0 && (map.tiles[col][row][0] >= 0 && map.tiles[col][row][0] <= 8 || map.tiles[col][row][0] >= 13 && map.tiles[col][row][0] <= 22)) {
                                        state[8] = col * 16 - state[10];
                                        if(state[1] != 20 && state[1] != 29 && state[1] != 30 && !controlLocked) {
                                            state[12] = 0;
                                            horizontalAccel = 0;
                                        }
                                        return true;
                                    }
                                    continue;
                                }
                                if(map.typeRules[game.level][3] == 1) {
                                    if(map.tiles[col][row][2] == 0 && (map.tiles[col][row][0] >= 0 && map.tiles[col][row][0] <= 19 || map.tiles[col][row][0] >= 25 && map.tiles[col][row][0] <= 27)) {
                                        state[8] = col * 16 - state[10];
                                        if(state[1] != 20 && state[1] != 29 && state[1] != 30 && !controlLocked) {
                                            state[12] = 0;
                                            horizontalAccel = 0;
                                        }
                                        return true;
                                    }
                                    continue;
                                }
                                if(map.typeRules[game.level][3] == 4) {
                                    if(map.tiles[col][row][2] == 0 && (map.tiles[col][row][0] >= 0 && map.tiles[col][row][0] <= 4)) {
                                        state[8] = col * 16 - state[10];
                                        if(state[1] != 20 && state[1] != 29 && state[1] != 30 && !controlLocked) {
                                            state[12] = 0;
                                            horizontalAccel = 0;
                                        }
                                        return true;
                                    }
                                    continue;
                                }
                                if(map.typeRules[game.level][3] == 5 && map.tiles[col][row][2] == 0 && (map.tiles[col][row][0] >= 0 && map.tiles[col][row][0] <= 5)) {
                                    state[8] = col * 16 - state[10];
                                    if(state[1] != 20 && state[1] != 29 && state[1] != 30 && !controlLocked) {
                                        state[12] = 0;
                                        horizontalAccel = 0;
                                    }
                                    return true;
                                }
                            }

                        } else {
                            for(int row = (state[9] - state[11] + 4) / 16; row <= (state[9] - 4) / 16; row++) {
                                if(row >= map.heightTiles)
                                    continue;
                                if(map.typeRules[game.level][3] == 0 || map.typeRules[game.level][3] == 2) {
                                    if(map.tiles[col][row][2] == 0 && (map.tiles[col][row][0] >= 0 && map.tiles[col][row][0] <= 8 || map.tiles[col][row][0] >= 13 && map.tiles[col][row][0] <= 22)) {
                                        state[8] = col * 16 - state[10];
                                        if(state[1] != 20 && state[1] != 29 && state[1] != 30 && !controlLocked) {
                                            state[12] = 0;
                                            horizontalAccel = 0;
                                        }
                                        return true;
                                    }
                                    continue;
                                }
                                if(map.typeRules[game.level][3] == 1) {
                                    if(map.tiles[col][row][2] == 0 && (map.tiles[col][row][0] >= 0 && map.tiles[col][row][0] <= 19 || map.tiles[col][row][0] >= 25 && map.tiles[col][row][0] <= 27)) {
                                        state[8] = col * 16 - state[10];
                                        if(state[1] != 20 && state[1] != 29 && state[1] != 30 && !controlLocked) {
                                            state[12] = 0;
                                            horizontalAccel = 0;
                                        }
                                        return true;
                                    }
                                    continue;
                                }
                                if(map.typeRules[game.level][3] == 4) {
                                    if(map.tiles[col][row][2] == 0 && (map.tiles[col][row][0] >= 0 && map.tiles[col][row][0] <= 4)) {
                                        state[8] = col * 16 - state[10];
                                        if(state[1] != 20 && state[1] != 29 && state[1] != 30 && !controlLocked) {
                                            state[12] = 0;
                                            horizontalAccel = 0;
                                        }
                                        return true;
                                    }
                                    continue;
                                }
                                if(map.typeRules[game.level][3] == 5 && map.tiles[col][row][2] == 0 && (map.tiles[col][row][0] >= 0 && map.tiles[col][row][0] <= 5)) {
                                    state[8] = col * 16 - state[10];
                                    if(state[1] != 20 && state[1] != 29 && state[1] != 30 && !controlLocked) {
                                        state[12] = 0;
                                        horizontalAccel = 0;
                                    }
                                    return true;
                                }
                            }

                        }
                    }

                    if(state[8] + state[10] + 2 > map.widthTiles * 16) {
                        state[8] = map.widthTiles * 16 - 2 - state[10];
                        if(state[1] != 20 && state[1] != 29 && state[1] != 30) {
                            state[12] = 0;
                            horizontalAccel = 0;
                        }
                        if(state[0] != 0)
                            return true;
                    }
                } else {
                    for(int col = (state[92] + 1) / 16; col >= 0 && col >= state[8] / 16; col--) {
                        if(col < 0)
                            col = 0;
                        else
                        if(col > map.widthTiles - 1)
                            col = map.widthTiles - 1;
                        if(state[93] >= state[9]) {
                            for(int row = (state[9] - 4) / 16; row >= (state[9] - state[11] + 5) / 16; row--) {
                                if(row >= map.heightTiles)
                                    continue;
                                if(map.typeRules[game.level][3] == 0 || map.typeRules[game.level][3] == 2) {
                                    if(map.tiles[col][row][2] == 0 && (map.tiles[col][row][0] >= 0 && map.tiles[col][row][0] <= 8 || map.tiles[col][row][0] >= 13 && map.tiles[col][row][0] <= 22)) {
                                        state[8] = (col + 1) * 16;
                                        if(state[1] != 20 && state[1] != 29 && state[1] != 30 && !controlLocked) {
                                            state[12] = 0;
                                            horizontalAccel = 0;
                                        }
                                        return true;
                                    }
                                    continue;
                                }
                                if(map.typeRules[game.level][3] == 1) {
                                    if(map.tiles[col][row][2] == 0 && (map.tiles[col][row][0] >= 0 && map.tiles[col][row][0] <= 19 || map.tiles[col][row][0] >= 25 && map.tiles[col][row][0] <= 27)) {
                                        state[8] = (col + 1) * 16;
                                        if(state[1] != 20 && state[1] != 29 && state[1] != 30 && !controlLocked) {
                                            state[12] = 0;
                                            horizontalAccel = 0;
                                        }
                                        return true;
                                    }
                                    continue;
                                }
                                if(map.typeRules[game.level][3] == 4) {
                                    if(map.tiles[col][row][2] == 0 && (map.tiles[col][row][0] >= 0 && map.tiles[col][row][0] <= 4)) {
                                        state[8] = (col + 1) * 16;
                                        if(state[1] != 20 && state[1] != 29 && state[1] != 30 && !controlLocked && !controlLocked) {
                                            state[12] = 0;
                                            horizontalAccel = 0;
                                        }
                                        return true;
                                    }
                                    continue;
                                }
                                if(map.typeRules[game.level][3] == 5 && map.tiles[col][row][2] == 0 && (map.tiles[col][row][0] >= 0 && map.tiles[col][row][0] <= 5)) {
                                    state[8] = (col + 1) * 16;
                                    if(state[1] != 20 && state[1] != 29 && state[1] != 30 && !controlLocked) {
                                        state[12] = 0;
                                        horizontalAccel = 0;
                                    }
                                    return true;
                                }
                            }

                        } else {
                            for(int row = (state[9] - state[11] + 4) / 16; row <= (state[9] - 4) / 16; row++) {
                                if(row >= map.heightTiles)
                                    continue;
                                if(map.typeRules[game.level][3] == 0 || map.typeRules[game.level][3] == 2) {
                                    if(map.tiles[col][row][2] == 0 && (map.tiles[col][row][0] >= 0 && map.tiles[col][row][0] <= 8 || map.tiles[col][row][0] >= 13 && map.tiles[col][row][0] <= 22)) {
                                        state[8] = (col + 1) * 16;
                                        if(state[1] != 20 && state[1] != 29 && state[1] != 30 && !controlLocked) {
                                            state[12] = 0;
                                            horizontalAccel = 0;
                                        }
                                        return true;
                                    }
                                    continue;
                                }
                                if(map.typeRules[game.level][3] == 1) {
                                    if(map.tiles[col][row][2] == 0 && (map.tiles[col][row][0] >= 0 && map.tiles[col][row][0] <= 19 || map.tiles[col][row][0] >= 25 && map.tiles[col][row][0] <= 27)) {
                                        state[8] = (col + 1) * 16;
                                        if(state[1] != 20 && state[1] != 29 && state[1] != 30 && !controlLocked) {
                                            state[12] = 0;
                                            horizontalAccel = 0;
                                        }
                                        return true;
                                    }
                                    continue;
                                }
                                if(map.typeRules[game.level][3] == 4) {
                                    if(map.tiles[col][row][2] == 0 && (map.tiles[col][row][0] >= 0 && map.tiles[col][row][0] <= 4)) {
                                        state[8] = (col + 1) * 16;
                                        if(state[1] != 20 && state[1] != 29 && state[1] != 30 && !controlLocked) {
                                            state[12] = 0;
                                            horizontalAccel = 0;
                                        }
                                        return true;
                                    }
                                    continue;
                                }
                                if(map.typeRules[game.level][3] == 5 && map.tiles[col][row][2] == 0 && (map.tiles[col][row][0] >= 0 && map.tiles[col][row][0] <= 5)) {
                                    state[8] = (col + 1) * 16;
                                    if(state[1] != 20 && state[1] != 29 && state[1] != 30 && !controlLocked) {
                                        state[12] = 0;
                                        horizontalAccel = 0;
                                    }
                                    return true;
                                }
                            }

                        }
                    }

                    if(state[8] < 2) {
                        state[8] = 2;
                        if(state[1] != 20 && state[1] != 29 && state[1] != 30) {
                            state[12] = 0;
                            horizontalAccel = 0;
                        }
                    }
                }
        }
        // fell below the map
        if((state[9] - state[11]) / 16 >= map.heightTiles)
            if(state[0] == 0) {
                // Type 0 below the map loses 20 health. If any is left, state[19] 25 holds off
                // update's drain, and the actor is put back on the last recorded landing point
                // with the previous position matching, so the next sweep starts there; health 40
                // leaves 20.
                state[3] -= 20;
                if(state[3] > 0)
                    state[19] = 25;
                state[8] = state[30];
                state[9] = state[31];
                state[92] = state[30];
                state[93] = state[31];
            } else
            if(state[0] == 52 || state[0] == 53) {
                // Types 52 and 53 go to action 14 only after sinking more than height + 50 below
                // the map bottom; type 39 is left alone, and other types go to action 14 at once.
                if(state[9] > map.heightTiles * 16 + state[11] + 50)
                    state[1] = 14;
            } else
            if(state[0] != 39)
                state[1] = 14;
        // Types 0, 19, 22 and 23 are kept inside the camera margins: x no less than
        // game.camera.offsetLeft, and the right edge at least offsetRight from the map's right
        // border.
        if(state[0] == 0 || state[0] == 19 || state[0] == 22 || state[0] == 23)
            if(state[8] < game.camera.offsetLeft)
                state[8] = game.camera.offsetLeft;
            else
            if(state[8] + state[10] > map.widthTiles * 16 - game.camera.offsetRight)
                state[8] = map.widthTiles * 16 - game.camera.offsetRight - state[10];
        // Reached when no tile was hit, including calls where the main sweep did not run.
        return false;
    }

    /**
     * Tests this actor's box 1 against the other actor's box 0, each for its own frame in
     * state[17] and with x mirrored by facing. Returns false when the other actor is in action 14
     * or its box 0 is empty.
     */
    public final boolean checkHeadOn(Actor actor) {
        if(actor.state[1] == 14)
            return false;
        if(actor.hitBoxes[actor.state[17]][0][0] == 0 && actor.hitBoxes[actor.state[17]][0][1] == 0 && actor.hitBoxes[actor.state[17]][0][2] == 0 && actor.hitBoxes[actor.state[17]][0][3] == 0)
            return false;
        // Horizontal contact means either this box's right edge reaches past the other's left edge
        // while its left edge is at or left of it, or this box's left edge lies inside the other's
        // span. Vertically the boxes must overlap, with [1] and [3] as top and bottom offsets
        // added to y.
        if((state[8] + hitBoxes[state[17]][1][2] + state[2] * (state[10] - hitBoxes[state[17]][1][0] - hitBoxes[state[17]][1][2]) >= actor.state[8] + actor.hitBoxes[actor.state[17]][0][0] + actor.state[2] * (actor.state[10] - actor.hitBoxes[actor.state[17]][0][0] - actor.hitBoxes[actor.state[17]][0][2]) && state[8] + hitBoxes[state[17]][1][0] + state[2] * (state[10] - hitBoxes[state[17]][1][0] - hitBoxes[state[17]][1][2]) <= actor.state[8] + actor.hitBoxes[actor.state[17]][0][0] + actor.state[2] * (actor.state[10] - actor.hitBoxes[actor.state[17]][0][0] - actor.hitBoxes[actor.state[17]][0][2]) || state[8] + hitBoxes[state[17]][1][0] + state[2] * (state[10] - hitBoxes[state[17]][1][0] - hitBoxes[state[17]][1][2]) <= actor.state[8] + actor.hitBoxes[actor.state[17]][0][2] + actor.state[2] * (actor.state[10] - actor.hitBoxes[actor.state[17]][0][0] - actor.hitBoxes[actor.state[17]][0][2]) && state[8] + hitBoxes[state[17]][1][0] + state[2] * (state[10] - hitBoxes[state[17]][1][0] - hitBoxes[state[17]][1][2]) >= actor.state[8] + actor.hitBoxes[actor.state[17]][0][0] + actor.state[2] * (actor.state[10] - actor.hitBoxes[actor.state[17]][0][0] - actor.hitBoxes[actor.state[17]][0][2])) && state[9] + hitBoxes[state[17]][1][1] <= actor.state[9] + actor.hitBoxes[actor.state[17]][0][3] && state[9] + hitBoxes[state[17]][1][3] >= actor.state[9] + actor.hitBoxes[actor.state[17]][0][1]) {
            // The other actor's facing is kept in lastSide for the knockback in actions 12 and 13.
            lastSide = actor.state[2];
            return true;
        } else {
            return false;
        }
    }

    /**
     * Solid contact with the other actor's box 1 in the given direction (0 left, 1 right, 2 up, 3
     * down), pushing this actor out and returning true on contact. Another actor in action 14 or
     * 18, or with an empty box, is ignored. Types 31 and 32 are not moved, though some speeds and
     * flags still change.
     */
    public final boolean resolveSideCollision(Actor actor, int direction) {
        if(actor.state[1] == 14 || actor.state[1] == 18)
            return false;
        if(actor.hitBoxes[actor.state[17]][1][0] == 0 && actor.hitBoxes[actor.state[17]][1][1] == 0 && actor.hitBoxes[actor.state[17]][1][2] == 0 && actor.hitBoxes[actor.state[17]][1][3] == 0)
            return false;
        if(direction == 2) {
            // Ceiling against the box: the x ranges overlap, the top edge is above the box bottom
            // and the feet are below it. The top is placed on the box bottom and vertical speed is
            // cleared.
            if(state[8] + state[10] - 4 >= actor.state[8] + actor.hitBoxes[actor.state[17]][1][0] + actor.state[2] * (actor.state[10] - actor.hitBoxes[actor.state[17]][1][0] - actor.hitBoxes[actor.state[17]][1][2]) && state[8] + 2 <= actor.state[8] + actor.hitBoxes[actor.state[17]][1][2] + actor.state[2] * (actor.state[10] - actor.hitBoxes[actor.state[17]][1][0] - actor.hitBoxes[actor.state[17]][1][2]) && state[9] - state[11] < actor.state[9] + actor.hitBoxes[actor.state[17]][1][3] && state[9] > actor.state[9] + actor.hitBoxes[actor.state[17]][1][3]) {
                if(state[0] != 31 && state[0] != 32) {
                    state[9] = actor.state[9] + actor.hitBoxes[actor.state[17]][1][3] + state[11];
                    state[13] = 0;
                }
                return true;
            }
        } else
        if(direction == 3) {
            // Landing on the box needs horizontal overlap with 4-pixel insets, feet at or below
            // the box top, and feet before the move at most 4 pixels below a box top. For types
            // other than 59 that top may come from the other actor's previous y with frame
            // state[24]; the current y and frame are also accepted.
            if(state[8] + state[10] - 4 > actor.state[8] + actor.hitBoxes[actor.state[17]][1][0] + actor.state[2] * (actor.state[10] - actor.hitBoxes[actor.state[17]][1][0] - actor.hitBoxes[actor.state[17]][1][2]) && state[8] + 4 < actor.state[8] + actor.hitBoxes[actor.state[17]][1][2] + actor.state[2] * (actor.state[10] - actor.hitBoxes[actor.state[17]][1][0] - actor.hitBoxes[actor.state[17]][1][2]) && state[9] >= actor.state[9] + actor.hitBoxes[actor.state[17]][1][1] && (actor.state[0] != 59 && state[93] - 4 <= actor.state[93] + actor.hitBoxes[actor.state[24]][1][1] || state[93] - 4 <= actor.state[9] + actor.hitBoxes[actor.state[17]][1][1])) {
                if(state[0] != 31 && state[0] != 32) {
                    state[9] = actor.state[9] + actor.hitBoxes[actor.state[17]][1][1];
                    verticalAccel = 0;
                }
                // Vertical speed, slipping, sliding, the lock and attackTimer are cleared on a
                // landing, including for types 31 and 32, which keep their position.
                state[13] = 0;
                slipping = false;
                sliding = false;
                controlLocked = false;
                attackTimer = 0;
                return true;
            }
        } else
        if(direction == 0) {
            // Coming from the right: the previous right edge minus 2 lay past the box's right edge
            // and the left edge is now at or inside it. The actor is placed with its left edge on
            // the other's x + box[2].
            if(state[92] + state[10] - 2 > actor.state[8] + actor.hitBoxes[actor.state[17]][1][2] + actor.state[2] * (actor.state[10] - actor.hitBoxes[actor.state[17]][1][0] - actor.hitBoxes[actor.state[17]][1][2]) && state[8] <= actor.state[8] + actor.hitBoxes[actor.state[17]][1][2] + actor.state[2] * (actor.state[10] - actor.hitBoxes[actor.state[17]][1][0] - actor.hitBoxes[actor.state[17]][1][2]) && state[9] - 2 >= actor.state[9] + actor.hitBoxes[actor.state[17]][1][1] && state[9] - state[11] + 4 <= actor.state[9] + actor.hitBoxes[actor.state[17]][1][3]) {
                if(state[1] != 31 && !controlLocked)
                    state[12] = 0;
                if(state[0] != 31 && state[0] != 32)
                    state[8] = actor.state[8] + actor.hitBoxes[actor.state[17]][1][2];
                return true;
            }
            // Coming from the left: the previous right edge minus 4 was short of the box's right
            // edge and the right edge minus 3 is past its left edge. The actor is placed at other
            // x + box[0] - width + 3, overlapping that edge by 3.
            if(state[92] + state[10] - 4 < actor.state[8] + actor.hitBoxes[actor.state[17]][1][2] + actor.state[2] * (actor.state[10] - actor.hitBoxes[actor.state[17]][1][0] - actor.hitBoxes[actor.state[17]][1][2]) && state[8] + state[10] - 3 > actor.state[8] + actor.hitBoxes[actor.state[17]][1][0] + actor.state[2] * (actor.state[10] - actor.hitBoxes[actor.state[17]][1][0] - actor.hitBoxes[actor.state[17]][1][2]) && state[9] - 2 >= actor.state[9] + actor.hitBoxes[actor.state[17]][1][1] && state[9] - state[11] + 4 <= actor.state[9] + actor.hitBoxes[actor.state[17]][1][3]) {
                if(state[1] != 31 && !controlLocked)
                    state[12] = 0;
                if(state[0] != 31 && state[0] != 32)
                    state[8] = (actor.state[8] + actor.hitBoxes[actor.state[17]][1][0] - state[10]) + 3;
                return true;
            }
        } else
        if(direction == 1)
            if(state[92] < actor.state[8] + actor.hitBoxes[actor.state[17]][1][0] + actor.state[2] * (actor.state[10] - actor.hitBoxes[actor.state[17]][1][0] - actor.hitBoxes[actor.state[17]][1][2]) && state[8] + state[10] - 4 >= actor.state[8] + actor.hitBoxes[actor.state[17]][1][0] + actor.state[2] * (actor.state[10] - actor.hitBoxes[actor.state[17]][1][0] - actor.hitBoxes[actor.state[17]][1][2]) && state[9] - 2 >= actor.state[9] + actor.hitBoxes[actor.state[17]][1][1] && state[9] - state[11] + 4 <= actor.state[9] + actor.hitBoxes[actor.state[17]][1][3]) {
                // Moving right: the previous x lay left of the box's left edge and the right edge
                // minus 4 has reached it, so the actor is placed left of the box with the same
                // 3-pixel overlap. The next branch handles an actor that started right of that
                // edge and places it at other x + box[2].
                if(state[1] != 31 && !controlLocked)
                    state[12] = 0;
                if(state[0] != 31 && state[0] != 32)
                    state[8] = (actor.state[8] + actor.hitBoxes[actor.state[17]][1][0] - state[10]) + 3;
                return true;
            } else
            if(state[92] > actor.state[8] + actor.hitBoxes[actor.state[17]][1][0] + actor.state[2] * (actor.state[10] - actor.hitBoxes[actor.state[17]][1][0] - actor.hitBoxes[actor.state[17]][1][2]) && state[8] < actor.state[8] + actor.hitBoxes[actor.state[17]][1][2] + actor.state[2] * (actor.state[10] - actor.hitBoxes[actor.state[17]][1][0] - actor.hitBoxes[actor.state[17]][1][2]) && state[9] - 2 >= actor.state[9] + actor.hitBoxes[actor.state[17]][1][1] && state[9] - state[11] + 4 <= actor.state[9] + actor.hitBoxes[actor.state[17]][1][3]) {
                if(state[1] != 31 && !controlLocked)
                    state[12] = 0;
                if(state[0] != 31 && state[0] != 32)
                    state[8] = actor.state[8] + actor.hitBoxes[actor.state[17]][1][2];
                return true;
            }
        return false;
    }

    /**
     * Overlap test against an absolute rectangle box = [left, top, right, bottom], with this actor
     * shrunk by insetX on each side and by insetY at top and bottom; touching edges count. With x
     * 100, width 20 and insetX 4, the tested span is 104 to 116.
     */
    public final boolean hitsBox(int box[], int insetX, int insetY) {
        return state[8] + state[10] - insetX >= box[0] && state[8] + insetX <= box[2] && state[9] - insetY >= box[1] && state[9] - state[11] + insetY <= box[3];
    }

    /**
     * Tile grid for resolveTileCollision, read through tiles[column][row], widthTiles, heightTiles
     * and typeRules, whose [game.level][3] entry picks the solid id ranges.
     */
    public LevelData2 map;
    /**
     * Read for game.level and for the camera margins in resolveTileCollision.
     */
    public Game game;
    /**
     * Shared with the EnemyAi built by createDirector and read by randomInRange.
     */
    public Random random;
    /**
     * Set by loadState for type 55; false from the constructor.
     */
    public boolean levelCleared;
    public boolean active;
    /**
     * Counts calls spent waiting at a route end point. A route case only turns or changes action
     * once this exceeds maxWait, and then resets it to 0. One counter serves every end point of
     * every route.
     */
    public int waitCounter;
    /**
     * The wait at an end point lasts maxWait + 1 calls, so the default of 8 gives 9 calls.
     */
    public int maxWait;
    // [0] type, [1] action, [2] facing (0 left, 1 right), [3] health,
    // [8]/[9] position, [10]/[11] size, [12]/[13] speed, [92]/[93] previous position
    public int state[];
    /**
     * Anchor for resetState and for the route bounds in updateStates; 0 until set.
     */
    public int spawnX;
    public int spawnY;
    /**
     * When true, update and updateStates skip their action logic and the state[19] countdown;
     * update still moves an airborne actor, and updateStates still applies the vertical move.
     */
    public boolean paused;
    /**
     * Vertical direction for type 51 in actions 4 and 16, where true moves up; update clears it
     * whenever controls are unlocked.
     */
    public boolean turning;
    /**
     * Set to 0 by floor landings in touchesTile and resolveTileCollision and by the actor contact
     * methods.
     */
    public int attackTimer;
    public boolean invincible;
    /**
     * While true, vertical speed and acceleration survive the clearing in update and updateStates,
     * and wall and side contacts leave the horizontal speed alone. Floor landings, action 0 and
     * the end of a stun unlock it.
     */
    public boolean controlLocked;
    /**
     * Read by update to send actions 22 and 24 through updateStun, by moveVertically, and by
     * touchesTile, which sets stunLength only while it is false.
     */
    public boolean stunned;
    /**
     * Selects update's moveSpeed and gravity branch; while it is set, the floor test in
     * resolveTileCollision returns true at once, and action 31 clears it.
     */
    public boolean airborne;
    /**
     * Grows to at most 10 in the air; on the ground it counts up to 7 while lastInput is 57 or 65,
     * clearing state[27] on the way.
     */
    public int skidCounter;
    /**
     * Set or cleared by floor landings under tile rules 0 and 2 from the tile id; cleared by actor
     * contacts.
     */
    public boolean slipping;
    /**
     * The rule 1 counterpart of slipping, set for floor ids under 20.
     */
    public boolean sliding;
    /**
     * Calls counted by updateStun; reset to 0 when the stun ends at stunLength.
     */
    public int stunFrames;
    public int stunLength;
    /**
     * Added to state[13] at the start of each moveVertically call, as horizontalAccel is added to
     * state[12] in moveStep.
     */
    public int verticalAccel;
    public int horizontalAccel;
    /**
     * Horizontal distance per call in update's airborne branch, used there in place of state[12].
     */
    public int moveSpeed;
    /**
     * Pixels added to y per airborne update call.
     */
    public int gravity;
    /**
     * Facing of the last actor checkHeadOn reported; 2 from the constructor, so no facing matches
     * until a hit.
     */
    public int lastSide;
    public int idleFrames;
    /**
     * Compared with 57 and 65 by update's grounded skid logic and reset to 0 when the skid ends.
     */
    public int lastInput;
    /**
     * Health cap and reset value before the bonus of 20 per state[83].
     */
    public int baseHealth;
    public int jumpSpeed;
    /**
     * Built by createDirector; updateStates reads units[0][0] and randomInt from it for types 4
     * and 5.
     */
    public EnemyAi director;
    public int tileIds[][];
    public int sensorBoxes[][][];
    public int tileFlags[][];
    public int tileHeights[];
    public int stageBounds[];
    /**
     * Indexed [frame][box][edge], with the frame taken from state[17] (or state[24] for a previous
     * frame). Box 0 is what checkHeadOn hits on the other actor and box 1 is used for body
     * contact; the edges are left, top, right and bottom offsets, and left and right are mirrored
     * by facing.
     */
    public int hitBoxes[][][];
    public boolean dead;
    public int damageRanges[][];
    /**
     * Set by StageLogic while this actor stands on the actor at cells[attachedGroup][attachedIndex].
     */
    public boolean attached;
    public int attachedGroup;
    public int attachedIndex;
    public boolean knockedOut;
    /**
     * Set by SpriteWorld while the actor lies inside the camera view.
     */
    public boolean visible;
}
