/**
 * Holds the event and trigger tables of the levels and applies them to the game objects when its
 * methods are called. The constructor loads three tables through DataLoader, each row belonging to
 * one event index. processEvents tests every event with matchesEvent against the level, keys,
 * stage states and sprite states, and starts the matching stage. setTriggers builds boxes from an
 * NPC table that handleTriggers tests against sprite [0][0]; clearTriggers removes them. The other
 * methods look up the current level in parallel fixed arrays to set tiles, props, doors, items and
 * camera offsets.
 */
public final class EventManager
{
	public DataLoader loader = new DataLoader();

	public int[][] eventCodes;

	/**
	 * Row k gives, for each state check of event k in order, how it is compared: 0 fails unless
	 * the state equals the target, 1 fails unless it is greater, 2 fails unless it is less.
	 */
	public int[][] conditionCodes =
			{
					{0},
					{0},
					{0},
					{0},
					{0},
					{0},
					{0},
					{0},
					{0},
					{0},
					{0},
					{0},
					{0},
					{0},
					{0},
					{1},
					{0, 0},
					{0},
					{0},
					{0},
					{1},
					{0},
					{0},
					{0},
					{0},
					{0},
					{0},
					{0},
					{0},
					{0},
					{0},
					{0, 2},
					{1, 0},
					{0},
					{0},
					{0},
					{0},
					{0},
					{2},
					{1, 0},
					{1, 0},
					{1, 0},
					{1, 0},
					{1, 0},
					{0},
					{0},
					{0},
					{0},
					{0},
					{0},
					{0}
			};

	public int[][][] spriteTable;

	public int[][][] spriteBoxes;

	/**
	 * Only its length is read, so processEvents checks event indexes 0 to 48.
	 */
	public int[] triggered = new int[49];

	public int[][] triggers;

	public int[] triggerSlots;

	public int triggerGroup;

	/**
	 * Row k lists the tile rows switched together with switch k; switchVars[k] plus 32 is the
	 * index of the sprite [0][0] state value that turns switch k on.
	 */
	public int[][] switchIds =
					{
							{25, 30, 15, 39},
							{26, 31, 16, 35},
							{27, 32, 17, 36},
							{28, 33, 18, 37},
							{29, 34, 19, 38},
							{11, 12, 10, 14}
					};

	public int[] switchVars =
					{
							7,
							9,
							10,
							16,
							25,
							41
					};

	public int[] doorOpen = new int[4];

	/**
	 * doorSlots[k] is the propLayer.switchStates entry updated with door k.
	 */
	public int[] doorSlots =
					{
							4,
							1,
							2,
							3
					};

	/**
	 * bossLevels, arenaOffsets and bossGroups are parallel: on level bossLevels[k], updateBossArena
	 * watches sprite row bossGroups[k] and uses arenaOffsets[k] as the camera offset.
	 */
	public int[] bossLevels =
					{
							2,
							11,
							15,
							22,
							29,
							31
					};

	public int[] arenaOffsets =
					{
							70,
							80,
							96,
							176,
							80,
							240
					};

	public int[] bossGroups =
					{
							11,
							19,
							22,
							19,
							23,
							22
					};

	/**
	 * introLevels and introStages are parallel: the level each intro belongs to and the stage whose
	 * battleTutorial.stageActive entry must be 3, with -1 meaning no stage check.
	 */
	public int[] introLevels =
					{
							11,
							15,
							22,
							29,
							31,
							31
					};

	public int[] introStages =
					{
							18,
							21,
							-1,
							32,
							34,
							43
					};

	private void loadTables()
	{
		this.spriteTable = this.loader.readStarGrid("/event/sprite.txt", 0, 0, false);
		this.eventCodes = this.loader.readRows("/event/eventCodt.txt", 0, 0, false);
		this.spriteBoxes = this.loader.readStarGrid("/event/eventColCodt.txt", 0, 0, false);
	}

	public EventManager()
	{
		loadTables();
	}

	public static void resetScene(PlayerState playerState, BattleTutorial battleTutorial, SpriteWorld spriteWorld)
	{
		if (battleTutorial.stageActive[12] == 3)
		{
			playerState.pageLimit = 0;
		}
		if (spriteWorld.sprites[24][0].state[1] != 14)
		{
			playerState.counter = 0;
		}
	}

