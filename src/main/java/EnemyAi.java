import java.util.Random;

public final class EnemyAi {

    public Actor actor;
    public int pendingAction;
    public Actor[][] units;
    public int[][] groups = {
            {37, 38, 42, 50, 57, 58, 48, 52, 54, 53},
            {38, 42, 37, 48, 52, 53},
            {4, 20, 30, 37, 38, 39, 42, 43, 44, 45, 47, 50, 51, 52, 57, 58, 65, 48, 53},
            {52, 53, 37, 38},
            {2, 4, 12, 13, 14, 15, 16}
    };
    //each rule is { action index to set, unit group, min/max x difference, min/max y difference, counter divisor, chance, bound mode (0 all, 1 any), state filter (-1 none, 0 equal, 1 not equal), state value }
    public int[][] rules;
    //each trigger is { action index required, action to queue, condition, unit group, state required, facing required (2 for any), [counter divisor], [stat owner, stat index, stat value] }
    public int[][] triggers;
    //per action index, each action is { action to queue, state required, counter divisor, chance, facing required (2 for any), range check (-1 for none) }
    public int[][][] actionTable;
    //rows referenced by actionConditions; column 1 is the move to test
    public int[][] conditionTable;
    //each action condition is { expected result (1 succeeds, 0 fails), conditionTable row }
    public int[][] actionConditions;
    //each range is a list of { stat index, maximum, minimum } triples
    public int[][] rangeTable;

    public boolean actionPending = false;

    public Random rng;



    /**
     * Math.abs of (nextInt() % bound) gives a value in 0..bound-1 for a positive bound, because
     * the remainder keeps the sign of the dividend and its magnitude stays below bound. A bound of
     * zero throws ArithmeticException.
     */
    public final int randomInt(int bound) {
        return Math.abs(rng.nextInt() % bound);
    }



