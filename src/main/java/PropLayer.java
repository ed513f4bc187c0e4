/*
 * Runs the props of a level: fixed pickups from level data, a pool of enemy drops, door and
 * message triggers with their button prompts, floating damage numbers, pickup text popups, short
 * effects and projectiles. update runs one frame of logic in a fixed order, and paint draws the
 * result shifted by the camera view origin. Both read and write state on game, the player and the
 * world's first actor, sprites[0][0]. Pooled DoorSprite entries reuse fields such as state, type,
 * value and count with a meaning that differs per pool. loadImages must run before loadObjects and
 * loadTriggers, because those read propImages and switches.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PropLayer {
   public Image[] buttonImages;
   /**
    * Five projectile slots, each with a fixed prop type; a slot moves and is drawn only while its
    * state is 1.
    */
   public DoorSprite[] bullets;
   public Game game;
   /**
    * Width and height of each entry in objects, read from its prop image. Hit tests and culling
    * index it in step with objects, so the two arrays must keep the same length.
    */
   public int[][] objectSizes;
   /**
    * Fixed props fill indexes 0 to data.length - 1 and the last nine entries form the drop pool.
    * State 0 is hidden, 1 shown, 2 collected and rising, 3 blinking before it expires, 4 waiting
    * in updateTimers.
    */
   public DoorSprite[] objects;
   public Image[] propImages;
   public DoorSprite[] triggers;
   /**
    * Shared by every trigger: each trigger's animFrame counts from 0 up to this value and wraps,
    * and that count is the vertical bob of its prompt.
    */
   public int animPeriod;
   /**
    * Index into buttonImages for the third prompt layer; the trigger code only ever sets it to 2.
    */
   public byte buttonFrame;
   /**
    * Floating damage-number pool; state 2 while an entry rises, 0 when free.
    */
   public DoorSprite[] damageNumbers;
   public Image[] digitImages;
   public Image effectImage;
   /**
    * Pool of four-frame effects; an entry plays while its state is 1 and frees itself after the
    * last frame.
    */
   public DoorSprite[] effects;
   /**
    * One flag per level index, set to 1 when a type 19 prop is collected; loadObjects then starts
    * that level's type 19 props hidden.
    */
   public int[] clearedFlags = new int[32];
   public short animFrame;
   /**
    * Trigger indexes recorded for the raw trigger codes 20, 21, 22, 23, 24 and 253, in that order.
    */
   public int[] specialIndex = new int[6];
   public Random random;
   /**
    * World positions for the spinner that paint draws, selected by slotMap[slot][0] - 1.
    */
   public int[][] slotPositions = new int[][]{{833, 81}, {961, 81}, {1088, 81}, {1216, 81}, {1345, 81}, {1259, 205}};
   /**
    * When true, the next door key press does not change the game state; that press also clears the
    * flag.
    */
   public boolean transitionPending;
   /**
    * Maps a door trigger's value to the world.sprites group whose first sprite gates the door.
    * Values 0 and 3 are gated by level tile data instead.
    */
   public int[] doorGroups = new int[]{0, 35, 36, 0, 34};
   public DoorSprite[] popups;
   public Image[] stateImages;
   public DoorSprite[] switches;
   /**
    * Rebuilt on every update of level 1. Per switch, 0 draws nothing, while 1 and 2 pick which
    * stateImages entry paintStates draws above it.
    */
   public int[] switchStates = new int[5];
   /**
    * Indexed by the result of findOwnedSlot; only column 0 is read here, and 0 there means no
    * spinner.
    */
   public short[][] slotMap = new short[][]{{1, 2}, {1, 4}, {2, 11}, {3, 15}, {0, 0}, {3, 14}, {4, 22}, {3, 16}, {4, 19}, {0, 0}, {5, 29}, {6, 31}, {0, 0}, {1, 0}, {2, 0}, {3, 0}, {4, 0}, {5, 0}, {6, 31}, {0, 0}};
   /**
    * One row per effect frame, passed whole to drawImageRegion as that frame's region of
    * effectImage.
    */
   public int[][] effectFrameTable = new int[][]{{29, 11, 4, 5}, {0, 0, 13, 13}, {13, 0, 15, 15}, {28, 0, 11, 11}};
   /**
    * Columns 2 and 3 are the x and y offsets added to an effect's position for that frame.
    */
   public int[][] effectOffsets = new int[][]{{0, 2, 0, -5}, {1, 2, -2, -9}, {2, 2, -3, -10}, {3, 2, -1, -8}};
   /**
    * All zero, so updateEffects advances an effect by one frame on every update.
    */
   public int[] effectDurations = new int[]{0, 0, 0, 0};
   /**
    * Per item slot, up to twelve indexes of fixed props already collected for that item, each
    * stored plus one. A 0 entry ends the list, and once all twelve are used, further indexes are
    * not recorded.
    */
   public int[][] linkedObjects = new int[][]{new int[12], new int[12], new int[12], new int[12]};

   public PropLayer(Game game) {
      this.random = new Random();
      this.animPeriod = 1;
      this.game = game;
   }

   /**
    * Loads each resource group only while its field is null, so repeated calls reload only what
    * unload cleared. If an image fails to load, the stack trace is printed and that entry stays
    * null.
    */
   public final void loadImages() {
      if (this.objectSizes == null) {
         // Fallback size table so lookups work before loadObjects replaces it with one sized to
         // the level.
         this.objectSizes = new int[43][2];
      }

      int i;
      if (this.propImages == null) {
         this.propImages = new Image[43];
         this.game.loadImages(this.propImages, "/Prop/Prop.bin", 0);
      }

      if (this.damageNumbers == null) {
         this.damageNumbers = new DoorSprite[10];

         for(i = 0; i < this.damageNumbers.length; ++i) {
            this.damageNumbers[i] = new DoorSprite();
         }
      }

      if (this.digitImages == null) {
         // Three digit images; a damage number steps through them as its animFrame and frees
         // itself after the last one.
         this.digitImages = new Image[]{null, null, null};
         this.game.loadImages(this.digitImages, "/Prop/num/num.bin", 0);
      }

      if (this.buttonImages == null) {
         this.buttonImages = new Image[4];
         // button.bin fills entries 0 to 2; entry 3 is loaded on its own right after.
         this.game.loadImages(this.buttonImages, "/qt/button.bin", 0);

         try {
            this.buttonImages[3] = Image.createImage("/qt/10.png");
         } catch (IOException e) {
            e.printStackTrace();
         }
      }

      if (this.bullets == null) {
         this.bullets = new DoorSprite[5];

         for(i = 0; i < this.bullets.length; ++i) {
            this.bullets[i] = new DoorSprite();
            this.bullets[i].state = 0;
         }

         this.bullets[0].type = 38;
         this.bullets[1].type = 26;
         this.bullets[2].type = 27;
         this.bullets[3].type = 40;
         this.bullets[4].type = 7;
      }

      if (this.effectImage == null) {
         try {
            this.effectImage = Image.createImage("/qt/7.png");
         } catch (IOException e) {
            e.printStackTrace();
         }
      }

      if (this.effects == null) {
         this.effects = new DoorSprite[10];

         for(i = 0; i < this.effects.length; ++i) {
            this.effects[i] = new DoorSprite();
            // A tick of -1 makes a new effect's first increment land on 0.
            this.effects[i].tick = -1;
         }
      }

      if (this.stateImages == null) {
         this.stateImages = new Image[2];

         for(i = 0; i < this.stateImages.length; ++i) {
            try {
               this.stateImages[i] = Image.createImage("/qt/" + (i + 8) + ".png");
            } catch (IOException e) {
               e.printStackTrace();
            }
         }

         // Switches are built together with stateImages. Because unload clears both, the next
         // loadImages rebuilds them. paintStates reads switches without a null check, so this must
         // run before paint.
         this.switches = new DoorSprite[5];

         for(i = 0; i < this.switches.length; ++i) {
            this.switches[i] = new DoorSprite();
            this.switches[i].state = 0;
         }
      }

      if (this.popups == null) {
         this.popups = new DoorSprite[5];

         for(i = 0; i < this.popups.length; ++i) {
            this.popups[i] = new DoorSprite();
         }
      }

   }

   /**
    * Builds the prop array from rows laid out as kind, unused, x, y, linked item id. The prop type
    * is kind + 17, so kind 2 gives type 19. Ten extra entries are allocated after the fixed props,
    * and the last nine of them become the drop pool. A null data array gives a pool-only array of
    * ten.
    */
   public final void loadObjects(int[][] data) {
      if (data != null) {
         this.objects = new DoorSprite[data.length + 10];
         this.objectSizes = new int[data.length + 10][2];

         for(int i = 0; i < data.length; ++i) {
            if (this.objects[i] == null) {
               this.objects[i] = new DoorSprite();
               this.objects[i].type = data[i][0] + 17;
               int slot;
               // A prop linked to an item starts hidden and is shown only when the player
               // currently holds that item in heldItemIds.
               if (data[i][4] != 0) {
                  this.objects[i].state = 0;
                  if (this.game.player.heldItemIds != null && data[i][4] != 0) {
                     for(slot = 0; slot < this.game.player.heldItemIds.length; ++slot) {
                        if (this.game.player.heldItemIds[slot] != -1 && this.game.player.heldItemIds[slot] == data[i][4]) {
                           this.objects[i].state = 1;
                           this.objects[i].itemId = data[i][4];

                           // objects already collected for this item stay hidden
                           for(int j = 0; j < this.linkedObjects[slot].length; ++j) {
                              if (this.linkedObjects[slot][j] == 0) {
                                 break;
                              }

                              if (this.linkedObjects[slot][j] == i + 1) {
                                 this.objects[i].state = 0;
                              }
                           }
                        }
                     }
                  }
               } else {
                  this.objects[i].state = 1;
               }

               // Example: a row with kind 2 becomes type 19, and it starts hidden once
               // clearedFlags for the current level is 1.
               if (this.objects[i].type == 19 && this.clearedFlags[this.game.level] == 1) {
                  this.objects[i].state = 0;
               }

               this.objects[i].pos[0] = data[i][2];
               this.objects[i].pos[1] = data[i][3];
               // propImages must already be loaded; the type is used directly as its index.
               this.objectSizes[i][0] = this.propImages[this.objects[i].type].getWidth();
               this.objectSizes[i][1] = this.propImages[this.objects[i].type].getHeight();
            }
         }

         // Fills the drop pool so the pool loops never meet a null entry.
         for(int i = this.objects.length - 9; i < this.objects.length; ++i) {
            if (this.objects[i] == null) {
               this.objects[i] = new DoorSprite();
            }
         }
      } else {
         // objectSizes is not resized on this path and keeps its previous table.
         this.objects = new DoorSprite[10];

         for(int i = 0; i < this.objects.length; ++i) {
            if (this.objects[i] == null) {
               this.objects[i] = new DoorSprite();
            }
         }
      }

   }

   /**
    * Takes only rows whose column 2 is 22, reading x from column 0, y from column 1 and a code
    * from column 3. Each match fills the first empty trigger slot, so triggers keep the order of
    * their rows.
    */
   public final void loadTriggers(int[][] data) {
      int count = 0;
      if (data != null) {
         int i;
         for(i = 0; i < data.length; ++i) {
            if (data[i][2] == 22) {
               ++count;
            }
         }

         this.triggers = new DoorSprite[count];

         for(i = 0; i < data.length; ++i) {
            if (data[i][2] == 22) {
               for(int j = 0; j < this.triggers.length; ++j) {
                  if (this.triggers[j] == null) {
                     this.triggers[j] = new DoorSprite();
                     // the code holds the trigger type in its leading digits and the value in its last one or two
                     if (data[i][3] > 99) {
                        this.triggers[j].type = data[i][3] / 100;
                        // Example: code 253 gives type 2 and value 53, code 14 gives type 1 and
                        // value 4, and code 7 gives type 7 with value left untouched.
                        this.triggers[j].value = data[i][3] - data[i][3] / 100 * 100;
                     } else if (data[i][3] > 9) {
                        this.triggers[j].type = data[i][3] / 10;
                        this.triggers[j].value = data[i][3] - data[i][3] / 10 * 10;
                     } else {
                        this.triggers[j].type = data[i][3];
                     }

                     this.triggers[j].pos[0] = data[i][0];
                     this.triggers[j].pos[1] = data[i][1];
                     // Type 1 triggers copy their position to the switch with the same value, so
                     // the value must be below 5 and loadImages must already have created
                     // switches.
                     if (this.triggers[j].type == 1) {
                        this.switches[this.triggers[j].value].pos[0] = this.triggers[j].pos[0];
                        this.switches[this.triggers[j].value].pos[1] = this.triggers[j].pos[1];
                     }

                     // The switch uses the raw code, not the decoded type. For example, 20 decodes
                     // to type 2, value 0 and is stored in specialIndex[0].
                     switch(data[i][3]) {
                     case 20:
                        this.specialIndex[0] = j;
                        break;
                     case 21:
                        this.specialIndex[1] = j;
                        break;
                     case 22:
                        this.specialIndex[2] = j;
                        break;
                     case 23:
                        this.specialIndex[3] = j;
                        break;
                     case 24:
                        this.specialIndex[4] = j;
                        break;
                     case 253:
                        this.specialIndex[5] = j;
                     }
                     break;
                  }
               }
            }
         }
      }

   }

   /**
    * Drops the level's props, triggers, switches and state images, then asks for a collection.
    * update skips the object steps while objects is null.
    */
   public final void unload() {
      this.objects = null;
      this.objectSizes = null;
      this.triggers = null;
      this.stateImages = null;
      this.switches = null;
      System.gc();
   }

   /**
    * Order matters: drops are spawned before the pool is updated in the same frame, and object
    * steps are skipped until loadObjects has run.
    */
   public final void update(SpriteWorld world, PlayerState playerState, LevelData2 level) {
      this.updateDamage(world);
      if (this.objects != null) {
         this.spawnFromStage(world);
         this.updateObjects(world.sprites[0][0]);
         this.updateCollisions(world.sprites[0][0]);
         this.advancePickups();
      }

      this.updateTriggers(world, playerState, level);
      this.moveProjectiles();
      this.updateEffects();
      this.updateStates();
      this.updatePopups();
   }

   /**
    * Scans groups 2 to 23 for sprites flagged levelCleared, with state[1] equal to 14, not dead
    * and with state[22] drops. Each drop takes the first free pool entry, marks the source dead
    * and rolls its type. A roll of -1 leaves that entry free. If no entry is free for any drop,
    * the source is not marked dead and is tried again on the next update.
    */
   private void spawnFromStage(SpriteWorld world) {
      for(int group = 2; group < 24; ++group) {
         if (world.sprites[group] != null) {
            for(int index = 0; index < world.sprites[group].length; ++index) {
               if (world.sprites[group][index].levelCleared && world.sprites[group][index].state[1] == 14 && !world.sprites[group][index].dead && world.sprites[group][index].state[22] != 0) {
                  for(int drop = 0; drop < world.sprites[group][index].state[22]; ++drop) {
                     for(int i = this.objects.length - 9; i < this.objects.length; ++i) {
                        if (this.objects[i].state == 0) {
                           world.sprites[group][index].dead = true;
                           this.objects[i].type = this.rollDrop(world, group, index);
                           if (this.objects[i].type != -1) {
                              this.objects[i].state = 1;
                              // Drops spread to the right in 20-pixel steps: with state[22] of 3
                              // they land at x, x + 20 and x + 40.
                              this.objects[i].pos[0] = world.sprites[group][index].state[8] + 20 * drop;
                              this.objects[i].pos[1] = world.sprites[group][index].state[9];
                              this.objectSizes[i][0] = this.propImages[this.objects[i].type].getWidth();
                              this.objectSizes[i][1] = this.propImages[this.objects[i].type].getHeight();
                           }
                           break;
                        }
                     }
                  }
               }
            }
         }
      }

   }

   /**
    * Runs the drop pool. A shown or blinking drop inside the view that touches the actor is
    * collected. A shown drop turns to blinking after 80 updates and is freed 30 updates later. A
    * collected drop rises and then hands over to an effect.
    */
   private void updateObjects(Actor actor) {
      for(int i = this.objects.length - 9; i < this.objects.length; ++i) {
         if (this.objects[i].state == 1 || this.objects[i].state == 3) {
            if (this.objects[i].pos[0] + this.objectSizes[i][0] - this.game.camera.viewX >= 0 && this.objects[i].pos[0] <= this.game.camera.viewX + this.game.camera.viewWidth && this.objects[i].pos[1] + this.objectSizes[i][1] >= this.game.camera.viewY && this.objects[i].pos[1] <= this.game.camera.viewY + this.game.camera.viewHeight && hitTestSized(i, actor, this.objects, 0, 0, this.objectSizes)) {
               this.objects[i].state = 2;
               this.objects[i].value = this.objects[i].pos[1];
               // The world actor's state[type + 32] counts pickups of that type; for example, type
               // 19 uses state[51]. While it is zero or less, this is the first pickup and it gets
               // a slot and a full-screen preview.
               if (this.game.spriteWorld.sprites[0][0].state[this.objects[i].type + 32] <= 0) {
                  this.game.player.assignSlot(this.objects[i].type);
               }

               if (this.game.spriteWorld.sprites[0][0].state[this.objects[i].type + 32] <= 0) {
                  this.game.player.previewIndex = this.objects[i].type;
                  this.game.player.isFullScreen = true;
                  // Example: with the actor's state[9] at 300 and viewY at 100, previewY becomes
                  // 300 - 160 - 100 = 40. Any negative result is clamped to 0.
                  this.game.player.previewY = this.game.spriteWorld.sprites[0][0].state[9] - 40 - 120 - this.game.camera.viewY;
                  if (this.game.player.previewY < 0) {
                     this.game.player.previewY = 0;
                  }
               }

               this.game.spriteWorld.sprites[0][0].state[this.objects[i].type + 32]++;
               this.registerItem(i);
               this.addPopup(this.objects[i].type);
            }

            if (this.objects[i].state == 1) {
               ++this.objects[i].timer;
               if (this.objects[i].timer >= 80) {
                  this.objects[i].timer = 0;
                  this.objects[i].state = 3;
               }
            } else if (this.objects[i].state == 3) {
               ++this.objects[i].timer;
               if (this.objects[i].timer >= 30) {
                  this.objects[i].timer = 0;
                  this.objects[i].state = 0;
               }
            }
         } else if (this.objects[i].state == 2) {
            // collected: the prop rises, then leaves an effect behind
            this.objects[i].pos[1] -= this.objects[i].speed;
            // value holds the y where collection started. The prop rises by speed each update
            // until it sits height above that, then holds for five updates before it hides and
            // starts an effect at its spot.
            if (this.objects[i].pos[1] <= this.objects[i].value - this.objects[i].height) {
               this.objects[i].pos[1] = this.objects[i].value - this.objects[i].height;
               ++this.objects[i].count;
               if (this.objects[i].count >= 5) {
                  this.objects[i].count = 0;
                  this.objects[i].state = 0;
                  this.objects[i].timer = 0;

                  // Takes the first free effect; if all ten are busy, no effect is shown.
                  for(int j = 0; j < this.effects.length; ++j) {
                     if (this.effects[j].state == 0) {
                        this.effects[j].state = 1;
                        this.effects[j].pos[0] = this.objects[i].pos[0];
                        this.effects[j].pos[1] = this.objects[i].pos[1];
                        break;
                     }
                  }
               }
            }
         }
      }

   }

   /**
    * For each item id the player holds, looks for the collected prop's type in costTable[2] for
    * that id. On a match, the id is written to the first -1 entry of slotIds, unless the id turns
    * up earlier in the scan, in which case nothing is added.
    */
   private void registerItem(int index) {
      for(int i = 0; i < this.game.player.heldItemIds.length; ++i) {
         if (this.game.player.heldItemIds[i] != -1) {
            for(int j = 0; j < this.game.player.costTable[0][this.game.player.heldItemIds[i]].length; ++j) {
               if (this.game.player.costTable[2][this.game.player.heldItemIds[i]][j] == this.objects[index].type) {
                  for(int slot = 0; slot < this.game.player.slotIds.length; ++slot) {
                     if (this.game.player.slotIds[slot] == this.game.player.heldItemIds[i]) {
                        break;
                     }

                     if (this.game.player.slotIds[slot] == -1) {
                        this.game.player.slotIds[slot] = this.game.player.heldItemIds[i];
                        break;
                     }
                  }
               }
            }
         }
      }

   }

   /**
    * Same pickup cycle as updateObjects, but for the fixed props, which neither time out nor
    * blink. Collection here also skips assignSlot for type 26, picks a message for some types,
    * sets clearedFlags for type 19 and records the prop index for its linked item.
    */
   private void updateCollisions(Actor actor) {
      if (this.objects != null) {
         for(int i = 0; i < this.objects.length - 10; ++i) {
            if (this.objects[i].pos[0] + this.objectSizes[i][0] - this.game.camera.viewX >= 0 && this.objects[i].pos[0] <= this.game.camera.viewX + this.game.camera.viewWidth && this.objects[i].pos[1] + this.objectSizes[i][1] >= this.game.camera.viewY && this.objects[i].pos[1] <= this.game.camera.viewY + this.game.camera.viewHeight) {
               if (this.objects[i].state == 1) {
                  if (hitTestSized(i, actor, this.objects, 0, 0, this.objectSizes)) {
                     this.objects[i].state = 2;
                     this.objects[i].value = this.objects[i].pos[1];
                     if (this.game.spriteWorld.sprites[0][0].state[this.objects[i].type + 32] <= 0 && this.objects[i].type != 26) {
                        this.game.player.assignSlot(this.objects[i].type);
                     }

                     if (this.game.spriteWorld.sprites[0][0].state[this.objects[i].type + 32] <= 0) {
                        this.game.player.previewIndex = this.objects[i].type;
                        this.game.player.isFullScreen = true;
                        this.game.player.previewY = this.game.spriteWorld.sprites[0][0].state[9] - 40 - 120 - this.game.camera.viewY;
                        if (this.game.player.previewY < 0) {
                           this.game.player.previewY = 0;
                        }

                        // Only the first pickup of each type sets a message index; other types
                        // leave it as it was.
                        switch(this.objects[i].type) {
                        case 18:
                           this.game.player.messageIndex = 2;
                           break;
                        case 21:
                           this.game.player.messageIndex = 0;
                           break;
                        case 22:
                           this.game.player.messageIndex = 3;
                           break;
                        case 28:
                           this.game.player.messageIndex = 4;
                           break;
                        case 32:
                           this.game.player.messageIndex = 1;
                        }
                     }

                     this.game.spriteWorld.sprites[0][0].state[this.objects[i].type + 32]++;
                     if (this.objects[i].type == 19) {
                        this.clearedFlags[this.game.level] = 1;
                     }

                     // Saves the prop's index plus one in the first empty entry of the list for
                     // the held item slot, so loadObjects keeps it hidden on the next load while
                     // that item is still held.
                     if (this.objects[i].itemId != 0) {
                        for(int slot = 0; slot < this.linkedObjects.length; ++slot) {
                           if (this.objects[i].itemId == this.game.player.heldItemIds[slot]) {
                              for(int j = 0; j < this.linkedObjects[slot].length; ++j) {
                                 if (this.linkedObjects[slot][j] == 0) {
                                    this.linkedObjects[slot][j] = i + 1;
                                    break;
                                 }
                              }
                              break;
                           }
                        }
                     }

                     this.registerItem(i);
                     this.addPopup(this.objects[i].type);
                  }
               } else if (this.objects[i].state == 2) {
                  this.objects[i].pos[1] -= this.objects[i].speed;
                  if (this.objects[i].pos[1] <= this.objects[i].value - this.objects[i].height) {
                     this.objects[i].pos[1] = this.objects[i].value - this.objects[i].height;
                     ++this.objects[i].count;
                     if (this.objects[i].count >= 5) {
                        this.objects[i].count = 0;
                        this.objects[i].state = 0;

                        for(int j = 0; j < this.effects.length; ++j) {
                           if (this.effects[j].state == 0) {
                              this.effects[j].state = 1;
                              this.effects[j].pos[0] = this.objects[i].pos[0];
                              this.effects[j].pos[1] = this.objects[i].pos[1];
                              break;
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
    * First spawns numbers for sprites in groups 2 to 32 flagged levelCleared whose state[87]
    * exceeds state[3], showing the difference. Then it moves every live number up 4 pixels per
    * update.
    */
   private void updateDamage(SpriteWorld world) {
      if (this.damageNumbers != null) {
         for(int group = 2; group < 33; ++group) {
            if (world.sprites[group] != null) {
               for(int index = 0; index < world.sprites[group].length; ++index) {
                  if (world.sprites[group][index].levelCleared && world.sprites[group][index].state[87] > world.sprites[group][index].state[3]) {
                     for(int i = 0; i < this.damageNumbers.length; ++i) {
                        if (this.damageNumbers[i].state == 0) {
                           this.damageNumbers[i].state = 2;
                           this.damageNumbers[i].pos[0] = world.sprites[group][index].state[8];
                           // Starts at the sprite's state[9] minus state[11], the same top edge
                           // the hit tests use.
                           this.damageNumbers[i].pos[1] = world.sprites[group][index].state[9] - world.sprites[group][index].state[11];
                           this.damageNumbers[i].value = this.damageNumbers[i].pos[1];
                           // Example: a state[87] of 50 against a state[3] of 35 shows 15.
                           this.damageNumbers[i].count = world.sprites[group][index].state[87] - world.sprites[group][index].state[3];
                           this.damageNumbers[i].speed = 4;
                           break;
                        }
                     }
                  }
               }
            }
         }

         for(int i = 0; i < this.damageNumbers.length; ++i) {
            if (this.damageNumbers[i].state == 2) {
               this.damageNumbers[i].pos[1] -= this.damageNumbers[i].speed;
               ++this.damageNumbers[i].tick;
               // The digit frame advances every third update, so with three digit images a number
               // lives for nine updates.
               if (this.damageNumbers[i].tick > 2) {
                  ++this.damageNumbers[i].animFrame;
                  this.damageNumbers[i].tick = 0;
                  if (this.damageNumbers[i].animFrame > this.digitImages.length - 1) {
                     this.damageNumbers[i].animFrame = 0;
                     this.damageNumbers[i].state = 0;
                  }
               }
            }
         }
      }

   }

   /**
    * Bobs each active trigger's prompt, then applies its type. Type 1 gates a door on world or
    * tile state and, on a key press, moves the game to state 3. Type 2 opens an event screen on a
    * key press. Type 3 shows its prompt while the actor's state[21] is 1.
    */
   private void updateTriggers(SpriteWorld world, PlayerState playerState, LevelData2 level) {
      if (this.triggers != null) {
         for(int i = 0; i < this.triggers.length; ++i) {
            if (this.triggers[i].inactive == 0) {
               ++this.triggers[i].animFrame;
               if (this.triggers[i].animFrame > this.animPeriod) {
                  this.triggers[i].animFrame = 0;
               }
            }

            boolean active;
            switch(this.triggers[i].type) {
            case 1:
               // Example: a value of 2 is gated by world.sprites[36][0].state[1] not being 14; a
               // value of 0 by tile [4][0][5] being 0; a value of 3 by tile [4][7][5] being 0. Any
               // other value also needs doorGroups to cover it.
               if (this.triggers[i].value != 0 && this.triggers[i].value != 3 && world.sprites[this.doorGroups[this.triggers[i].value]][0].state[1] != 14 || this.triggers[i].value == 0 && level.tileData[4][0][5] == 0 || this.triggers[i].value == 3 && level.tileData[4][7][5] == 0) {
                  // inactive still holds the previous update's result, so a door that has just
                  // become open starts reacting one update later.
                  if (this.triggers[i].inactive == 0) {
                     active = hitTestFixed(i, world.sprites[0][0], this.triggers, -5, 5);
                     // Also requires the actor's state[80] to be above zero; without it the prompt
                     // stays hidden.
                     if (active && !world.sprites[0][0].controlLocked && this.game.spriteWorld.sprites[0][0].state[80] > 0) {
                        if (KeyInput.wasSet(262176) && this.game.state == 2) {
                           // A pending transition or skipPrompt absorbs one key press without
                           // leaving the play state; the door index is recorded either way.
                           if (!this.transitionPending && !playerState.skipPrompt) {
                              this.game.state = 3;
                              playerState.state = 14;
                           }

                           this.transitionPending = false;
                           playerState.skipPrompt = false;
                           playerState.doorIndex = this.triggers[i].value;
                        }

                        this.animPeriod = 3;
                        this.triggers[i].state = 1;
                        this.buttonFrame = 2;
                        if (this.triggers[i].type == 1) {
                           // While the player stands at the door, its switch is hidden so the
                           // prompt and the state image do not overlap; it is shown again once the
                           // player steps away.
                           this.switches[this.triggers[i].value].state = 0;
                        }

                        this.game.spriteWorld.inputLocked = true;
                     } else {
                        this.triggers[i].state = 0;
                        if (this.triggers[i].type == 1) {
                           this.switches[this.triggers[i].value].state = 1;
                        }
                     }
                  }

                  this.triggers[i].inactive = 0;
                  break;
               }

               // A closed door goes inactive: its animation stops and paintTriggers skips it.
               this.triggers[i].inactive = 1;
               break;
            case 2:
               if (this.triggers[i].inactive == 0) {
                  active = hitTestFixed(i, world.sprites[0][0], this.triggers, -5, 5);
                  if (active && !world.sprites[0][0].controlLocked) {
                     if (KeyInput.wasSet(262176) && this.game.state == 2) {
                        this.game.state = 3;
                        playerState.state = 23;
                        playerState.signIndex = this.triggers[i].value;
                        // signIndex selects the event labels loaded into playerState, and the
                        // actor's state[1] is reset to 0 when the screen opens.
                        playerState.lastIndex = playerState.setLabels(playerState.eventLabels[playerState.signIndex], 125);
                        world.sprites[0][0].state[1] = 0;
                     }

                     this.animPeriod = 3;
                     this.triggers[i].state = 1;
                     this.buttonFrame = 2;
                     break;
                  }

                  this.triggers[i].state = 0;
               }
               break;
            case 3:
               if (this.triggers[i].inactive == 0) {
                  active = world.sprites[0][0].state[21] == 1;
                  if (active) {
                     this.animPeriod = 1;
                     this.triggers[i].state = 1;
                     this.buttonFrame = 2;
                  } else {
                     this.triggers[i].state = 0;
                  }
               }
            }
         }
      }

   }

   /**
    * Counts frames only for blinking drops; paintPickups draws them on every third count.
    */
   private void advancePickups() {
      for(int i = this.objects.length - 9; i < this.objects.length; ++i) {
         if (this.objects[i].state == 3) {
            ++this.objects[i].frame;
         } else {
            this.objects[i].frame = 0;
         }
      }

   }

   /**
    * Projectiles use the prop image of their fixed type and are drawn relative to the view origin.
    */
   public final void paintProjectiles() {
      for(int i = 0; i < this.bullets.length; ++i) {
         if (this.bullets[i].state == 1) {
            this.game.drawImage(this.propImages[this.bullets[i].type], this.bullets[i].pos[0], this.bullets[i].pos[1], Graphics.BOTTOM | Graphics.LEFT, -this.game.camera.viewX, -this.game.camera.viewY);
         }
      }

   }

   /**
    * Velocity takes the acceleration first and the position then takes the new velocity. For
    * example, with velY 0 and accelY 1, the y position moves by 1, then 2, then 3.
    */
   private void moveProjectiles() {
      for(int i = 0; i < this.bullets.length; ++i) {
         if (this.bullets[i].state == 1) {
            this.bullets[i].velX += this.bullets[i].accelX;
            this.bullets[i].velY += this.bullets[i].accelY;
            this.bullets[i].pos[0] += this.bullets[i].velX;
            this.bullets[i].pos[1] += this.bullets[i].velY;
         }
      }

   }

   /**
    * Message triggers draw their prompt 10 pixels higher than others.
    */
   public final void paintTriggers() {
      if (this.triggers != null) {
         for(int i = 0; i < this.triggers.length; ++i) {
            if (this.triggers[i].inactive == 0 && this.triggers[i].state == 1) {
               if (this.triggers[i].type == 2) {
                  this.drawTrigger(this.triggers[i].pos[0], this.triggers[i].pos[1] - 10, i);
               } else {
                  this.drawTrigger(this.triggers[i].pos[0], this.triggers[i].pos[1], i);
               }
            }
         }
      }

   }

   /**
    * Draws three layers: a base at the trigger, then two images at 15 and 5 pixels above it, both
    * pushed down by the trigger's animFrame so they bob.
    */
   private void drawTrigger(int x, int y, int index) {
      this.game.drawImage(this.buttonImages[0], x, y, Graphics.BOTTOM | Graphics.LEFT, -this.game.camera.viewX, -this.game.camera.viewY);
      this.game.drawImage(this.buttonImages[1], x + 2, y - 15 + this.triggers[index].animFrame, Graphics.BOTTOM | Graphics.LEFT, -this.game.camera.viewX, -this.game.camera.viewY);
      this.game.drawImage(this.buttonImages[this.buttonFrame], x + 2, y - 5 + this.triggers[index].animFrame, Graphics.BOTTOM | Graphics.LEFT, -this.game.camera.viewX, -this.game.camera.viewY);
   }

   private void paintEffects() {
      for(int i = 0; i < this.effects.length; ++i) {
         if (this.effects[i].state == 1) {
            this.game.drawImageRegion(this.effectImage, this.effects[i].pos[0] + this.effectOffsets[this.effects[i].frame][2], this.effects[i].pos[1] + this.effectOffsets[this.effects[i].frame][3], 0, -this.game.camera.viewX, -this.game.camera.viewY, this.effectFrameTable[this.effects[i].frame], 0);
         }
      }

   }

   /**
    * Each update adds one to tick and advances a frame once tick reaches that frame's duration;
    * with all durations zero, an effect shows its four frames over four updates and then frees
    * itself.
    */
   private void updateEffects() {
      for(int i = 0; i < this.effects.length; ++i) {
         if (this.effects[i].state == 1) {
            ++this.effects[i].tick;
            if (this.effects[i].tick >= this.effectDurations[this.effects[i].frame]) {
               this.effects[i].tick = 0;
               ++this.effects[i].frame;
               if (this.effects[i].frame > this.effectOffsets.length - 1) {
                  this.effects[i].frame = 0;
                  this.effects[i].state = 0;
               }
            }
         }
      }

   }

   /**
    * Only on level 1. Entities from index 25 with second 2 mark the switch named by their
    * third field. First 0 sets 1 if the switch is shown and still 0. First 1 sets 2 when the
    * player can afford that entity, overriding 1.
    */
   private void updateStates() {
      if (this.switches != null && this.game.level == 1) {
         int i;
         for(i = 0; i < this.switchStates.length; ++i) {
            this.switchStates[i] = 0;
         }

         for(i = 25; i < this.game.entities.length; ++i) {
            if (this.game.entities[i].second == 2) {
               if (this.game.entities[i].first == 0) {
                  if (this.switches[this.game.entities[i].third].state == 1 && this.switchStates[this.game.entities[i].third] == 0) {
                     this.switchStates[this.game.entities[i].third] = 1;
                  }
               } else if (this.game.player.canAfford(i) && this.game.entities[i].first == 1 && this.switches[this.game.entities[i].third].state == 1 && (this.switchStates[this.game.entities[i].third] == 0 || this.switchStates[this.game.entities[i].third] == 1)) {
                  this.switchStates[this.game.entities[i].third] = 2;
               }
            }
         }

      }
   }

   /**
    * Assumes switches exist; only shown switches with a state of 1 or 2 are drawn, and the state 1
    * image sits 3 pixels further left.
    */
   private void paintStates() {
      for(int i = 0; i < this.switches.length; ++i) {
         if (this.switches[i].state == 1) {
            if (this.switchStates[i] == 1) {
               this.game.drawImage(this.stateImages[1], this.switches[i].pos[0] - this.game.camera.viewX - 3, this.switches[i].pos[1] - this.game.camera.viewY - 30, 0, 0, 0);
            } else if (this.switchStates[i] == 2) {
               this.game.drawImage(this.stateImages[0], this.switches[i].pos[0] - this.game.camera.viewX, this.switches[i].pos[1] - this.game.camera.viewY - 30, 0, 0, 0);
            }
         }
      }

   }

   /**
    * Picks a drop type from the sprite's table: state[75] entries, cumulative percentage bounds
    * from state[88] and matching types from state[76]. Example: with two entries and bounds 30 and
    * 70, a roll of 10 gives state[76], 50 gives state[77] and 85 matches nothing, so the result is
    * -1.
    */
   private int rollDrop(SpriteWorld world, int group, int index) {
      int roll = Math.abs(this.random.nextInt() % 100);

      // state[88 + n] holds cumulative percentages, state[76 + n] the matching prop type
      for(int i = 0; i < world.sprites[group][index].state[75]; ++i) {
         if (i == 0) {
            if (roll >= 0 && roll < world.sprites[group][index].state[88 + i]) {
               return world.sprites[group][index].state[76 + i];
            }
         } else if (roll >= world.sprites[group][index].state[88 + (i - 1)] && roll < world.sprites[group][index].state[88 + i]) {
            return world.sprites[group][index].state[76 + i];
         }
      }

      return -1;
   }

   /**
    * Type 26 never shows a popup. Otherwise the first idle popup takes the item's name; when all
    * five are busy, the pickup gets no popup.
    */
   private void addPopup(int type) {
      for(int i = 0; i < this.popups.length; ++i) {
         if (this.popups[i].type == 0 && type != 26) {
            this.popups[i].type = 1;
            this.popups[i].label = this.game.player.itemNames[type];
            break;
         }
      }

   }

   /**
    * A popup rises 5 pixels per update until its offset passes 25, which takes six updates. It
    * then holds for four updates before it is reset for reuse.
    */
   private void updatePopups() {
      for(int i = 0; i < this.popups.length; ++i) {
         if (this.popups[i].type == 1) {
            this.popups[i].value += 5;
            if (this.popups[i].value > 25) {
               this.popups[i].type = 2;
            }
         } else if (this.popups[i].type == 2) {
            ++this.popups[i].count;
            if (this.popups[i].count > 3) {
               this.popups[i].count = 0;
               this.popups[i].value = 0;
               this.popups[i].type = 0;
            }
         }
      }

   }

   /**
    * The text is centred above the actor and rises with the popup's value offset.
    */
   private void paintPopups(Graphics graphics) {
      for(int i = 0; i < this.popups.length; ++i) {
         if (this.popups[i].type == 1 || this.popups[i].type == 2) {
            graphics.setColor(16776089);
            graphics.drawString("获得" + this.popups[i].label, this.game.spriteWorld.sprites[0][0].state[8] - this.game.camera.viewX + this.game.spriteWorld.sprites[0][0].state[10] / 2, this.game.spriteWorld.sprites[0][0].state[9] - this.popups[i].value - this.game.spriteWorld.sprites[0][0].state[11] - this.game.camera.viewY, Graphics.HCENTER | Graphics.TOP);
         }
      }

   }

   /**
    * Gives a prop a random spawn delay that is the remainder of a division by 20.
    */
   public final void assignDelay(int index) {
      this.objects[index].delay = Math.abs(this.random.nextInt() % 20);
   }

   /**
    * For props in state 4: once spawnTimer reaches the delay, starts an effect on each update, and
    * at delay + 6 makes the prop visible. Example: with delay 4, effects start at counts 4 to 10
    * and the prop appears at 10.
    */
   public final void updateTimers() {
      for(int i = 0; i < this.objects.length - 10; ++i) {
         if (this.objects[i].state == 4) {
            ++this.objects[i].spawnTimer;
            if (this.objects[i].spawnTimer >= this.objects[i].delay) {
               for(int j = 0; j < this.effects.length; ++j) {
                  if (this.effects[j].state == 0) {
                     this.effects[j].state = 1;
                     this.effects[j].pos[0] = this.objects[i].pos[0];
                     this.effects[j].pos[1] = this.objects[i].pos[1];
                     break;
                  }
               }
            }

            if (this.objects[i].spawnTimer >= this.objects[i].delay + 6) {
               this.objects[i].state = 1;
               this.objects[i].spawnTimer = 0;
            }
         }
      }

   }

   /**
    * animFrame steps through 0 to 3 on each call, lifting the image by that many pixels, so the
    * bob follows the paint rate.
    */
   private void drawSpinner(int x, int y) {
      ++this.animFrame;
      if (this.animFrame > 3) {
         this.animFrame = 0;
      }

      this.game.drawImage(this.game.player.images[105], x, y - this.animFrame, Graphics.BOTTOM | Graphics.LEFT, -this.game.camera.viewX, -this.game.camera.viewY);
   }

   /**
    * Culls with a 20-pixel margin around the view and draws the stored difference using the digit
    * image for the current frame.
    */
   private void paintDamage(Graphics graphics) {
      if (this.damageNumbers != null) {
         for(int i = 0; i < this.damageNumbers.length; ++i) {
            if (this.damageNumbers[i].pos[0] + 20 >= this.game.camera.viewX - 20 && this.damageNumbers[i].pos[0] <= this.game.camera.viewX + this.game.camera.viewWidth && this.damageNumbers[i].pos[1] + 10 >= this.game.camera.viewY - 20 && this.damageNumbers[i].pos[1] <= this.game.camera.viewY + this.game.camera.viewHeight + 20 && this.damageNumbers[i].state != 0) {
               this.game.player.drawNumber(graphics, this.damageNumbers[i].count, this.damageNumbers[i].pos[0] - this.game.camera.viewX, this.damageNumbers[i].pos[1] - this.game.camera.viewY, 12, 12, this.digitImages[this.damageNumbers[i].animFrame]);
            }
         }
      }

   }

   /**
    * Draw order sets layering: drops, fixed props, effects, damage numbers, switch states, then
    * popup text on top.
    */
   public final void paint(Graphics graphics) {
      if (this.game.level == 1 && this.game.player.findOwnedSlot() != -1 && this.slotMap[this.game.player.findOwnedSlot()][0] != 0) {
         // Example: if findOwnedSlot returns 2, slotMap[2][0] is 2 and the spinner is drawn at
         // slotPositions[1], which is (961, 81).
         this.drawSpinner(this.slotPositions[this.slotMap[this.game.player.findOwnedSlot()][0] - 1][0], this.slotPositions[this.slotMap[this.game.player.findOwnedSlot()][0] - 1][1]);
      }

      this.paintPickups();
      this.paintObjects();
      this.paintEffects();
      this.paintDamage(graphics);
      this.paintStates();
      this.paintPopups(graphics);
   }

   private void paintObjects() {
      if (this.objects != null) {
         for(int i = 0; i < this.objects.length - 10; ++i) {
            // Only shown and rising fixed props are drawn; hidden and waiting ones are skipped.
            if (this.objects[i].pos[0] + this.objectSizes[i][0] >= this.game.camera.viewX && this.objects[i].pos[0] <= this.game.camera.viewX + this.game.camera.viewWidth && this.objects[i].pos[1] + this.objectSizes[i][1] >= this.game.camera.viewY && this.objects[i].pos[1] <= this.game.camera.viewY + this.game.camera.viewHeight && (this.objects[i].state == 1 || this.objects[i].state == 2)) {
               this.game.drawImage(this.propImages[this.objects[i].type], this.objects[i].pos[0], this.objects[i].pos[1], Graphics.BOTTOM | Graphics.LEFT, -this.game.camera.viewX, -this.game.camera.viewY);
            }
         }
      }

   }

   private void paintPickups() {
      if (this.objects != null) {
         for(int i = this.objects.length - 9; i < this.objects.length; ++i) {
            if (this.objects[i].pos[0] + this.objectSizes[i][0] >= this.game.camera.viewX && this.objects[i].pos[0] <= this.game.camera.viewX + this.game.camera.viewWidth && this.objects[i].pos[1] + this.objectSizes[i][1] >= this.game.camera.viewY && this.objects[i].pos[1] <= this.game.camera.viewY + this.game.camera.viewHeight) {
               if (this.objects[i].state == 1) {
                  this.game.drawImage(this.propImages[this.objects[i].type], this.objects[i].pos[0], this.objects[i].pos[1], Graphics.BOTTOM | Graphics.LEFT, -this.game.camera.viewX, -this.game.camera.viewY);
               } else if (this.objects[i].state == 2) {
                  this.game.drawImage(this.propImages[this.objects[i].type], this.objects[i].pos[0], this.objects[i].pos[1], Graphics.BOTTOM | Graphics.LEFT, -this.game.camera.viewX, -this.game.camera.viewY);
               } else if (this.objects[i].state == 3 && this.objects[i].frame % 3 == 0) {
                  // blink before the pickup disappears
                  this.game.drawImage(this.propImages[this.objects[i].type], this.objects[i].pos[0], this.objects[i].pos[1], Graphics.BOTTOM | Graphics.LEFT, -this.game.camera.viewX, -this.game.camera.viewY);
               }
            }
         }
      }

   }

   /**
    * The actor spans state[8] to state[8] + state[10] across and state[9] - state[11] to state[9]
    * down. The sprite spans pos[0] plus its width across and from its height above pos[1] down to
    * pos[1]. A positive margin widens the test and a negative one narrows it.
    */
   private static boolean hitTestSized(int index, Actor actor, DoorSprite[] sprites, int marginX, int marginY, int[][] sizes) {
      return actor.state[8] + actor.state[10] + marginX >= sprites[index].pos[0] && actor.state[8] - marginX <= sprites[index].pos[0] + sizes[index][0] && actor.state[9] + marginY >= sprites[index].pos[1] - sizes[index][1] && actor.state[9] - actor.state[11] - marginY <= sprites[index].pos[1];
   }

   /**
    * Uses a fixed box 17 wide, from 5 above to 5 below the trigger. With margins of -5 and 5, a
    * trigger at x 100 and an actor 20 wide, the actor's left edge must lie between 85 and 112.
    */
   private static boolean hitTestFixed(int index, Actor actor, DoorSprite[] sprites, int marginX, int marginY) {
      return actor.state[8] + actor.state[10] + marginX >= sprites[index].pos[0] && actor.state[8] - marginX <= sprites[index].pos[0] + 17 && actor.state[9] + marginY >= sprites[index].pos[1] - 5 && actor.state[9] - actor.state[11] - marginY <= sprites[index].pos[1] + 5;
   }
}