	private boolean matchesEvent(int index, SpriteWorld spriteWorld, Game game, BattleTutorial battleTutorial)
	{
		// Events whose code [0] is 1 match only if the masked key bits were set in the last
		// committed input frame; column 4 holds the level, column 3 a stage that must be 3 and
		// column 2 a stage that must still be 0, with -1 skipping a check.
		if (!KeyInput.wasSet(262176) && (this.eventCodes[index][0] == 1))
		{
			return false;
		}
		if (game.level != this.eventCodes[index][4])
		{
			return false;
		}
		if ((this.eventCodes[index][1] != -1) && (game.entities[this.eventCodes[index][1]].first != this.eventCodes[index][1]))
		{
			return false;
		}
		if ((this.eventCodes[index][3] != -1) && (battleTutorial.stageActive[this.eventCodes[index][3]] != 3))
		{
			return false;
		}
		if ((this.eventCodes[index][2] != -1) && (battleTutorial.stageActive[this.eventCodes[index][2]] != 0))
		{
			return false;
		}
		// A first sprite entry of -1 means the event has no sprite checks; otherwise every listed
		// sprite that exists must hit its box in spriteBoxes.
		if (this.spriteTable[index][0][0] != -1)
		{
			for (int k = 0; k < this.spriteTable[index].length; ++k)
			{
				if ((spriteWorld.sprites[this.spriteTable[index][k][0]][this.spriteTable[index][k][1]] != null) && !spriteWorld.sprites[this.spriteTable[index][k][0]][this.spriteTable[index][k][1]].hitsBox(this.spriteBoxes[index][k], 0, 0))
				{
					return false;
				}
			}
		}
		if (this.spriteTable[index][0][0] != -1)
		{
			for (int k = 0; k < this.spriteTable[index].length; ++k)
			{
				// An entry holds the sprite's two indexes, a count n, n state indexes, then n
				// target values: for {5, 0, 2, 1, 7, 14, 3}, state[1] is checked against 14 and
				// state[7] against 3, using the event's conditionCodes in order.
				if (this.spriteTable[index][k][2] != -1)
				{
					for (int k1 = 0; k1 < this.spriteTable[index][k][2]; ++k1)
					{
						if (spriteWorld.sprites[this.spriteTable[index][k][0]][this.spriteTable[index][k][1]] != null)
						{
							if (
									(spriteWorld.sprites[this.spriteTable[index][k][0]][this.spriteTable[index][k][1]].state[(this.spriteTable[index][k][2 + k1 + 1])] != this.spriteTable[index][k][2 + k1 + 1 + this.spriteTable[index][k][2]])
											&&
											(this.conditionCodes[index][k1] == 0)
							)
							{
								return false;
							} else if (
									(spriteWorld.sprites[this.spriteTable[index][k][0]][this.spriteTable[index][k][1]].state[(this.spriteTable[index][k][2 + k1 + 1])] <= this.spriteTable[index][k][2 + k1 + 1 + this.spriteTable[index][k][2]])
											&&
											(this.conditionCodes[index][k1] == 1)
							)
							{
								return false;
							} else if (
									(spriteWorld.sprites[this.spriteTable[index][k][0]][this.spriteTable[index][k][1]].state[(this.spriteTable[index][k][2 + k1 + 1])] >= this.spriteTable[index][k][2 + k1 + 1 + this.spriteTable[index][k][2]])
											&&
											(this.conditionCodes[index][k1] == 2)
							)
							{
								return false;
							}
						}
					}
				}
			}
		}
		return true;
	}

	/**
	 * Entries whose column 2 is 21 each fill the next free slot, so triggers keep the table's
	 * order. A null table leaves the previous triggers in place.
	 */
	public final void setTriggers(int[][] npcTable)
	{
		int count = 0;
		if (npcTable != null)
		{
			for (int k = 0; k < npcTable.length; ++k)
			{
				if (npcTable[k][2] == 21)
				{
					++count;
				}
			}
			this.triggers = new int[count][];
			this.triggerSlots = new int[count];
			for (int k = 0; k < npcTable.length; ++k)
			{
				if (npcTable[k][2] == 21)
				{
					for (int kk = 0; kk < this.triggers.length; ++kk)
					{
						if (this.triggers[kk] == null)
						{
							this.triggers[kk] = new int[4];
							this.triggers[kk][0] = npcTable[k][0];
							// The box spans 32 to the right of the entry's x and 28 above its y.
							this.triggers[kk][1] = npcTable[k][1] - 28;
							this.triggers[kk][2] = this.triggers[kk][0] + 32;
							this.triggers[kk][3] = npcTable[k][1];

							// Column 3 splits by hundreds: 1204 gives group 12 and slot 4;
							// triggerGroup keeps the group of the last matching entry.
							this.triggerGroup = npcTable[k][3] / 100;
							this.triggerSlots[kk] = npcTable[k][3] - (npcTable[k][3] / 100) * 100;
							break;
						}
					}
				}
			}
		}
	}