    /**
     * Picks the action index in actor.state[20] from the first unit in a rule's group that
     * matches that rule. Rules run in array order with no break between them, so when several
     * rules match, the last one decides. Rules that match nothing leave state[20] unchanged.
     */
    private void applyRules()
    {
        if (rules != null) {
            // Rules are skipped only while state[0] is 11 and state[20] is already above 1. Any
            // other state[0] value, or an action index of 0 or 1, lets the rules run.
            if (actor.state[0] != 11 || actor.state[20] <= 1) {

                for (int ruleIndex = 0; ruleIndex < rules.length; ruleIndex++) {
                    // A rule fires only on ticks where counter state[16] is a multiple of the
                    // divisor in column 6, which must be nonzero or the modulo throws. The chance
                    // roll gives 0..99 and the test is <=, so a chance of 50 passes 51 of 100
                    // rolls. A chance of 99 or more always passes, and a negative chance never
                    // passes.
                    if (actor.state[16] % rules[ruleIndex][6] == 0 && Math.abs(rng.nextInt() % 100) <= rules[ruleIndex][7]) {

                        // A null group row makes the rule a no-op. A null element inside a
                        // non-null row is not checked and would throw.
                        if (units[rules[ruleIndex][1]] != null) {

                            for (int unitIndex = 0; unitIndex < units[rules[ruleIndex][1]].length; unitIndex++) {
                                // Column 9 chooses the state filter against the unit's state[1].
                                // The three branches that follow differ only in that filter, so a
                                // change to the bound test has to be made in all three.
                                if (rules[ruleIndex][9] == -1) {

                                    if (rules[ruleIndex][8] == 0) {
                                        // Mode 0 needs every bound to hold: dx = actor x minus
                                        // unit x lies within [col2, col3] and dy lies within
                                        // [col4, col5]. For example, with bounds -40..40 and
                                        // 0..10, an actor 30 right of and 5 below the unit gives
                                        // dx 30 and dy 5, so the rule matches.
                                        if (actor.state[8] - units[rules[ruleIndex][1]][unitIndex].state[8] >= rules[ruleIndex][2] &&
                                                actor.state[8] - units[rules[ruleIndex][1]][unitIndex].state[8] <= rules[ruleIndex][3]) {
                                            if (actor.state[9] - units[rules[ruleIndex][1]][unitIndex].state[9] >= rules[ruleIndex][4] &&
                                                    actor.state[9] - units[rules[ruleIndex][1]][unitIndex].state[9] <= rules[ruleIndex][5]) {
                                                actor.state[20] = rules[ruleIndex][0];
                                                // Setting unitIndex to the length stops scanning
                                                // this group after the first matching unit. The
                                                // outer rule loop still continues.
                                                unitIndex = units[rules[ruleIndex][1]].length;
                                            }
                                        }
                                    } else if (rules[ruleIndex][8] == 1) {
                                        // Mode 1 matches when any single bound is met: dx >= col2,
                                        // or dx <= col3, or dy >= col4, or dy <= col5. These are
                                        // open-ended tests, not ranges, so col3 at or above col2
                                        // makes every unit match.
                                        if (actor.state[8] - units[rules[ruleIndex][1]][unitIndex].state[8] >= rules[ruleIndex][2]) {
                                            actor.state[20] = rules[ruleIndex][0];
                                            unitIndex = units[rules[ruleIndex][1]].length;
                                        } else if (actor.state[8] - units[rules[ruleIndex][1]][unitIndex].state[8] <= rules[ruleIndex][3]) {
                                            actor.state[20] = rules[ruleIndex][0];
                                            unitIndex = units[rules[ruleIndex][1]].length;
                                        } else if (actor.state[9] - units[rules[ruleIndex][1]][unitIndex].state[9] >= rules[ruleIndex][4]) {
                                            actor.state[20] = rules[ruleIndex][0];
                                            unitIndex = units[rules[ruleIndex][1]].length;
                                        } else if (actor.state[9] - units[rules[ruleIndex][1]][unitIndex].state[9] <= rules[ruleIndex][5]) {
                                            actor.state[20] = rules[ruleIndex][0];
                                            unitIndex = units[rules[ruleIndex][1]].length;
                                        }
                                    }
                                }
                                else if (rules[ruleIndex][9] == 0) {

                                    // Filter 0 keeps only units whose state state[1] equals column
                                    // 10.
                                    if (units[rules[ruleIndex][1]][unitIndex].state[1] == rules[ruleIndex][10]) {

                                        if (rules[ruleIndex][8] == 0) {
                                            if (actor.state[8] - units[rules[ruleIndex][1]][unitIndex].state[8] >= rules[ruleIndex][2] &&
                                                    actor.state[8] - units[rules[ruleIndex][1]][unitIndex].state[8] <= rules[ruleIndex][3]) {
                                                if (actor.state[9] - units[rules[ruleIndex][1]][unitIndex].state[9] >= rules[ruleIndex][4] &&
                                                        actor.state[9] - units[rules[ruleIndex][1]][unitIndex].state[9] <= rules[ruleIndex][5]) {
                                                    actor.state[20] = rules[ruleIndex][0];
                                                    unitIndex = units[rules[ruleIndex][1]].length;
                                                }
                                            }
                                        } else if (rules[ruleIndex][8] == 1) {
                                            if (actor.state[8] - units[rules[ruleIndex][1]][unitIndex].state[8] >= rules[ruleIndex][2]) {
                                                actor.state[20] = rules[ruleIndex][0];
                                                unitIndex = units[rules[ruleIndex][1]].length;
                                            } else if (actor.state[8] - units[rules[ruleIndex][1]][unitIndex].state[8] <= rules[ruleIndex][3]) {
                                                actor.state[20] = rules[ruleIndex][0];
                                                unitIndex = units[rules[ruleIndex][1]].length;
                                            } else if (actor.state[9] - units[rules[ruleIndex][1]][unitIndex].state[9] >= rules[ruleIndex][4]) {
                                                actor.state[20] = rules[ruleIndex][0];
                                                unitIndex = units[rules[ruleIndex][1]].length;
                                            } else if (actor.state[9] - units[rules[ruleIndex][1]][unitIndex].state[9] <= rules[ruleIndex][5]) {
                                                actor.state[20] = rules[ruleIndex][0];
                                                unitIndex = units[rules[ruleIndex][1]].length;
                                            }
                                        }
                                    }
                                }
                                else if (rules[ruleIndex][9] == 1) {

                                    // Filter 1 keeps only units whose state state[1] differs from
                                    // column 10.
                                    if (units[rules[ruleIndex][1]][unitIndex].state[1] != rules[ruleIndex][10]) {

                                        if (rules[ruleIndex][8] == 0) {
                                            if (actor.state[8] - units[rules[ruleIndex][1]][unitIndex].state[8] >= rules[ruleIndex][2] &&
                                                    actor.state[8] - units[rules[ruleIndex][1]][unitIndex].state[8] <= rules[ruleIndex][3]) {
                                                if (actor.state[9] - units[rules[ruleIndex][1]][unitIndex].state[9] >= rules[ruleIndex][4] &&
                                                        actor.state[9] - units[rules[ruleIndex][1]][unitIndex].state[9] <= rules[ruleIndex][5]) {
                                                    actor.state[20] = rules[ruleIndex][0];
                                                    unitIndex = units[rules[ruleIndex][1]].length;
                                                }
                                            }
                                        } else if (rules[ruleIndex][8] == 1) {
                                            if (actor.state[8] - units[rules[ruleIndex][1]][unitIndex].state[8] >= rules[ruleIndex][2]) {
                                                actor.state[20] = rules[ruleIndex][0];
                                                unitIndex = units[rules[ruleIndex][1]].length;
                                            } else if (actor.state[8] - units[rules[ruleIndex][1]][unitIndex].state[8] <= rules[ruleIndex][3]) {
                                                actor.state[20] = rules[ruleIndex][0];
                                                unitIndex = units[rules[ruleIndex][1]].length;
                                            } else if (actor.state[9] - units[rules[ruleIndex][1]][unitIndex].state[9] >= rules[ruleIndex][4]) {
                                                actor.state[20] = rules[ruleIndex][0];
                                                unitIndex = units[rules[ruleIndex][1]].length;
                                            } else if (actor.state[9] - units[rules[ruleIndex][1]][unitIndex].state[9] <= rules[ruleIndex][5]) {
                                                actor.state[20] = rules[ruleIndex][0];
                                                unitIndex = units[rules[ruleIndex][1]].length;
                                            }
                                        }
                                    }
                                }
                            }

                        }

                    }
                }
            }
        }
    }



