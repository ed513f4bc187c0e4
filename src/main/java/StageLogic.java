/*
 * Runs per-tick rules over a player Actor and a grid of actor groups, where cells[g] is either
 * null or the actors of group g, and each actor's state[1] is its phase. The tables come from the
 * DataLoader through loadCheckTables and loadRuleTables, which must both run before update. update
 * applies spawn rules to group actors and then action rules to the player, and both consult
 * checkRule, the requirement checks and collideWith. updatePlayerPhase and updatePhaseTransitions
 * switch on the player's phase to attach the player to group actors or detach it, handle landings
 * and move it between phases. These methods share state only through the Actor state arrays, the
 * player's attached fields and the random source.
 */
import java.util.Random;

public final class StageLogic {
    /**
     * Rows of requirement indices; spawn rule column 3 picks a row, and matchesAll then requires
     * every index in it to pass.
     */
    public int[][] groupLists;

    /**
     * Rows read by checkRule as a group index and a value; the value is passed to
     * resolveTileCollision on actor 0 of that group.
     */
    public int[][] stateTable;
    /**
     * Rows read by checkRule as a mode (1 or 0) and a row index into stateTable.
     */
    public int[][] checkTable;

    /**
     * Spawn rule columns: 0 target group, 1 required phase, 2 check index, 3 groupLists row, 4
     * collision group, 5 new phase, 6 divisor of state[16], 7 roll threshold; -1 in any of columns
     * 1 to 5 disables that column.
     */
    public int[][] spawnRules;
    public Actor player;
    /**
     * Indexed by group id, and a null entry means the group is absent. checkRule reads element 0
     * of its group, so any group it names must hold at least one actor.
     */
    public Actor[][] cells;

    public int[][] requirements;
    /**
     * Action rule columns: 0 required state[20], 1 new phase, 2 check index, 3 collision group, 4
     * required phase, 5 required state[2].
     */
    public int[][] actionRules;
    public DataLoader loader;
    public Random random;

    public int[][] speedRanges = {
            {20, 25}, {40, 50}, {60, 80}, {80, 110}, {120, 150}, {150, 200}, {200, 300}
    };

    // Lists of cell groups scanned by updatePlayerPhase.
    public int[][] groupIds = {
            {37, 38, 42, 50, 57, 58, 48, 52, 54, 53},
            {37, 38, 42, 48, 52, 53},
            {4, 20, 30, 37, 38, 39, 42, 43, 44, 45, 47, 48, 50, 51, 52, 53, 57, 58, 59, 62, 65, 69},
            {52, 53}
    };

    /**
     * Keeps the shared references only; every table stays null until the load methods run.
     */
    public StageLogic(Actor player, Actor[][] stage, DataLoader loader, Random random) {
        this.cells = stage;
        this.player = player;
        this.loader = loader;
        this.random = random;
    }

    /**
     * checkRule indexes both tables directly, so this must run before any spawn or action rule
     * that names a check index is evaluated.
     */
    public final void loadCheckTables(String statePath, String checkPath) {
        this.stateTable = this.loader.readRows(statePath, 102890, 58, false);
        this.checkTable = this.loader.readRows(checkPath, 102763, 74, false);
    }