	public final void handleTriggers(SpriteWorld spriteWorld, Game game, PlayerState playerState)
	{
		if (this.triggers != null)
		{
			for (int k = 0; k < this.triggers.length; ++k)
			{
				// A trigger acts only while sprite [0][0] touches its box and the level equals the
				// group from setTriggers.
				if (spriteWorld.sprites[0][0].hitsBox(this.triggers[k], 0, 0) && game.level == this.triggerGroup)
				{
					if ((game.level == 1) && (spriteWorld.sprites[0][0].state[1] == 23))
					{
						// On level 1 trigger 0 always sets the two states 3 and 28; other triggers
						// first open choice 0 if their item count is 0 and that choice is below
						// its last label.
						if (k == 0)
						{
							game.state = 3;
							playerState.state = 28;
						} else if ((playerState.itemCounts[k] == 0) && (playerState.choiceLevels[0][1] < (playerState.choiceLabels[0][1].length - 1)))
						{
							playerState.openChoice(game.state, playerState.state, 0);
							playerState.choiceExit = k;
						} else
						{
							game.state = 3;
							playerState.state = 28;
						}
						spriteWorld.sprites[0][0].state[1] = 0;
						playerState.exitIndex = k;
					} else if ((game.level != 0) && (game.level != 24) && (game.level != 25) && (game.level != 26) && (game.level != 28) && (game.level != 30))
					{
						if (spriteWorld.sprites[0][0].state[1] == 23)
						{
							if ((playerState.choiceLevels[0][1] < (playerState.choiceLabels[0][1].length - 1)) && (playerState.itemCounts[0] == 0) && (game.level == 2))
							{
								playerState.openChoice(game.state, playerState.state, 0);
							} else
							{
								// The slot becomes the saved level and group times 100 plus slot
								// is kept in state[29]; chapterIndex then moves on, skipping 9 and
								// wrapping to 0 past the last chapter name, so 8 becomes 10.
								game.savedLevel = this.triggerSlots[k];
								playerState.visitedLevels[game.savedLevel] = 1;
								game.state = 5;
								game.fading = false;
								spriteWorld.sprites[0][0].state[29] = (this.triggerGroup * 100) + this.triggerSlots[k];
								++playerState.chapterIndex;
								if (playerState.chapterIndex == 9)
								{
									++playerState.chapterIndex;
								}
								if (playerState.chapterIndex > (playerState.chapterNames.length - 1))
								{
									playerState.chapterIndex = 0;
								}
							}
						}
					} else
					{
						game.savedLevel = this.triggerSlots[k];
						playerState.visitedLevels[game.savedLevel] = 1;
						game.state = 5;
						game.fading = false;
						spriteWorld.sprites[0][0].state[29] = (this.triggerGroup * 100) + this.triggerSlots[k];
						++playerState.chapterIndex;
						if (playerState.chapterIndex == 9)
						{
							++playerState.chapterIndex;
						}
						if (playerState.chapterIndex > (playerState.chapterNames.length - 1))
						{
							playerState.chapterIndex = 0;
						}
					}
				}
			}
		}
	}

	public final void processEvents(SpriteWorld spriteWorld, Game game, PlayerState playerState, BattleTutorial battleTutorial)
	{
		for (int k = 0; k < this.triggered.length; ++k)
		{
			if (matchesEvent(k, spriteWorld, game, battleTutorial))
			{
				// A match starts the stage named in column 2 and marks it 1, which later excludes
				// the event while its column 2 check requires that stage to be 0.
				battleTutorial.currentStage = this.eventCodes[k][2];
				game.state = 4;
				game.borderHeight = 0;
				battleTutorial.stageActive[battleTutorial.currentStage] = 1;
				battleTutorial.setupStage(this.eventCodes[k][2]);
			}
			// A stage marked 2 is moved to 3 in the same pass, which is the value column 3 checks
			// of other events wait for.
			if (battleTutorial.stageActive[k] == 2)
			{
				battleTutorial.stageActive[k] = 3;
			}
		}
	}