    /**
     * Either queues action 15 or flips facing state[2] so the actor turns toward the unit at
     * units[group][index]. The outcome depends on the action index in state[20], the kind in
     * state[0] and the state in state[1]. Facing 0 means moving toward smaller x and facing 1
     * toward larger x. The pattern below is to act when the target lies behind the current
     * facing.
     */
    private void steerToward(int group, int index)
    {
        // The paused flag suppresses all steering, and a null group row or a null element skips
        // it too.
        if (!actor.paused && units[group] != null) {
            if (units[group][index] != null) {
                switch (actor.state[20]) {
                    case 0:
                        // Action 0 with kind 10 or 5 in state 0 queues action 15 when the target
                        // is behind the actor's facing.
                        if (actor.state[0] == 10) {
                            if (actor.state[1] == 0) {
                                if (actor.state[2] == 0) {
                                    if (actor.state[8] < units[group][index].state[8]) {
                                        actionPending = true;
                                        pendingAction = 15;
                                    }
                                } else if (actor.state[2] == 1) {
                                    if (actor.state[8] > units[group][index].state[8]) {
                                        actionPending = true;
                                        pendingAction = 15;
                                    }
                                }
                            }
                        } else if (actor.state[0] == 5) {
                            if (actor.state[1] == 0) {
                                if (actor.state[2] == 0) {
                                    if (actor.state[8] < units[group][index].state[8]) {
                                        actionPending = true;
                                        pendingAction = 15;
                                    }
                                } else if (actor.state[2] == 1) {
                                    if (actor.state[8] > units[group][index].state[8]) {
                                        actionPending = true;
                                        pendingAction = 15;
                                    }
                                }
                            }
                        } else if (actor.state[0] >= 14 && actor.state[0] <= 16 && actor.state[18] == 1 && (actor.state[1] == 0 || actor.state[1] == 1)) {
                            if (actor.state[2] == 0) {
                                if (actor.state[8] < units[group][index].state[8]) {
                                    actionPending = true;
                                    pendingAction = 15;
                                }
                            } else if (actor.state[2] == 1) {
                                if (actor.state[8] > units[group][index].state[8]) {
                                    actionPending = true;
                                    pendingAction = 15;
                                }
                            }
                        } else if (actor.state[0] == 17) {
                            // Kind 17 turns itself by flipping state[2] rather than queueing
                            // action 15.
                            if (actor.state[1] == 0) {
                                if (actor.state[2] == 0) {
                                    if (actor.state[8] < units[group][index].state[8]) {
                                        actor.state[2] = 1;
                                    }
                                } else if (actor.state[2] == 1) {
                                    if (actor.state[8] > units[group][index].state[8]) {
                                        actor.state[2] = 0;
                                    }
                                }
                            }
                        } else if (actor.state[0] == 19) {
                            if (actor.state[1] == 0) {
                                if (actor.state[2] == 0) {
                                    // The 30 offset means that in facing 0 the target must be more
                                    // than 30 past the actor's x before action 15 is queued. In
                                    // facing 1 the same offset makes the test true until the
                                    // target is 30 or more past the actor's x.
                                    if (actor.state[8] + 30 < units[group][index].state[8]) {
                                        actionPending = true;
                                        pendingAction = 15;
                                    }
                                } else if (actor.state[2] == 1) {
                                    if (actor.state[8] + 30 > units[group][index].state[8]) {
                                        actionPending = true;
                                        pendingAction = 15;
                                    }
                                }
                            }
                        } else if (actor.state[0] == 22) {
                            if (actor.state[1] == 0 || actor.state[1] == 2 || actor.state[1] == 27) {
                                if (actor.state[2] == 0) {
                                    // Hysteresis: turning to facing 1 needs the target more than
                                    // 60 ahead, while turning back needs only the actor to be
                                    // past it. This keeps the unit from flipping every tick near
                                    // the target.
                                    if (actor.state[8] + 60 < units[group][index].state[8]) {
                                        actor.state[2] = 1;
                                    }
                                } else if (actor.state[2] == 1) {
                                    if (actor.state[8] > units[group][index].state[8]) {
                                        actor.state[2] = 0;
                                    }
                                }
                            }
                        } else if (actor.state[0] == 23) {
                            // Unlike action 1 below, action 0 for kind 23 also steers from state
                            // 0.
                            if (actor.state[1] == 32 || actor.state[1] == 20 || actor.state[1] == 0) {
                                if (actor.state[2] == 0) {
                                    if (actor.state[8] + 50 < units[group][index].state[8]) {
                                        actor.state[2] = 1;
                                    }
                                } else if (actor.state[2] == 1) {
                                    if (actor.state[8] > units[group][index].state[8]) {
                                        actor.state[2] = 0;
                                    }
                                }
                            }
                        }
                        break;



                    case 1:
                        if (actor.state[0] == 63) {
                            if (actor.state[1] == 0) {
                                if (actor.state[2] == 0) {
                                    if (actor.state[8] < units[group][index].state[8]) {
                                        actor.state[2] = 1;
                                    }
                                } else if (actor.state[2] == 1) {
                                    if (actor.state[8] > units[group][index].state[8]) {
                                        actor.state[2] = 0;
                                    }
                                }
                            }
                        } else if (actor.state[0] == 22) {
                            if (actor.state[1] == 0 || actor.state[1] == 2 || actor.state[1] == 27) {
                                if (actor.state[2] == 0) {
                                    if (actor.state[8] + 60 < units[group][index].state[8]) {
                                        actor.state[2] = 1;
                                    }
                                } else if (actor.state[2] == 1) {
                                    if (actor.state[8] > units[group][index].state[8]) {
                                        actor.state[2] = 0;
                                    }
                                }
                            }
                        } else if (actor.state[0] == 23) {
                            if (actor.state[1] == 32 || actor.state[1] == 20) {
                                if (actor.state[2] == 0) {
                                    if (actor.state[8] + 50 < units[group][index].state[8]) {
                                        actor.state[2] = 1;
                                    }
                                } else if (actor.state[2] == 1) {
                                    if (actor.state[8] > units[group][index].state[8]) {
                                        actor.state[2] = 0;
                                    }
                                }
                            }
                        } else if (actor.state[0] == 24) {
                            // Kind 24 has an asymmetric band. It flips to facing 0 once it is more
                            // than 30 past the target while in facing 1, and flips to facing 1
                            // once the target is more than 20 ahead while in facing 0.
                            if (actor.state[8] - 30 > units[group][index].state[8] && actor.state[2] == 1) {
                                actor.state[2] = 0;
                            } else if (actor.state[8] + 20 < units[group][index].state[8] && actor.state[2] == 0) {
                                actor.state[2] = 1;
                            }
                        } else if (actor.state[0] != 17) {
                            if (actor.state[0] >= 34 && actor.state[0] <= 36) {
                                if (actor.state[1] == 0 || actor.state[1] == 2) {
                                    if (actor.state[2] == 0) {
                                        if (actor.state[8] < units[group][index].state[8]) {
                                            actionPending = true;
                                            pendingAction = 15;
                                        }
                                    } else if (actor.state[2] == 1) {
                                        if (actor.state[8] > units[group][index].state[8]) {
                                            actionPending = true;
                                            pendingAction = 15;
                                        }
                                    }
                                }
                            } else if (actor.state[0] == 5) {
                                if (actor.state[1] == 0) {
                                    if (actor.state[2] == 0) {
                                        if (actor.state[8] < units[group][index].state[8]) {
                                            actionPending = true;
                                            pendingAction = 15;
                                        }
                                    } else if (actor.state[2] == 1) {
                                        if (actor.state[8] > units[group][index].state[8]) {
                                            actionPending = true;
                                            pendingAction = 15;
                                        }
                                    }
                                }
                            } else if (actor.state[1] == 0 || actor.state[1] == 1 || actor.state[1] == 16 || actor.state[1] == 17) {
                                if (actor.state[2] == 0) {
                                    if (actor.state[8] < units[group][index].state[8]) {
                                        actionPending = true;
                                        pendingAction = 15;
                                    }
                                } else if (actor.state[2] == 1) {
                                    if (actor.state[8] > units[group][index].state[8]) {
                                        actionPending = true;
                                        pendingAction = 15;
                                    }
                                }
                            }
                        }
                        break;



                    case 2:
                        // Kinds 17 and 63 never steer under action 2.
                        if (actor.state[0] != 17 && actor.state[0] != 63) {
                            if (actor.state[0] == 10) {
                                if (actor.state[1] == 0) {
                                    // For kind 10 under action 2 the facing tests are inverted
                                    // compared with action 0, so action 15 is queued when the
                                    // target is ahead, not behind.
                                    if (actor.state[2] == 1) {
                                        if (actor.state[8] < units[group][index].state[8]) {
                                            actionPending = true;
                                            pendingAction = 15;
                                        }
                                    } else if (actor.state[2] == 0) {
                                        if (actor.state[8] > units[group][index].state[8]) {
                                            actionPending = true;
                                            pendingAction = 15;
                                        }
                                    }
                                }
                            } else if (actor.state[0] == 5) {
                                if (actor.state[1] == 0) {
                                    if (actor.state[2] == 0) {
                                        if (actor.state[8] < units[group][index].state[8]) {
                                            actionPending = true;
                                            pendingAction = 15;
                                        }
                                    } else if (actor.state[2] == 1) {
                                        if (actor.state[8] > units[group][index].state[8]) {
                                            actionPending = true;
                                            pendingAction = 15;
                                        }
                                    }
                                }
                            } else if (actor.state[1] == 0 || actor.state[1] == 16 || actor.state[1] == 17) {
                                if (actor.state[2] == 0) {
                                    if (actor.state[8] < units[group][index].state[8]) {
                                        actionPending = true;
                                        pendingAction = 15;
                                    }
                                } else if (actor.state[2] == 1) {
                                    if (actor.state[8] > units[group][index].state[8]) {
                                        actionPending = true;
                                        pendingAction = 15;
                                    }
                                }
                            }
                        }
                        break;
                }
            }
        }
    }



