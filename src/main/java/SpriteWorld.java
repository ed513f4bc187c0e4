import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The level's actors, sprites[group][index], and what moves them each frame. Four are always
 * there: [0][0] the hero, [1][0] the hero's attack (its box 0 hurts while the hero attacks),
 * [24][0] and [55][0] (the pause cursor). The rest are spawned from LevelData2.actorTable when a
 * level loads. Per-type tables come through LevelData from /actor/<type>/: anim.txt (one row per
 * action: the action that follows when the row ends, -1 to loop, then its frames), box.txt (hit
 * boxes per frame) and frame.txt (x, y, width, height of each frame in /actor/<type>.png).
 * state.txt holds one loadState row per type and damage.txt the hero's attack damage {min, max}
 * per hero level state[80]. state[28] is the action the animation is playing.
 */
public final class SpriteWorld {
    public Actor[][] sprites = new Actor[70][];
    /**
     * Set by PropLayer while the hero stands at a door, so the fire key opens it and does not
     * attack; handleInput clears it.
     */
    public boolean inputLocked;
    public Game game;
    public Camera camera;
    public LevelData2 map;
    public DataLoader loader = new DataLoader();
    public Random random = new Random();
    public LevelData types;
    public Image[] images = new Image[66];
    /**
     * Width and height of each type's image, as drawTransformedImage takes them.
     */
    public int[][] imageSizes = new int[66][];
    public StageLogic stageLogic;
    public int[][] aiTriggers;
    public int[][][] aiActions;
    /**
     * The hero asked to enter or talk (action 23) this frame.
     */
    public boolean entering;

    public SpriteWorld(Game game, Camera camera, LevelData2 map) {
        this.game = game;
        this.camera = camera;
        this.map = map;
        types = new LevelData(loader);
        types.allocate(images.length);
        types.loadBaseTable("/actor/state.txt");
        aiTriggers = loader.readRows("/actor/aiTrigger.txt", 0, 0, false);
        aiActions = loader.readStarGrid("/actor/aiAction.txt", 0, 0, false);
        sprites[0] = new Actor[]{spawn(0, 0, 0, 0, 1)};
        sprites[0][0].damageRanges = loader.readRows("/actor/damage.txt", 0, 0, false);
        sprites[1] = new Actor[]{spawn(1, 1, 0, 0, 1)};
        sprites[24] = new Actor[]{spawn(24, 24, 0, 0, 1)};
        sprites[55] = new Actor[]{spawn(55, 55, 0, 0, 1)};
        sprites[24][0].active = false;
        sprites[55][0].active = false;
        stageLogic = new StageLogic(sprites[0][0], sprites, loader, random);
        stageLogic.loadRuleTables("/actor/require.txt", "/actor/groupList.txt", "/actor/spawnRule.txt", "/actor/actionRule.txt");
    }