	public final void updateSwitches(SpriteWorld spriteWorld, LevelData2 map, PropLayer propLayer)
	{
		for (int k = 0; k < this.switchIds.length; ++k)
		{
			// An on switch sets flag 5 of its tile rows and of tile row 40 + k to 0 and stops its
			// prop; off sets them to 1 and moves the prop.
			if (spriteWorld.sprites[0][0].state[this.switchVars[k] + 32] >= 1)
			{
				for (int k1 = 0; k1 < this.switchIds[k].length; ++k1)
				{
					map.tileData[4][this.switchIds[k][k1]][5] = 0;
				}
				propLayer.triggers[propLayer.specialIndex[k]].inactive = 0;
				map.tileData[4][40 + k][5] = 0;
			} else
			{
				for (int k1 = 0; k1 < this.switchIds[k].length; ++k1)
				{
					map.tileData[4][this.switchIds[k][k1]][5] = 1;
				}
				map.tileData[4][40 + k][5] = 1;
				propLayer.triggers[propLayer.specialIndex[k]].inactive = 1;
			}
		}
	}

	public final void updateDoors(SpriteWorld spriteWorld, LevelData2 map, PropLayer propLayer)
	{
		for (int k = 0; k < this.doorOpen.length; ++k)
		{
			// The last entry only switches tile row 7; the others drive sprites 34 + k.
			if (k == (this.doorOpen.length - 1))
			{
				if (this.doorOpen[k] == 1)
				{
					map.tileData[4][7][5] = 0;
				} else
				{
					map.tileData[4][7][5] = 1;
				}
			} else if (this.doorOpen[k] == 1)
			{
				// Opening acts only on a sprite still at state 14, so an open door is not
				// restarted each call.
				if (spriteWorld.sprites[34 + k][0].state[1] == 14)
				{
					spriteWorld.sprites[34 + k][0].state[1] = 0;
					spriteWorld.sprites[34 + k][0].paused = false;
					propLayer.switchStates[this.doorSlots[k]] = 1;
				}
			} else
			{
				spriteWorld.sprites[34 + k][0].state[1] = 14;
				propLayer.switchStates[this.doorSlots[k]] = 0;
			}
		}
	}

	public final void startIntro(Game game)
	{
		// Only the first intro for the level that has not started is started, then the method
		// returns; level 31 appears twice, so index 4 is tried before 5.
		for (int k = 0; k < this.introLevels.length; ++k)
		{
			if ((game.level == this.introLevels[k]) && (game.battleTutorial.animTick[k] == 0))
			{
				if (this.introStages[k] == -1)
				{
					game.battleTutorial.animTick[k] = 1;
					game.battleTutorial.active = k;
					game.state = 4;
					game.battleTutorial.blinkTimer[8] = 0;
					game.battleTutorial.paused = false;
					return;
				}
				if (game.battleTutorial.stageActive[this.introStages[k]] == 3)
				{
					game.battleTutorial.animTick[k] = 1;
					game.battleTutorial.active = k;
					game.state = 4;
					game.battleTutorial.blinkTimer[8] = 0;
					game.battleTutorial.paused = false;
					return;
				}
			}
		}
	}

	public final void updateBossArena(Game game, SpriteWorld spriteWorld, Camera camera, PlayerState playerState)
	{
		for (int k = 0; k < this.bossLevels.length; ++k)
		{
			if (game.level == this.bossLevels[k])
			{
				if (spriteWorld.sprites[this.bossGroups[k]][0].state[1] != 14)
				{
					// On the first listed level the boss health shows only while sprite [0][0]
					// state[8] is at least 2780 and state[9] at least 356.
					if ((k == 0) && ((spriteWorld.sprites[0][0].state[8] < 2780) || (spriteWorld.sprites[0][0].state[9] < 356)))
					{
						playerState.bossHealthShown = false;
					} else
					{
						playerState.bossHealthShown = true;
						playerState.bossGroup = this.bossGroups[k];
					}
					camera.offsetRight = this.arenaOffsets[k];
				} else
				{
					camera.offsetRight = 0;
					playerState.bossHealthShown = false;
					if (k > 0)
					{
						game.propLayer.updateTimers();
					}
				}
				// Levels are unique here except in the tables' order, so only the first match is
				// used.
				return;
			}
		}
	}

	public final void clearTriggers()
	{
		this.triggers = null;
	}

	public final void resetNpcs(Game game)
	{
		// Starting at 1 means the first listed level never resets its sprites.
		for (int k = 1; k < this.bossLevels.length; ++k)
		{
			if (game.level == this.bossLevels[k])
			{
				// The last ten sprite entries are left unchanged.
				for (int k2 = 0; k2 < game.propLayer.objects.length - 10; ++k2)
				{
					game.propLayer.objects[k2].state = 4;
					game.propLayer.assignDelay(k2);
				}
				return;
			}
		}
	}
}