    /**
     * Runs the first trigger whose filters all pass, then stops. Column 0 of -1 matches any action
     * index, column 4 of -1 matches any state, and column 5 of 2 matches any facing. Nothing runs
     * while the actor's state is 14.
     */
    private void applyTriggers()
    {
        if (triggers != null && actor.state[1] != 14) {
            for (int triggerIndex = 0; triggerIndex < triggers.length; triggerIndex++) {
                if (triggers[triggerIndex][0] == -1 || actor.state[20] == triggers[triggerIndex][0]) {
                    if (triggers[triggerIndex][4] == -1 || actor.state[1] == triggers[triggerIndex][4]) {
                        if (triggers[triggerIndex][5] == 2 || actor.state[2] == triggers[triggerIndex][5]) {
                            // A 6-column trigger has no counter gate. With 7 or more columns,
                            // column 6 is a divisor of counter state[16] and must be nonzero.
                            if (triggers[triggerIndex].length == 6 || (triggers[triggerIndex].length >= 7 && actor.state[16] % triggers[triggerIndex][6] == 0)) {
                                // Column 2 of -1 skips the condition check and column 3 of -1
                                // skips the engage check. When both are -1 the trigger can never
                                // fire.
                                if (triggers[triggerIndex][2] != -1) {
                                    if (triggers[triggerIndex][3] != -1) {
                                        if (matchesCondition(triggers[triggerIndex][2])) {
                                            // tryEngage is evaluated only after the condition
                                            // passes. It can change unit and actor stats on its
                                            // own, so this order matters.
                                            if (tryEngage(triggers[triggerIndex][3])) {
                                                // An action column of -1 fires the trigger's side
                                                // effects without queueing an action or resetting
                                                // the counter.
                                                if (triggers[triggerIndex][1] != -1) {
                                                    pendingAction = triggers[triggerIndex][1];
                                                    actor.state[16] = 0;
                                                    actionPending = true;
                                                }
                                                // With more than 7 columns, the stat write uses
                                                // columns 7 to 9. Owner 0 writes to this actor and
                                                // owner 1 writes to units[0][0], so the row needs at
                                                // least 10 entries. Any other owner writes nothing.
                                                if (triggers[triggerIndex].length > 7) {
                                                    if (triggers[triggerIndex][7] == 0) {
                                                        actor.state[triggers[triggerIndex][8]] = triggers[triggerIndex][9];
                                                    } else if (triggers[triggerIndex][7] == 1) {
                                                        units[0][0].state[triggers[triggerIndex][8]] = triggers[triggerIndex][9];
                                                    }
                                                }
                                                // Setting triggerIndex to the length ends the
                                                // scan, so at most one trigger fires per call.
                                                triggerIndex = triggers.length;
                                            }
                                        }
                                    } else {
                                        if (matchesCondition(triggers[triggerIndex][2])) {
                                            if (triggers[triggerIndex][1] != -1) {
                                                pendingAction = triggers[triggerIndex][1];
                                                actor.state[16] = 0;
                                                actionPending = true;
                                            }
                                            if (triggers[triggerIndex].length > 7) {
                                                if (triggers[triggerIndex][7] == 0) {
                                                    actor.state[triggers[triggerIndex][8]] = triggers[triggerIndex][9];
                                                } else if (triggers[triggerIndex][7] == 1) {
                                                    units[0][0].state[triggers[triggerIndex][8]] = triggers[triggerIndex][9];
                                                }
                                            }
                                            triggerIndex = triggers.length;
                                        }
                                    }
                                } else {
                                    if (triggers[triggerIndex][3] != -1) {
                                        if (tryEngage(triggers[triggerIndex][3])) {
                                            if (triggers[triggerIndex][1] != -1) {
                                                pendingAction = triggers[triggerIndex][1];
                                                actor.state[16] = 0;
                                                actionPending = true;
                                            }
                                            if (triggers[triggerIndex].length > 7) {
                                                if (triggers[triggerIndex][7] == 0) {
                                                    actor.state[triggers[triggerIndex][8]] = triggers[triggerIndex][9];
                                                } else if (triggers[triggerIndex][7] == 1) {
                                                    units[0][0].state[triggers[triggerIndex][8]] = triggers[triggerIndex][9];
                                                }
                                            }
                                            triggerIndex = triggers.length;
                                        }
                                    }
                                }
                            }

                        }
                    }
                }
            }
        }
    }