    /**
     * Builds an actor of the type from its state.txt row, with its type's tables, at (x, y) feet.
     * Groups 2 to 23 are the level's foes: they get an EnemyAi director and count for PropLayer's
     * damage numbers and drops (levelCleared).
     */
    public final Actor spawn(int group, int type, int x, int y, int facing) {
        if (types.spriteTable[type] == null) {
            String dir = "/actor/" + type + "/";
            types.loadAnim(dir + "anim.txt", type);
            types.loadHitboxes(dir + "box.txt", type);
            types.loadSprite(dir + "frame.txt", type);
            try {
                images[type] = Image.createImage("/actor/" + type + ".png");
                imageSizes[type] = new int[]{images[type].getWidth(), images[type].getHeight()};
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Actor actor = new Actor(map, game, random);
        int[] row = null;
        for (int i = 0; i < types.baseTable.length; i++) {
            if (types.baseTable[i][0] == type) {
                row = types.baseTable[i];
            }
        }
        actor.loadState(row);
        actor.setTileData(null, null, null, null, types.hitboxTables[type], null);
        actor.spawnX = x;
        actor.spawnY = y;
        actor.resetState(true);
        actor.setFacing(facing);
        // resetState stands the actor still; it starts in its row's action.
        actor.state[1] = row[1];
        actor.state[28] = actor.state[1];
        if (group >= 2 && group <= 23) {
            actor.createDirector(sprites, loader);
            actor.director.triggers = aiTriggers;
            actor.director.actionTable = aiActions;
            actor.director.setTables(null, null);
            actor.levelCleared = true;
        }
        return actor;
    }

    /**
     * Places the level's actors from the map's actor table (rows group, type, x, y, facing); a
     * group 0 row is the hero's spawn point.
     */
    public final void loadLevel(LevelData2 level) {
        int[][] table = level.actorTable;
        int[] counts = new int[sprites.length];
        for (int i = 0; i < table.length; i++) {
            counts[table[i][0]]++;
        }
        for (int g = 2; g < sprites.length; g++) {
            if (g != 24 && g != 55) {
                sprites[g] = counts[g] == 0 ? null : new Actor[counts[g]];
                counts[g] = 0;
            }
        }
        for (int i = 0; i < table.length; i++) {
            int[] row = table[i];
            if (row[0] == 0) {
                Actor hero = sprites[0][0];
                hero.spawnX = row[2];
                hero.spawnY = row[3];
                hero.resetState(true);
                hero.setFacing(row[4]);
            } else if (sprites[row[0]] != null) {
                sprites[row[0]][counts[row[0]]++] = spawn(row[0], row[1], row[2], row[3], row[4]);
            }
        }
    }

    /**
     * Tears the level down: the level's actors go, the always-present ones stay.
     */
    public final void reset() {
        for (int g = 2; g < sprites.length; g++) {
            if (g != 24 && g != 55) {
                sprites[g] = null;
            }
        }
        Actor hero = sprites[0][0];
        hero.attached = false;
        hero.state[1] = 0;
        hero.state[21] = 0;
        entering = false;
    }

    /**
     * Keys become hero actions: left and right (or 4 and 6) walk, up or 2 jumps, fire or 5
     * attacks, down or 8 enters or talks. The jump, attack and enter start only from standing or
     * walking; in the air left and right steer.
     */
    public final void handleInput() {
        Actor hero = sprites[0][0];
        boolean locked = inputLocked;
        inputLocked = false;
        boolean left = KeyInput.isSet(16384 | 16);
        boolean right = KeyInput.isSet(32768 | 64);
        if (hero.state[1] == 0 || hero.state[1] == 1) {
            if (KeyInput.wasSet(262176) && !locked) {
                hero.state[1] = 7;
            } else if (KeyInput.wasSet(4096 | 4)) {
                hero.state[1] = 4;
                hero.state[13] = -hero.jumpSpeed * 3;
                hero.verticalAccel = 3;
                hero.controlLocked = true;
            } else if (KeyInput.wasSet(8192 | 256)) {
                entering = true;
            } else if (left || right) {
                hero.state[1] = 1;
                hero.setFacing(left ? 0 : 1);
            } else {
                hero.state[1] = 0;
            }
        } else if (hero.state[1] == 4 || hero.state[1] == 5) {
            if (left || right) {
                hero.setFacing(left ? 0 : 1);
                hero.state[12] = 3;
            } else {
                hero.state[12] = 0;
            }
        }
    }

    /**
     * One frame of every active actor, then StageLogic's contact rules against the hero.
     */
    public final void updateAll() {
        Actor hero = sprites[0][0];
        if (hero.state[1] == 23) {
            hero.state[1] = 0;
        }
        for (int g = 0; g < sprites.length; g++) {
            if (g != 1 && sprites[g] != null) {
                for (int i = 0; i < sprites[g].length; i++) {
                    if (sprites[g][i].active) {
                        updateActor(sprites[g][i], i);
                    }
                }
            }
        }
        if (hero.attached) {
            Actor base = sprites[hero.attachedGroup][hero.attachedIndex];
            hero.state[8] += base.state[8] - base.state[92];
        }
        stageLogic.update();
        stageLogic.updatePlayerPhase();
        stageLogic.updatePhaseTransitions();
        // Walking off a ledge starts a fall.
        if ((hero.state[1] == 0 || hero.state[1] == 1) && !hero.attached && !hero.resolveTileCollision(3)) {
            hero.state[1] = 5;
        }
        Actor attack = sprites[1][0];
        attack.state[2] = hero.state[2];
        attack.state[8] = hero.state[2] == 1 ? hero.state[8] + hero.state[10] : hero.state[8] - attack.state[10];
        attack.state[9] = hero.state[9];
        attack.state[17] = hero.state[1] == 7 ? 1 : 0;
        if (entering && (hero.state[1] == 0 || hero.state[1] == 1)) {
            hero.state[1] = 23;
        }
        entering = false;
    }

    private void updateActor(Actor actor, int index) {
        actor.state[92] = actor.state[8];
        actor.state[93] = actor.state[9];
        actor.update();
        actor.updateStates();
        actor.moveStep();
        if (actor.state[8] != actor.state[92]) {
            actor.resolveTileCollision(actor.state[8] < actor.state[92] ? 0 : 1);
        }
        if (actor.state[9] < actor.state[93]) {
            actor.resolveTileCollision(2);
        }
        actor.resolveTileCollision(3);
        if (actor.director != null) {
            actor.director.update(-1, index);
            actor.director.checkAlertGroups(0);
            actor.director.notifyGroup(0, index);
            actor.director.runStateEffect();
            if (actor.director.actionPending) {
                actor.director.actionPending = false;
                actor.state[1] = actor.director.pendingAction;
            }
        }
        animate(actor);
        // A fallen foe leaves once its action 14 row has played.
        if (actor.levelCleared && actor.state[1] == 14 && actor.state[14] > 0) {
            actor.active = false;
        }
    }

    /**
     * Steps the actor's animation: state[15] is the place in its action's row, state[14] counts
     * rows played, state[16] counts frames in the action and state[17] is the frame shown.
     */
    private void animate(Actor actor) {
        int[][] rows = types.animTable[actor.state[0]];
        actor.state[24] = actor.state[17];
        if (actor.state[28] != actor.state[1]) {
            actor.state[28] = actor.state[1];
            actor.state[14] = 0;
            actor.state[15] = 0;
            actor.state[16] = 0;
        } else {
            actor.state[15]++;
            actor.state[16]++;
        }
        int[] row = actor.state[1] < rows.length ? rows[actor.state[1]] : rows[0];
        if (actor.state[15] >= row.length - 1) {
            actor.state[15] = 0;
            actor.state[14]++;
            if (row[0] != -1) {
                actor.state[1] = row[0];
            }
        }
        actor.state[17] = row[1 + actor.state[15]];
    }

    /**
     * Draws each active actor's frame through the camera, mirrored when it faces right, the hero
     * last; the attack shows only while it hurts.
     */
    public final void render(Graphics g) {
        for (int group = sprites.length - 1; group >= 0; group--) {
            if (sprites[group] != null) {
                for (int i = 0; i < sprites[group].length; i++) {
                    Actor actor = sprites[group][i];
                    actor.visible = actor.active && actor.state[8] + actor.state[10] >= camera.viewX && actor.state[8] <= camera.viewX + camera.viewWidth && actor.state[9] >= camera.viewY && actor.state[9] - actor.state[11] <= camera.viewY + camera.viewHeight;
                    Image image = images[actor.state[0]];
                    if (actor.visible && image != null && (group != 1 || actor.state[17] == 1)) {
                        game.drawTransformedImage(image, actor.state[8] - camera.viewX, actor.state[9] - actor.state[11] - camera.viewY, Graphics.TOP | Graphics.LEFT, actor.state[2] == 1 ? 8192 : 0, 0, 0, types.spriteTable[actor.state[0]][actor.state[17]], 0, imageSizes[actor.state[0]]);
                    }
                }
            }
        }
    }

    /**
     * Faces the hero left (true) or right.
     */
    public final void setPlayerFlip(boolean flip) {
        sprites[0][0].setFacing(flip ? 0 : 1);
    }

    /**
     * On a reopened level: the hero lets go of what it stood on and goes back to its spawn point.
     */
    public final void syncAttachments() {
        Actor hero = sprites[0][0];
        hero.attached = false;
        hero.resetState(true);
    }
}