    /**
     * Resolves a check through two tables: checkTable[index] gives the mode and a stateTable row,
     * and that row's column 0 picks the group and column 1 the value tested on the group's actor
     * 0. For checkTable[index] = {0, 7} and stateTable[7] = {5, 1}, the check passes only if
     * cells[5][0].state[2] is 1 and resolveTileCollision(1) returns false.
     */
    private boolean checkRule(int index) {
        // Mode 1 passes when the state holds; for state values below 2 the actor's state[2]
        // must also equal that value.
        if (this.checkTable[index][0] == 1) {
            if (this.stateTable[this.checkTable[index][1]][1] < 2) {
                if (this.cells[this.stateTable[this.checkTable[index][1]][0]][0].state[2] == this.stateTable[this.checkTable[index][1]][1] && this.cells[this.stateTable[this.checkTable[index][1]][0]][0].resolveTileCollision(this.stateTable[this.checkTable[index][1]][1])) {
                    return true;
                }
            } else if (this.cells[this.stateTable[this.checkTable[index][1]][0]][0].resolveTileCollision(this.stateTable[this.checkTable[index][1]][1])) {
                return true;
            }
        } else if (this.checkTable[index][0] == 0) {
            if (this.stateTable[this.checkTable[index][1]][1] < 2) {
                if (this.cells[this.stateTable[this.checkTable[index][1]][0]][0].state[2] == this.stateTable[this.checkTable[index][1]][1] && !this.cells[this.stateTable[this.checkTable[index][1]][0]][0].resolveTileCollision(this.stateTable[this.checkTable[index][1]][1])) {
                    return true;
                }
            } else if (!this.cells[this.stateTable[this.checkTable[index][1]][0]][0].resolveTileCollision(this.stateTable[this.checkTable[index][1]][1])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Must run before update, because applySpawnRules reads spawnRules.length without a null
     * check, while applyActions returns early when action rules are missing.
     */
    public final void loadRuleTables(String requirementPath, String groupListPath, String spawnRulePath, String actionRulePath) {
        this.requirements = this.loader.readRows(requirementPath, 0, 0, false);
        this.groupLists = this.loader.readRows(groupListPath, 0, 0, false);
        this.spawnRules = this.loader.readRows(spawnRulePath, 0, 0, false);
        this.actionRules = this.loader.readRows(actionRulePath, 0, 0, false);
    }

    /**
     * Each requirement row is read as group, minimum state[14], unused, attribute index,
     * comparison, value. Comparison 1 means equal and 2 means at most.
     */
    private boolean matchesCondition(int index) {
        // An absent group fails the requirement outright.
        if (this.cells[this.requirements[index][0]] == null) {
            return false;
        }
        int actorIndex = 0;
        // Only the first actor whose state[14] reaches the minimum decides the result. With
        // comparison 1 or 2 the loop stops there; any other comparison fails for every actor.
        while (actorIndex < this.cells[this.requirements[index][0]].length) {
            // An actor below the minimum ends the scan with false rather than passing on to the
            // next actor.
            if (this.requirements[index][1] > this.cells[this.requirements[index][0]][actorIndex].state[14]) {
                return false;
            }
            // For the row {4, 3, 0, 17, 2, 1}, with cells[4][0].state[14] at 5 and state[17] at 0,
            // the minimum 3 is met and 0 <= 1, so the result is true.
            if (this.requirements[index][4] == 1) {
                if (this.cells[this.requirements[index][0]][actorIndex].state[this.requirements[index][3]] == this.requirements[index][5]) {
                    return true;
                }
                return false;
            }
            if (this.requirements[index][4] == 2) {
                if (this.cells[this.requirements[index][0]][actorIndex].state[this.requirements[index][3]] <= this.requirements[index][5]) {
                    return true;
                }
                return false;
            }
            ++actorIndex;
        }
        // Reached for an empty group or when the comparison code is neither 1 nor 2.
        return false;
    }

    /**
     * Passes only when the list is non-empty and every listed requirement holds, stopping at the
     * first failure. The last requirement is evaluated twice, once by each test: for {2, 5} with
     * both passing, 2 continues the loop and 5 returns true.
     */
    private boolean matchesAll(int[] requirementIds) {
        if (requirementIds.length == 0) {
            return false;
        }
        int i = 0;
        while (i < requirementIds.length) {
            if (!this.matchesCondition(requirementIds[i])) {
                return false;
            }
            if (this.matchesCondition(requirementIds[i]) && i == requirementIds.length - 1) {
                return true;
            }
            ++i;
        }
        return false;
    }

    /**
     * Scans action rules in table order and stops at the first one whose filters match and whose
     * check or collision passes, even when its column 1 is -1 and the phase stays. A rule with -1
     * in both column 2 and column 3 never fires.
     */
    private void applyActions() {
        if (this.actionRules == null) {
            return;
        }
        // A player in phase 14 receives no action rules; collideWith likewise ignores group actors
        // in phase 14.
        if (this.player.state[1] == 14) {
            return;
        }
        for (int rule = 0; rule < this.actionRules.length; ++rule) {
            // Columns 0 and 4 use -1 as a wildcard and column 5 uses 2; otherwise they must equal
            // the player's state[20], phase and state[2].
            if ((this.actionRules[rule][0] == -1 || this.player.state[20] == this.actionRules[rule][0]) && (this.actionRules[rule][4] == -1 || this.player.state[1] == this.actionRules[rule][4]) && (this.actionRules[rule][5] == 2 || this.player.state[2] == this.actionRules[rule][5])) {
                if (this.actionRules[rule][2] != -1) {
                    if (this.actionRules[rule][3] != -1) {
                        // collideWith runs only after checkRule passes, so a failed check also
                        // skips the damage that collideWith can apply.
                        if (this.checkRule(this.actionRules[rule][2]) && this.collideWith(this.actionRules[rule][3])) {
                            // A new phase resets the counters in state[14], [15] and [16], so
                            // the next phase starts from zero.
                            if (this.actionRules[rule][1] != -1) {
                                this.player.state[1] = this.actionRules[rule][1];
                                this.player.state[15] = 0;
                                this.player.state[14] = 0;
                                this.player.state[16] = 0;
                            }
                            return;
                        }
                    } else if (this.checkRule(this.actionRules[rule][2])) {
                        if (this.actionRules[rule][1] != -1) {
                            this.player.state[1] = this.actionRules[rule][1];
                            this.player.state[15] = 0;
                            this.player.state[14] = 0;
                            this.player.state[16] = 0;
                        }
                        return;
                    }
                } else if (this.actionRules[rule][3] != -1 && this.collideWith(this.actionRules[rule][3])) {
                    if (this.actionRules[rule][1] != -1) {
                        this.player.state[1] = this.actionRules[rule][1];
                        this.player.state[15] = 0;
                        this.player.state[14] = 0;
                        this.player.state[16] = 0;
                    }
                    return;
                }
            }
        }
    }

    /**
     * Each rule updates at most one actor of its group per call: the first actor that passes every
     * filter is reset, and the break moves on to the next rule. Later rules in the same pass see
     * the phases that earlier rules set.
     */
    private void applySpawnRules() {
        if (this.spawnRules.length == 0) {
            return;
        }
        int ruleIndex = 0;
        while (ruleIndex < this.spawnRules.length) {
            if (this.cells[this.spawnRules[ruleIndex][0]] != null) {
                int actorIndex = 0;
                while (actorIndex < this.cells[this.spawnRules[ruleIndex][0]].length) {
                    // Column 6 divides state[16] and must not be zero. The random roll is 0
                    // to 99, so column 7 at 99 always passes and 0 passes about one roll in a
                    // hundred. The roll comes before the other checks, so a failed roll skips
                    // them, including the collision damage.
                    if (this.cells[this.spawnRules[ruleIndex][0]][actorIndex].state[16] % this.spawnRules[ruleIndex][6] == 0 && Math.abs(this.random.nextInt() % 100) <= this.spawnRules[ruleIndex][7] && (this.spawnRules[ruleIndex][1] == -1 || this.cells[this.spawnRules[ruleIndex][0]][actorIndex].state[1] == this.spawnRules[ruleIndex][1]) && (this.spawnRules[ruleIndex][2] == -1 || this.checkRule(this.spawnRules[ruleIndex][2])) && (this.spawnRules[ruleIndex][3] == -1 || this.matchesAll(this.groupLists[this.spawnRules[ruleIndex][3]])) && (this.spawnRules[ruleIndex][4] == -1 || this.collideWith(this.spawnRules[ruleIndex][4]))) {
                        // With state[16] cleared, the column 6 test passes for this actor on the
                        // next call too (0 % k is 0), unless something changes state[16] in
                        // between.
                        this.cells[this.spawnRules[ruleIndex][0]][actorIndex].state[15] = 0;
                        this.cells[this.spawnRules[ruleIndex][0]][actorIndex].state[14] = 0;
                        this.cells[this.spawnRules[ruleIndex][0]][actorIndex].state[16] = 0;
                        if (this.spawnRules[ruleIndex][5] != -1) {
                            this.cells[this.spawnRules[ruleIndex][0]][actorIndex].state[1] = this.spawnRules[ruleIndex][5];
                            // Phase 5 copies state[9] into state[26]; the player does
                            // the same when it enters phase 5 in updatePhaseTransitions.
                            if (this.spawnRules[ruleIndex][5] == 5) {
                                this.cells[this.spawnRules[ruleIndex][0]][actorIndex].state[26] = this.cells[this.spawnRules[ruleIndex][0]][actorIndex].state[9];
                            }
                        }
                        // Checked after the optional phase change, so an actor that is already in
                        // phase 31 also gets -12 and -6 in state[12] and state[13] when column 5
                        // is -1.
                        if (this.cells[this.spawnRules[ruleIndex][0]][actorIndex].state[1] == 31) {
                            this.cells[this.spawnRules[ruleIndex][0]][actorIndex].state[12] = -12;
                            this.cells[this.spawnRules[ruleIndex][0]][actorIndex].state[13] = -6;
                        }
                        break;
                    }
                    ++actorIndex;
                }
            }
            ++ruleIndex;
        }
    }

    /**
     * Spawn rules run first, so action rules in the same call see any phase changes they made;
     * collideWith can run in both passes and apply damage in either.
     */
    public final void update() {
        this.applySpawnRules();
        this.applyActions();
    }

    /**
     * Returns true only for a hit that deals damage. Among active actors of the group not in phase
     * 14, the first one the player hits head-on while its grace counter state[19] is 0 or less
     * takes that actor's state[4] from the player's state[3] and starts a grace of 25. With
     * state[3] at 100 and the actor's state[4] at 15, state[3] becomes 85. Hits during the grace,
     * and any hit on group 56, let the scan go on.
     */
    private boolean collideWith(int group) {
        if (this.cells[group] == null) {
            return false;
        }
        int actorIndex = 0;
        while (actorIndex < this.cells[group].length) {
            if (this.cells[group][actorIndex].active && this.cells[group][actorIndex].state[1] != 14) {
                // In player phases 20 and 30, group 2 and groups 12 to 18 return false as soon as
                // an active actor not in phase 14 is reached, without testing a hit.
                if ((this.player.state[1] == 20 || this.player.state[1] == 30) && (group == 2 || group >= 12 && group <= 18)) {
                    return false;
                }
                if (this.player.checkHeadOn(this.cells[group][actorIndex])) {
                    // Group 56 reacts to the hit instead of the player: an actor in phase 0 moves
                    // to phase 8 with its state[16] cleared, and a call for group 56 never returns
                    // true.
                    if (group == 56) {
                        if (this.cells[group][actorIndex].state[1] == 0) {
                            this.cells[group][actorIndex].state[1] = 8;
                            this.cells[group][actorIndex].state[16] = 0;
                        }
                    } else if (this.player.state[19] <= 0) {
                        this.player.state[3] -= this.cells[group][actorIndex].state[4];
                        this.player.state[19] = 25;
                        // A damaging hit also ends any attachment, so updatePlayerPhase will look
                        // for a new one.
                        this.player.attached = false;
                        // The first group 11 hit sets state[21] to 1, so this snap and the
                        // motion reset happen only once until something clears it.
                        if (group == 11 && this.player.state[21] == 0) {
                            // Places the player's state[8] 15 past the actor's (an actor state[8]
                            // of 200 gives 215) and marks the actor through its state[18] and
                            // state[20].
                            this.player.state[8] = this.cells[group][actorIndex].state[8] + 15;
                            this.player.state[12] = 0;
                            this.player.state[13] = 0;
                            this.player.horizontalAccel = 0;
                            this.player.verticalAccel = 0;
                            this.cells[group][actorIndex].state[18] = 1;
                            this.cells[group][actorIndex].state[20] = 2;
                            this.player.state[21] = 1;
                        }
                        return true;
                    }
                }
            }
            ++actorIndex;
        }
        return false;
    }

    /**
     * Handles the player's contact with group actors according to its phase; phases not listed in
     * any case change nothing. Each case follows a similar order: attach or detach against
     * groupIds[2], landing against groupIds[3], then side collisions against groupIds[0]. The
     * break statements inside the scans leave only the actor loop, so one match per group is taken
     * but every group is still visited.
     */
    public final void updatePlayerPhase() {
        switch (this.player.state[1]) {
            case 0:
            case 3:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 31:
            case 34: {
                // Attaching needs state[13] above zero in this branch. Only the first
                // matching actor in each group attaches, but later groups can overwrite it.
                if (!this.player.attached) {
                    for (int groupIndex = 0; groupIndex < this.groupIds[2].length; ++groupIndex) {
                        if (this.cells[this.groupIds[2][groupIndex]] != null) {
                            for (int actorIndex = 0; actorIndex < this.cells[this.groupIds[2][groupIndex]].length; ++actorIndex) {
                                if (this.cells[this.groupIds[2][groupIndex]][actorIndex].active && this.player.state[13] > 0 && this.player.resolveSideCollision(this.cells[this.groupIds[2][groupIndex]][actorIndex], 3)) {
                                    this.player.attached = true;
                                    this.player.attachedIndex = actorIndex;
                                    this.player.attachedGroup = this.groupIds[2][groupIndex];
                                    // Attaching keeps phase 31 and phases 7 to 12; any other phase
                                    // here, such as 5, becomes 0.
                                    if (this.player.state[1] != 31 && (this.player.state[1] > 12 || this.player.state[1] < 7)) {
                                        this.player.state[1] = 0;
                                    }
                                    break;
                                }
                            }
                        }
                    }
                } else if (this.player.attached && (this.player.attachedGroup == 59 && this.cells[59][this.player.attachedIndex].state[17] >= 2 || !this.cells[this.player.attachedGroup][this.player.attachedIndex].active || this.cells[this.player.attachedGroup][this.player.attachedIndex].state[1] == 18 || !this.player.resolveSideCollision(this.cells[this.player.attachedGroup][this.player.attachedIndex], 3))) {
                    this.player.attached = false;
                    // Detaching drops phase 12 to 5 along with phases outside 7 to 11, unlike the
                    // attach step, which keeps 12; phase 31 is kept in both.
                    if (this.player.state[1] != 31 && (this.player.state[1] > 11 || this.player.state[1] < 7)) {
                        this.player.state[1] = 5;
                    }
                    this.player.verticalAccel = 5;
                }
                // Landing on a group 52 or 53 actor in phase 5 snaps the player's state[9] to
                // the actor's current frame box. A hit costs 20 from state[3] unless the
                // grace period is running.
                for (int groupIndex = 0; groupIndex < this.groupIds[3].length; ++groupIndex) {
                    if (this.cells[this.groupIds[3][groupIndex]] != null) {
                        for (int actorIndex = 0; actorIndex < this.cells[this.groupIds[3][groupIndex]].length; ++actorIndex) {
                            if (this.cells[this.groupIds[3][groupIndex]][actorIndex].state[1] == 5 && this.cells[this.groupIds[3][groupIndex]][actorIndex].active && this.player.resolveSideCollision(this.cells[this.groupIds[3][groupIndex]][actorIndex], 2) && this.player.resolveTileCollision(3)) {
                                this.player.attached = true;
                                this.player.attachedIndex = actorIndex;
                                this.player.attachedGroup = this.groupIds[3][groupIndex];
                                // For an actor with state[9] at 100, state[17] at 2 and
                                // hitBoxes[2][1][1] at -8, the player's state[9] becomes 92. The
                                // actor's state[17] must be a valid frame index for its hitBoxes.
                                this.player.state[9] = this.cells[this.groupIds[3][groupIndex]][actorIndex].state[9] + this.cells[this.groupIds[3][groupIndex]][actorIndex].hitBoxes[this.cells[this.groupIds[3][groupIndex]][actorIndex].state[17]][1][1];
                                this.player.state[1] = 12;
                                // The grace counter gates only the damage; attaching and the
                                // switch to phase 12 happen even during the grace.
                                if (this.player.state[19] <= 0) {
                                    this.player.state[19] = 25;
                                    this.player.state[3] -= 20;
                                }
                                break;
                            }
                        }
                    }
                }
                // The resolveSideCollision call is made only for its side effects; the result is ignored.
                for (int groupIndex = 0; groupIndex < this.groupIds[0].length; ++groupIndex) {
                    if (this.cells[this.groupIds[0][groupIndex]] != null) {
                        for (int actorIndex = 0; actorIndex < this.cells[this.groupIds[0][groupIndex]].length; ++actorIndex) {
                            if (this.cells[this.groupIds[0][groupIndex]][actorIndex].active) {
                                this.player.resolveSideCollision(this.cells[this.groupIds[0][groupIndex]][actorIndex], this.player.state[2]);
                            }
                        }
                    }
                }
                return;
            }
            case 4:
            case 21: {
                // Touching any active actor of groupIds[1] from side 2 ends this phase: the player
                // drops to phase 5 with state[13] cleared. A later group can match again, which
                // gives the same result.
                for (int groupIndex = 0; groupIndex < this.groupIds[1].length; ++groupIndex) {
                    if (this.cells[this.groupIds[1][groupIndex]] != null) {
                        for (int actorIndex = 0; actorIndex < this.cells[this.groupIds[1][groupIndex]].length; ++actorIndex) {
                            if (this.cells[this.groupIds[1][groupIndex]][actorIndex].active && this.player.resolveSideCollision(this.cells[this.groupIds[1][groupIndex]][actorIndex], 2)) {
                                this.player.state[1] = 5;
                                this.player.state[13] = 0;
                                break;
                            }
                        }
                    }
                }
                // The side collision for the player's state[2] runs before the state[0] and phase
                // filters, so it also runs for actors that do not switch.
                for (int groupIndex = 0; groupIndex < this.groupIds[0].length; ++groupIndex) {
                    if (this.cells[this.groupIds[0][groupIndex]] != null) {
                        for (int actorIndex = 0; actorIndex < this.cells[this.groupIds[0][groupIndex]].length; ++actorIndex) {
                            // Only actors whose state[0] is 40 and whose phase is 0 or 11
                            // switch to phase 11, at most one per group.
                            if (this.cells[this.groupIds[0][groupIndex]][actorIndex].active && this.player.resolveSideCollision(this.cells[this.groupIds[0][groupIndex]][actorIndex], this.player.state[2]) && this.cells[this.groupIds[0][groupIndex]][actorIndex].state[0] == 40 && (this.cells[this.groupIds[0][groupIndex]][actorIndex].state[1] == 0 || this.cells[this.groupIds[0][groupIndex]][actorIndex].state[1] == 11)) {
                                this.cells[this.groupIds[0][groupIndex]][actorIndex].state[1] = 11;
                                break;
                            }
                        }
                    }
                }
                return;
            }
            // Same three scans as the first case, but attaching ignores state[13] and keeps the
            // phase, and detaching always goes to phase 5 without setting verticalAccel.
            case 14:
            case 18:
            case 26:
            case 27:
            case 28:
            case 32:
            case 33: {
                if (!this.player.attached) {
                    for (int groupIndex = 0; groupIndex < this.groupIds[2].length; ++groupIndex) {
                        if (this.cells[this.groupIds[2][groupIndex]] != null) {
                            for (int actorIndex = 0; actorIndex < this.cells[this.groupIds[2][groupIndex]].length; ++actorIndex) {
                                if (this.cells[this.groupIds[2][groupIndex]][actorIndex].active && this.player.resolveSideCollision(this.cells[this.groupIds[2][groupIndex]][actorIndex], 3)) {
                                    this.player.attached = true;
                                    this.player.attachedIndex = actorIndex;
                                    this.player.attachedGroup = this.groupIds[2][groupIndex];
                                    break;
                                }
                            }
                        }
                    }
                } else if (this.player.attached && (this.player.attachedGroup == 59 && this.cells[59][this.player.attachedIndex].state[17] >= 2 || !this.cells[this.player.attachedGroup][this.player.attachedIndex].active || this.cells[this.player.attachedGroup][this.player.attachedIndex].state[1] == 18 || !this.player.resolveSideCollision(this.cells[this.player.attachedGroup][this.player.attachedIndex], 3))) {
                    this.player.attached = false;
                    this.player.state[1] = 5;
                }
                for (int groupIndex = 0; groupIndex < this.groupIds[3].length; ++groupIndex) {
                    if (this.cells[this.groupIds[3][groupIndex]] != null) {
                        for (int actorIndex = 0; actorIndex < this.cells[this.groupIds[3][groupIndex]].length; ++actorIndex) {
                            if (this.cells[this.groupIds[3][groupIndex]][actorIndex].state[1] == 5 && this.cells[this.groupIds[3][groupIndex]][actorIndex].active && this.player.resolveSideCollision(this.cells[this.groupIds[3][groupIndex]][actorIndex], 2) && this.player.resolveTileCollision(3)) {
                                this.player.attached = true;
                                this.player.attachedIndex = actorIndex;
                                this.player.attachedGroup = this.groupIds[3][groupIndex];
                                this.player.state[9] = this.cells[this.groupIds[3][groupIndex]][actorIndex].state[9] + this.cells[this.groupIds[3][groupIndex]][actorIndex].hitBoxes[this.cells[this.groupIds[3][groupIndex]][actorIndex].state[17]][1][1];
                                this.player.state[1] = 12;
                                if (this.player.state[19] <= 0) {
                                    this.player.state[19] = 25;
                                    this.player.state[3] -= 20;
                                }
                                break;
                            }
                        }
                    }
                }
                for (int groupIndex = 0; groupIndex < this.groupIds[0].length; ++groupIndex) {
                    if (this.cells[this.groupIds[0][groupIndex]] != null) {
                        for (int actorIndex = 0; actorIndex < this.cells[this.groupIds[0][groupIndex]].length; ++actorIndex) {
                            if (this.cells[this.groupIds[0][groupIndex]][actorIndex].active) {
                                this.player.resolveSideCollision(this.cells[this.groupIds[0][groupIndex]][actorIndex], this.player.state[2]);
                            }
                        }
                    }
                }
                return;
            }
            case 20:
            case 29:
            case 30: {
                // When group 22 exists, only its first actor matters: if it is active and in phase
                // 19 it gets a side collision check, and otherwise the switch is left. Either way,
                // the attach, landing and side scans below run only when group 22 is absent.
                if (this.cells[22] != null) {
                    if (this.cells[22][0].active && this.cells[22][0].state[1] == 19) {
                        this.player.resolveSideCollision(this.cells[22][0], this.player.state[2]);
                        return;
                    }
                    break;
                }
                if (!this.player.attached) {
                    for (int groupIndex = 0; groupIndex < this.groupIds[2].length; ++groupIndex) {
                        if (this.cells[this.groupIds[2][groupIndex]] != null) {
                            for (int actorIndex = 0; actorIndex < this.cells[this.groupIds[2][groupIndex]].length; ++actorIndex) {
                                if (this.cells[this.groupIds[2][groupIndex]][actorIndex].active && this.player.resolveSideCollision(this.cells[this.groupIds[2][groupIndex]][actorIndex], 3)) {
                                    this.player.attached = true;
                                    this.player.attachedIndex = actorIndex;
                                    this.player.attachedGroup = this.groupIds[2][groupIndex];
                                    // Attaching in these phases always resets the phase to 0.
                                    this.player.state[1] = 0;
                                    break;
                                }
                            }
                        }
                    }
                } else if (this.player.attached && (this.player.attachedGroup == 59 && this.cells[59][this.player.attachedIndex].state[17] >= 2 || !this.cells[this.player.attachedGroup][this.player.attachedIndex].active || this.cells[this.player.attachedGroup][this.player.attachedIndex].state[1] == 18 || !this.player.resolveSideCollision(this.cells[this.player.attachedGroup][this.player.attachedIndex], 3))) {
                    this.player.attached = false;
                    this.player.state[1] = 5;
                    this.player.verticalAccel = 5;
                }
                for (int groupIndex = 0; groupIndex < this.groupIds[3].length; ++groupIndex) {
                    if (this.cells[this.groupIds[3][groupIndex]] != null) {
                        for (int actorIndex = 0; actorIndex < this.cells[this.groupIds[3][groupIndex]].length; ++actorIndex) {
                            if (this.cells[this.groupIds[3][groupIndex]][actorIndex].state[1] == 5 && this.cells[this.groupIds[3][groupIndex]][actorIndex].active && this.player.resolveSideCollision(this.cells[this.groupIds[3][groupIndex]][actorIndex], 2) && this.player.resolveTileCollision(3)) {
                                this.player.attached = true;
                                this.player.attachedIndex = actorIndex;
                                this.player.attachedGroup = this.groupIds[3][groupIndex];
                                this.player.state[9] = this.cells[this.groupIds[3][groupIndex]][actorIndex].state[9] + this.cells[this.groupIds[3][groupIndex]][actorIndex].hitBoxes[this.cells[this.groupIds[3][groupIndex]][actorIndex].state[17]][1][1];
                                this.player.state[1] = 12;
                                if (this.player.state[19] <= 0) {
                                    this.player.state[19] = 25;
                                    this.player.state[3] -= 20;
                                }
                                break;
                            }
                        }
                    }
                }
                for (int groupIndex = 0; groupIndex < this.groupIds[0].length; ++groupIndex) {
                    // Groups 37, 38 and 42 are skipped here, so of groupIds[0] only 50, 57, 58,
                    // 48, 52, 54 and 53 are checked.
                    if (this.cells[this.groupIds[0][groupIndex]] != null && this.groupIds[0][groupIndex] != 37 && this.groupIds[0][groupIndex] != 38 && this.groupIds[0][groupIndex] != 42) {
                        for (int actorIndex = 0; actorIndex < this.cells[this.groupIds[0][groupIndex]].length; ++actorIndex) {
                            if (this.cells[this.groupIds[0][groupIndex]][actorIndex].active && this.player.resolveSideCollision(this.cells[this.groupIds[0][groupIndex]][actorIndex], this.player.state[2]) && this.cells[this.groupIds[0][groupIndex]][actorIndex].state[0] == 40 && (this.cells[this.groupIds[0][groupIndex]][actorIndex].state[1] == 0 || this.cells[this.groupIds[0][groupIndex]][actorIndex].state[1] == 11)) {
                                this.cells[this.groupIds[0][groupIndex]][actorIndex].state[1] = 11;
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Moves the player between phases based on its tile collisions and then re-checks an
     * attachment; phases not listed change nothing. Most cases end with the same tail: once
     * resolveTileCollision with the player's state[2] holds and the player is attached, the
     * attachment ends if the attached group 39 actor is in phase 5 or if side collision 3 with the
     * attached actor fails.
     */
    public final void updatePhaseTransitions() {
        switch (this.player.state[1]) {
            case 0:
            case 3:
            case 5:
            case 12:
            case 14:
            case 29:
            case 34: {
                // An unattached phase 34 player without tile collision 3 falls to phase 5, and the
                // next test can then move phase 5 to 6 when resolveTileCollision(3) returns true.
                if (this.player.state[1] == 34 && !this.player.attached && !this.player.resolveTileCollision(3)) {
                    this.player.state[1] = 5;
                }
                if (this.player.resolveTileCollision(3) && this.player.state[1] == 5) {
                    this.player.state[1] = 6;
                }
                if (!this.player.resolveTileCollision(this.player.state[2]) || !this.player.attached) break;
                // A group 39 actor in phase 5 releases the player without any side collision
                // check.
                if (this.player.attachedGroup == 39 && this.cells[this.player.attachedGroup][this.player.attachedIndex].state[1] == 5) {
                    this.player.attached = false;
                    break;
                }
                if (this.player.resolveSideCollision(this.cells[this.player.attachedGroup][this.player.attachedIndex], 3)) break;
                this.player.attached = false;
                break;
            }
            case 4:
            case 21: {
                // Entering phase 5 from here also copies state[9] into state[26], as
                // applySpawnRules does.
                if (this.player.resolveTileCollision(2)) {
                    this.player.state[1] = 5;
                    this.player.state[26] = this.player.state[9];
                }
                if (!this.player.resolveTileCollision(this.player.state[2]) || !this.player.attached) break;
                if (this.player.attachedGroup == 39 && this.cells[this.player.attachedGroup][this.player.attachedIndex].state[1] == 5) {
                    this.player.attached = false;
                    break;
                }
                if (this.player.resolveSideCollision(this.cells[this.player.attachedGroup][this.player.attachedIndex], 3)) break;
                this.player.attached = false;
                break;
            }
            case 6: 
            case 31: {
                // Phases 6 and 31 make no phase change here; only the attachment tail runs.
                if (!this.player.resolveTileCollision(this.player.state[2]) || !this.player.attached) break;
                if (this.player.attachedGroup == 39 && this.cells[this.player.attachedGroup][this.player.attachedIndex].state[1] == 5) {
                    this.player.attached = false;
                    break;
                }
                if (this.player.resolveSideCollision(this.cells[this.player.attachedGroup][this.player.attachedIndex], 3)) break;
                this.player.attached = false;
                break;
            }
            case 7: 
            case 8: 
            case 9: 
            case 10: 
            case 11: {
                // Records state[9] in state[26] on tile collision 2 but leaves phases 7 to 11
                // unchanged, whereas phases 4 and 21 also switch to 5.
                if (this.player.resolveTileCollision(2)) {
                    this.player.state[26] = this.player.state[9];
                }
                // The result of this call is not used.
                this.player.resolveTileCollision(3);
                if (!this.player.resolveTileCollision(this.player.state[2]) || !this.player.attached) break;
                if (this.player.attachedGroup == 39 && this.cells[this.player.attachedGroup][this.player.attachedIndex].state[1] == 5) {
                    this.player.attached = false;
                    break;
                }
                if (this.player.resolveSideCollision(this.cells[this.player.attachedGroup][this.player.attachedIndex], 3)) break;
                this.player.attached = false;
                break;
            }
            case 20: 
            case 30: {
                if (this.player.resolveTileCollision(3) && this.player.state[1] == 5) {
                    this.player.state[1] = 6;
                }
                // When state state[2] holds, the player always moves to phase 31 with the
                // same velocity reset used in applySpawnRules.
                if (!this.player.resolveTileCollision(this.player.state[2])) break;
                this.player.state[1] = 31;
                this.player.state[12] = -12;
                this.player.state[13] = -6;
                // The attachment tail is only reached after the switch to phase 31.
                if (!this.player.attached) break;
                if (this.player.attachedGroup == 39 && this.cells[this.player.attachedGroup][this.player.attachedIndex].state[1] == 5) {
                    this.player.attached = false;
                    break;
                }
                if (this.player.resolveSideCollision(this.cells[this.player.attachedGroup][this.player.attachedIndex], 3)) break;
                this.player.attached = false;
            }
        }
    }
}