    /**
     * applyRules runs first so that the action index in state[20] used to select the action table
     * row is the one set on this tick.
     */
    private void applyActions()
    {
        if (!actor.paused) {

            applyRules();

            // state[20] must be a valid row of actionTable. Entries are tried in order and the
            // first one to pass wins.
            for (int ai = 0; ai < actionTable[actor.state[20]].length; ai++) {
                // A counter of 0 never fires, so the reset to 0 below blocks a second action until
                // the counter advances. Column 2 must be nonzero.
                if (actor.state[16] != 0 && actor.state[16] % actionTable[actor.state[20]][ai][2] == 0) {
                    if (actor.state[1] == actionTable[actor.state[20]][ai][1]) {
                        if (actionTable[actor.state[20]][ai][4] == 2 || actionTable[actor.state[20]][ai][4] == actor.state[2]) {

                            // Same roll as in the rules: a chance of c passes c+1 of 100 rolls.
                            if (Math.abs(rng.nextInt() % 100) <= actionTable[actor.state[20]][ai][3]) {
                                if (actionTable[actor.state[20]][ai][5] == -1) {
                                    actor.state[16] = 0;
                                    pendingAction = actionTable[actor.state[20]][ai][0];
                                    actionPending = true;
                                    // The extra +1 still ends the loop. It has the same effect as
                                    // setting ai to the length.
                                    ai = actionTable[actor.state[20]].length + 1;
                                } else if (checkRange(actionTable[actor.state[20]][ai][5])) {
                                    actor.state[16] = 0;
                                    pendingAction = actionTable[actor.state[20]][ai][0];
                                    actionPending = true;
                                    ai = actionTable[actor.state[20]].length + 1;
                                }
                            }
                        }
                    }
                }
            }

        }
    }



    /**
     * Runs in a fixed order: table actions (after rules), then triggers, then steering. A trigger
     * can therefore override a table action chosen on the same tick, and steering can override
     * both, because pendingAction is simply overwritten. A group of -1 skips steering.
     */
    public final void update(int group, int index) {

        applyActions();
        applyTriggers();

        if (group != -1) {
            steerToward(group, index);
        }
    }



    public final void setTables(int[][] conditions, int[][] conditionChecks) {

        conditionTable = conditions;
        actionConditions = conditionChecks;
    }



    /**
     * Tests whether the actor and a unit in the given group reach each other and applies the hit
     * effects. It returns true on the first hit and false when none lands. Most paths respect
     * state[19] as a cooldown, at 10 or 20 ticks, set after damage is applied.
     */
    private boolean tryEngage(int group)
    {
        if (units[group] != null)
        {
            // Kinds 48 and 39 test only the first unit of the group, and the test runs in the
            // reverse direction, from the unit toward the actor. Kind 39 also requires that unit
            // to be visible.
            if (actor.state[0] == 48) {
                if (units[group][0].checkHeadOn(actor)) {
                    return true;
                }
            } else if (actor.state[0] == 39) {
                if (units[group][0].checkHeadOn(actor) && units[group][0].visible) {
                    return true;
                }
            } else {
                for (int i = 0; i < units[group].length; i++) {
                // Only units with state[21] of 0 and not in state 14 can be engaged.
                if (units[group][i].state[21] == 0) {
                    if (units[group][i].state[1] != 14) {
                        if (group == 4) {
                            // Group 4 hits count only while that unit is in states 9 to 11. The
                            // actor takes the unit's state[4] as damage unless it is on cooldown
                            // or is kind 6 or 37. Kinds 4 and 5 take damage without starting a
                            // cooldown. The method returns true even when no damage was applied.
                            if (units[group][i].state[1] >= 9 && units[group][i].state[1] <= 11) {
                                if (actor.checkHeadOn(units[group][i])) {
                                    if (actor.state[19] <= 0 && actor.state[0] != 6 && actor.state[0] != 37) {
                                        actor.state[3] -= units[group][i].state[4];
                                        if (actor.state[0] != 4 && actor.state[0] != 5) {
                                            actor.state[19] = 10;
                                        }
                                    }
                                    return true;
                                }
                            }
                        } else if (group == 0) {
                            // Kind 42 knocks out the first group-0 unit it reaches. It returns
                            // true, and takes damage itself, only when that unit's state[82] is at
                            // least 2. Otherwise it returns false at once without checking further
                            // units.
                            if (actor.state[0] == 42) {
                                if (actor.checkHeadOn(units[group][i])) {
                                    units[group][i].state[1] = 31;
                                    units[group][i].state[12] = -12;
                                    units[group][i].state[13] = -6;
                                    units[group][i].state[16] = 0;
                                    units[group][i].state[15] = 0;
                                    units[group][i].knockedOut = true;
                                    if (units[group][i].state[82] >= 2) {
                                        actor.state[3] -= units[group][i].state[4];
                                        actor.state[19] = 10;
                                        return true;
                                    } else {
                                        return false;
                                    }
                                }
                            } else if (actor.checkHeadOn(units[group][i])) {
                                if (actor.state[0] == 6 || actor.state[0] == 28) {
                                    // Kinds 6 and 28 damage the unit instead, by the actor's
                                    // state[4]. They set the unit to state 12 with a 25-tick
                                    // cooldown, and only when the unit is off cooldown and the
                                    // actor is not in state 13.
                                    if (units[group][i].state[19] <= 0 && actor.state[1] != 13) {
                                        units[group][i].state[3] -= actor.state[4];
                                        units[group][i].state[1] = 12;
                                        units[group][i].state[19] = 25;
                                        return true;
                                    }
                                } else if (actor.state[0] == 5) {
                                    return true;
                                } else if (actor.state[19] <= 0) {
                                    if (actor.state[0] == 22) {
                                        if (actor.state[1] == 19) {
                                            // && binds tighter than ||, so this reads as (facing 0
                                            // and target more than 30 ahead) or (facing 1 and
                                            // target x below actor x + 38).
                                            if (actor.state[2] == 0 && actor.state[8] + 30 < units[group][i].state[8] || actor.state[2] == 1 && actor.state[8] + 38 > units[group][i].state[8]) {
                                                units[group][i].state[1] = 31;
                                                units[group][i].state[12] = -12;
                                                units[group][i].state[13] = -6;
                                                units[group][i].state[16] = 0;
                                                units[group][i].state[15] = 0;
                                                actor.state[3] -= units[group][i].state[4];
                                                units[group][i].knockedOut = true;
                                                actor.state[19] = 20;
                                                return true;
                                            } else {
                                                return false;
                                            }
                                        } else if (actor.state[1] == 10) {
                                            units[group][i].state[1] = 31;
                                            units[group][i].state[12] = -12;
                                            units[group][i].state[13] = -6;
                                            units[group][i].state[16] = 0;
                                            units[group][i].state[15] = 0;
                                            units[group][i].knockedOut = true;
                                            return true;
                                        } else {
                                            units[group][i].state[1] = 31;
                                            units[group][i].state[12] = -12;
                                            units[group][i].state[13] = -6;
                                            actor.state[3] -= units[group][i].state[4];
                                            units[group][i].state[16] = 0;
                                            units[group][i].state[15] = 0;
                                            units[group][i].knockedOut = true;
                                            actor.state[19] = 20;
                                            return true;
                                        }
                                    } else if (actor.state[0] == 19) {
                                        units[group][i].state[1] = 31;
                                        units[group][i].state[12] = -12;
                                        units[group][i].state[13] = -6;
                                        units[group][i].state[16] = 0;
                                        units[group][i].state[15] = 0;
                                        actor.state[3] -= units[group][i].state[4];
                                        actor.state[19] = 20;
                                        return true;
                                    } else if (actor.state[0] == 23) {
                                        if (actor.state[1] != 17 && actor.state[1] != 16 && actor.state[1] != 34) {
                                            units[group][i].state[1] = 31;
                                            units[group][i].state[12] = -12;
                                            units[group][i].state[13] = -6;
                                            units[group][i].state[16] = 0;
                                            units[group][i].state[15] = 0;
                                            actor.state[3] -= units[group][i].state[4];
                                            actor.state[19] = 20;
                                            return true;
                                        }
                                        // Kind 23 in states 16, 17 or 34 still counts as engaged
                                        // but has no effect.
                                        return true;
                                    } else {
                                        units[group][i].state[1] = 31;
                                        units[group][i].state[12] = -12;
                                        units[group][i].state[13] = -6;
                                        units[group][i].state[16] = 0;
                                        units[group][i].state[15] = 0;
                                        units[group][i].knockedOut = true;
                                        // Kinds 4 and 37 knock the unit out without taking damage
                                        // themselves.
                                        if (actor.state[0] != 4 && actor.state[0] != 37) {
                                            actor.state[3] -= units[group][i].state[4];
                                            actor.state[19] = 10;
                                        }
                                        return true;
                                    }
                                }
                            }
                        } else {
                            if (actor.checkHeadOn(units[group][i])) {
                                if (actor.state[0] == 49) {
                                    return true;
                                } else if (actor.state[0] == 60) {
                                    // Kind 60 loses a flat 2 on every contact, with no cooldown.
                                    actor.state[3] -= 2;
                                    return true;
                                } else if (actor.state[19] <= 0) {

                                    // Before damage is read, the state[4] of units[1][0] is
                                    // rolled from the damage range of units[0][0], indexed by its
                                    // state[80] - 1. A state[80] of 0 would index -1 and throw.
                                    units[1][0].state[4] = units[1][0].randomInRange(units[0][0].damageRanges[units[0][0].state[80] - 1][0], units[0][0].damageRanges[units[0][0].state[80] - 1][1]);

                                    if (actor.state[0] == 22) {
                                        if (actor.state[1] == 19) {
                                            if (actor.state[2] == 0 && actor.state[8] + 30 < units[group][i].state[8] || actor.state[2] == 1 && actor.state[8] + 38 > units[group][i].state[8]) {
                                                actor.state[3] -= units[group][i].state[4];
                                                actor.state[19] = 20;
                                                return true;
                                            } else {
                                                return false;
                                            }
                                        } else {
                                            actor.state[3] -= units[group][i].state[4];
                                            actor.state[19] = 20;
                                            return true;
                                        }
                                    } else if (actor.state[0] == 23) {
                                        if (actor.state[1] != 17 && actor.state[1] != 16 && actor.state[1] != 34) {
                                            actor.state[3] -= units[group][i].state[4];
                                            actor.state[19] = 20;
                                            return true;
                                        }
                                        return true;
                                    } else if (actor.state[0] == 19) {
                                        actor.state[3] -= units[group][i].state[4];
                                        actor.state[19] = 20;
                                        return true;
                                    } else if (actor.state[0] != 6 && actor.state[0] != 37) {
                                        actor.state[3] -= units[group][i].state[4];
                                        if (actor.state[0] != 4 && actor.state[0] != 5) {
                                            actor.state[19] = 10;
                                        }
                                        return true;
                                    } else {
                                        return true;
                                    }
                                }
                            }
                        }
                    }

                }
            }
        }
        }

        return false;

    }



    /**
     * Column 0 is the expected result: 1 needs the move to succeed and 0 needs it to fail. Any
     * other value always returns false. Moves 0 and 1 are facing moves and count only when they
     * match the current facing state[2].
     */
    private boolean matchesCondition(int condition)
    {
        if (actionConditions[condition][0] == 1) {

            if (conditionTable[actionConditions[condition][1]][1] < 2) {

                if (actor.state[2] == conditionTable[actionConditions[condition][1]][1]) {
                    // resolveTileCollision is called for real here, so testing a condition can also
                    // move the actor.
                    if (actor.resolveTileCollision(conditionTable[actionConditions[condition][1]][1])) {
                        return true;
                    }
                }
            } else {
                if (actor.resolveTileCollision(conditionTable[actionConditions[condition][1]][1])) {
                    // For kinds 2 and 19 a successful non-facing move is followed by a move in the
                    // current facing.
                    if (actor.state[0] == 2 || actor.state[0] == 19) {
                        actor.resolveTileCollision(actor.state[2]);
                    }
                    return true;
                }
            }

        } else if (actionConditions[condition][0] == 0) {
            if (conditionTable[actionConditions[condition][1]][1] < 2) {
                if (actor.state[2] == conditionTable[actionConditions[condition][1]][1]) {
                    if (!actor.resolveTileCollision(conditionTable[actionConditions[condition][1]][1])) {
                        return true;
                    }
                }
            } else {
                if (!actor.resolveTileCollision(conditionTable[actionConditions[condition][1]][1])) {
                    return true;
                }
            }
        }

        return false;

    }



    /**
     * Every { stat, max, min } triple must hold, with both bounds inclusive, for this to return
     * true. For example, {3, 10, 1} passes while state[3] is between 1 and 10. A null table, or a
     * row with no triples, returns false. A row whose length is not a multiple of 3 reads past its
     * end.
     */
    private boolean checkRange(int rangeRow)
    {
        if (rangeTable != null) {
            for (int i = 0; i < rangeTable[rangeRow].length; i += 3) {
                if (actor.state[rangeTable[rangeRow][i]] <= rangeTable[rangeRow][i + 1] && actor.state[rangeTable[rangeRow][i]] >= rangeTable[rangeRow][i + 2]) {
                    // This is true only on the last full triple, so reaching it means every
                    // earlier triple passed.
                    if (i >= rangeTable[rangeRow].length - 3) {
                        return true;
                    }
                } else {
                    return false;
                }
            }
        }

        return false;

    }



    /**
     * Only in state 0 does the actor scan the groups of groups[groupRow] and switch to state 28 on
     * the first unit it considers a target. Inactive units and units in state 14 are ignored.
     */
    public final void checkAlertGroups(int groupRow) {

        switch (actor.state[1]) {
            case 0:

                for (int j = 0; j < groups[groupRow].length; j++)
                {
                    if (units[groups[groupRow][j]] != null)
                    {
                        for (int i = 0; i < units[groups[groupRow][j]].length; i++) {
                            if (units[groups[groupRow][j]][i].active) {
                                if (units[groups[groupRow][j]][i].state[1] != 14) {
                                    if (actor.resolveSideCollision(units[groups[groupRow][j]][i], actor.state[2])) {
                                        actor.state[1] = 28;
                                        // This stops only the inner loop. Later groups are still
                                        // scanned, and the state stays 28 either way.
                                        i = units[groups[groupRow][j]].length;
                                    }
                                }
                            }
                        }
                    }
                }

                break;
        }

    }



    /**
     * Runs contact checks that depend on the actor's state. index is the actor's own slot, used
     * to skip itself when its kind appears in the group list.
     */
    public final void notifyGroup(int groupRow, int index)
    {
        switch (actor.state[1])
        {
            case 0:
            case 6:
            case 7:
            case 8:
            case 12:
            case 13:
            case 14:
                for (int j = 0; j < groups[0].length; j++)
                {
                    if (units[groups[0][j]] != null)
                    {
                        for (int i = 0; i < units[groups[0][j]].length; i++) {
                            // The second half of the test is implied once the first fails, so this
                            // skips only units[actor kind][index].
                            if (groups[0][j] != actor.state[0] || (groups[0][j] == actor.state[0] && i != index)) {
                                actor.resolveSideCollision(units[groups[0][j]][i], actor.state[2]);
                            }
                        }
                    }
                }
                break;



            case 1:
            case 3:
                //turn around and stop when bumping into a unit
                for (int j = 0; j < groups[0].length; j++)
                {
                    if (units[groups[0][j]] != null)
                    {
                        for (int i = 0; i < units[groups[0][j]].length; i++) {
                            if (groups[0][j] != actor.state[0] || (groups[0][j] == actor.state[0] && i != index)) {
                                if (actor.resolveSideCollision(units[groups[0][j]][i], actor.state[2]) && actor.state[0] != 63) {
                                    actor.state[2]++;
                                    // Flips facing between 0 and 1. Kind 63 keeps its facing and
                                    // state on contact.
                                    actor.state[2] %= 2;
                                    actor.state[1] = 0;
                                }
                            }
                        }
                    }
                }
                break;



            case 4:
            case 16:
                for (int j = 0; j < groups[1].length; j++)
                {
                    if (units[groups[1][j]] != null)
                    {
                        for (int i = 0; i < units[groups[1][j]].length; i++) {
                            if (groups[1][j] != actor.state[0] || (groups[1][j] == actor.state[0] && i != index)) {
                                // The fixed direction 2 is passed instead of the current facing.
                                actor.resolveSideCollision(units[groups[1][j]][i], 2);
                            }
                        }
                    }
                }
                break;



            case 5:
            case 17:
                for (int j = 0; j < groups[groupRow].length; j++)
                {
                    if (units[groups[groupRow][j]] != null)
                    {
                        for (int i = 0; i < units[groups[groupRow][j]].length; i++) {
                            if (groups[groupRow][j] != actor.state[0] || (groups[groupRow][j] == actor.state[0] && i != index)) {
                                // Direction 3 is used here. The first contact returns the actor
                                // to state 0, but only for the rest of this call, because the case
                                // was selected on entry.
                                if (actor.resolveSideCollision(units[groups[groupRow][j]][i], 3)) {
                                    actor.state[1] = 0;
                                    i = units[groups[groupRow][j]].length;
                                }
                            }
                        }
                    }
                }

                // Group row 3 skips the second pass over group 0.
                if (groupRow != 3) {
                    for (int j = 0; j < groups[0].length; j++)
                    {
                        if (units[groups[0][j]] != null)
                        {
                            for (int i = 0; i < units[groups[0][j]].length; i++) {
                                if (groups[0][j] != actor.state[0] || (groups[0][j] == actor.state[0] && i != index)) {
                                    actor.resolveSideCollision(units[groups[0][j]][i], actor.state[2]);
                                }
                            }
                        }
                    }
                }
                break;



            case 9:
            case 10:
            case 11:
                if (actor.state[0] == 4) {
                    //face away from the unit that was hit
                    for (int j = 0; j < groups[0].length; j++)
                    {
                        if (units[groups[0][j]] != null)
                        {
                            for (int i = 0; i < units[groups[0][j]].length; i++) {
                                if (groups[0][j] != actor.state[0] || (groups[0][j] == actor.state[0] && i != index)) {
                                    if (actor.resolveSideCollision(units[groups[0][j]][i], actor.state[2])) {
                                        // Faces away from the unit that was hit: facing 1 when the
                                        // actor is to its right, otherwise facing 0.
                                        if (actor.state[8] > units[groups[0][j]][i].state[8]) {
                                            actor.state[2] = 1;
                                        } else {
                                            actor.state[2] = 0;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                break;
        }

    }



    /**
     * States 0, 12, 13 and 14 always perform move 3 and then the facing move. The other listed
     * states do this only for kinds 19, 22 and 23, and states 1, 3, 16 and 30 perform only the
     * facing move.
     */
    public final void runStateEffect()
    {
        switch (actor.state[1])
        {
            case 0:
            case 12:
            case 13:
            case 14:
                actor.resolveTileCollision(3);
                actor.resolveTileCollision(actor.state[2]);
                break;



            case 1:
            case 3:
            case 16:
            case 30:
                if (actor.state[0] == 19 || actor.state[0] == 22 || actor.state[0] == 23) {
                    actor.resolveTileCollision(actor.state[2]);
                }
                break;



            case 5:
            case 6:
            case 17:
            case 20:
            case 23:
            case 34:
                if (actor.state[0] == 19 || actor.state[0] == 22 || actor.state[0] == 23) {
                    actor.resolveTileCollision(3);
                    actor.resolveTileCollision(actor.state[2]);
                }
                break;
        }

    }



    /**
     * The DataLoader argument is not used here. rules, triggers, actionTable and rangeTable stay
     * null until set elsewhere, and applyActions indexes actionTable without a null check.
     */
    public EnemyAi(Actor actor, Actor[][] units, DataLoader loader, Random rng) {
        this.actor = actor;
        this.units = units;
        this.rng = rng;
    }

}
