import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The screens, menus, HUD and popups, and the load driver. state picks the screen while Game is
 * in its state 3: -2 the first screen, -1 the title, 13 loading, 25 the area name, 14 a door, 23
 * sign text, 28 the hub's trigger screen, 11 pause, 12 a choice, 3 a dialog over a stage; 0 is
 * play with the HUD. Text comes from /text/ through ResourceTextReader.
 */
public final class PlayerState {
    public Game game;
    public int state = -2;
    /**
     * What a closing transition leads to: 0 the saved level (or the ending), 2 the same level
     * reopened, 4 level 1.
     */
    public int transitionTarget;
    /**
     * 1 makes the next load a restore of the save.
     */
    public int loadMode;
    public boolean busy, messageOpen;
    public String message;
    public String[] areaNames, chapterNames, itemNames, menuLabels;
    /**
     * The hub's quests by id: entity i (25 and up) is quest i - 25 of door entities[i].third.
     */
    public String[] questNames;
    public String[][] eventLabels;
    public String[][][] choiceLabels;
    public int chapterIndex, exitIndex, choiceExit, signIndex, doorIndex, lastIndex;
    public boolean skipPrompt, bossHealthShown, isFullScreen;
    public int bossGroup, pageLimit, counter, previewIndex, previewY, messageIndex;
    public Image[] images = new Image[106];
    /**
     * [0][item id] the counts and [2][item id] the prop types that the item takes; [1] is unused.
     */
    public int[][][] costTable;
    public int[] slotIds = {-1, -1, -1, -1};
    public int[] heldItemIds = {-1, -1, -1, -1};
    public int[] itemIds = new int[43];
    public int[] itemCounts = new int[6];
    public int[][] choiceLevels = new int[7][2];
    public int[] optionLeft = new int[5];
    public int[] optionLimits = new int[5];
    public int[] cmdIds = new int[5];
    public int selectedIndex, cursor2, guideStep;
    public short[] visitedLevels = new short[32];
    /**
     * The labels setLabels chose and the one shown.
     */
    public String[] labels;
    public int labelIndex;
    /**
     * Game and player states a choice returns to.
     */
    public int returnGameState, returnState, choice;

    public PlayerState(Game game, Camera camera) {
        this.game = game;
        menuLabels = ResourceTextReader.readStrings("/text/menu.txt");
        areaNames = ResourceTextReader.readStrings("/text/area.txt");
        chapterNames = ResourceTextReader.readStrings("/text/chapter.txt");
        itemNames = ResourceTextReader.readStrings("/text/item.txt");
        questNames = ResourceTextReader.readStrings("/text/quest.txt");
        eventLabels = ResourceTextReader.readStringTable("/text/event.txt");
        String[][] choices = ResourceTextReader.readStringTable("/text/choice.txt");
        choiceLabels = new String[choices.length / 2][][];
        for (int i = 0; i < choiceLabels.length; i++) {
            choiceLabels[i] = new String[][]{choices[2 * i], choices[2 * i + 1]};
        }
        costTable = new DataLoader().readStarGrid("/data/cost.txt", 0, 0, false);
        try {
            images[105] = Image.createImage("/ui/spinner.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static boolean anyKey() {
        return KeyInput.wasSet(0x7ffff);
    }

    private static boolean fireKey() {
        return KeyInput.wasSet(262176);
    }

    /**
     * The key that closed the screen is used up, so play does not take it again in this frame.
     */
    private void backToPlay() {
        game.state = 2;
        state = 0;
        KeyInput.resetPending();
        KeyInput.commitPending();
    }

    /**
     * Input of the screens. On the title, up and down choose, fire or 5 takes the entry.
     */
    public final void handleInput(gameMidlet midlet) {
        switch (state) {
            case -2:
                if (anyKey()) {
                    state = -1;
                    selectedIndex = 0;
                }
                break;
            case -1: {
                // Continue is offered only once a save exists.
                int entries = game.saveFlag == 1 ? 3 : 2;
                if (KeyInput.wasSet(4096 | 4)) {
                    selectedIndex = (selectedIndex + entries - 1) % entries;
                } else if (KeyInput.wasSet(8192 | 256)) {
                    selectedIndex = (selectedIndex + 1) % entries;
                } else if (fireKey()) {
                    int entry = entries == 3 ? selectedIndex : selectedIndex * 2;
                    if (entry == 2) {
                        midlet.exit();
                    } else {
                        loadMode = entry;
                        game.level = 0;
                        game.savedLevel = 0;
                        game.phase = 0;
                        state = 13;
                    }
                }
                break;
            }
            case 25:
                if (anyKey()) {
                    counter = 20;
                }
                break;
            case 14:
                // Fire takes the door's quest on offer, or hands in the taken one once it is paid.
                if (fireKey()) {
                    int quest = findQuest(0, 1);
                    if (quest != -1 && game.entities[quest].first == 0) {
                        takeQuest(quest);
                    } else if (quest != -1 && canAfford(quest)) {
                        handInQuest(quest);
                    }
                }
                if (anyKey()) {
                    backToPlay();
                }
                break;
            case 28:
                // The hub's exit k leads to the level its trigger names: fire goes, any other key
                // stays.
                if (fireKey()) {
                    game.savedLevel = game.eventManager.triggerSlots[exitIndex];
                    visitedLevels[game.savedLevel] = 1;
                    game.state = 5;
                    game.fading = false;
                    state = 0;
                } else if (anyKey()) {
                    backToPlay();
                }
                break;
            case 23:
                if (anyKey()) {
                    if (labelIndex < lastIndex) {
                        labelIndex++;
                    } else {
                        backToPlay();
                    }
                }
                break;
            case 12:
                if (anyKey()) {
                    if (choiceLevels[choice][1] < choiceLabels[choice][1].length - 1) {
                        choiceLevels[choice][1]++;
                    }
                    game.state = returnGameState;
                    state = returnState;
                }
                break;
            case 11: {
                Actor cursor = game.spriteWorld.sprites[55][0];
                if (KeyInput.wasSet(4096 | 4 | 8192 | 256)) {
                    cursor.state[2] ^= 1;
                } else if (fireKey()) {
                    if (cursor.state[2] == 1) {
                        backToPlay();
                    } else {
                        midlet.exit();
                    }
                }
                break;
            }
        }
    }

    /**
     * Per-frame logic of the screens in Game's state 3 (and of a dialog in state 4). Loading runs
     * one Game.update() step a frame through phase 0 to 55, then opens the bars.
     */
    public final void updateScene(SpriteWorld world) {
        if (state == 13) {
            game.update();
            game.phase++;
            if (game.phase > 55) {
                game.phase = 0;
                game.state = 5;
                game.fading = true;
            }
        } else if (state == 25) {
            counter++;
            if (counter >= 20) {
                counter = 0;
                busy = false;
                backToPlay();
            }
        }
    }

    /**
     * Play logic after the world moved: a hero at 0 health closes the bars and the level reopens.
     */
    public final void updatePlay(SpriteWorld world) {
        if (world.sprites[0][0].state[1] == 14 && game.state == 2) {
            transitionTarget = 2;
            game.state = 5;
            game.fading = false;
        }
    }

    /**
     * The hero comes back with full health at its spawn point.
     */
    public final void reset() {
        Actor hero = game.spriteWorld.sprites[0][0];
        hero.state[21] = 0;
        hero.resetState(false);
    }

    /**
     * Clears the screen state left from the previous level.
     */
    public final void resetState() {
        busy = false;
        isFullScreen = false;
        bossHealthShown = false;
        skipPrompt = false;
        counter = 0;
    }

    /**
     * Shows labels[index], or labels[0] when index is past the list; returns the last index.
     */
    public final int setLabels(String[] labels, int index) {
        this.labels = labels;
        labelIndex = index < labels.length ? index : 0;
        return labels.length - 1;
    }

    public final void openChoice(int gameState, int playerState, int choice) {
        returnGameState = gameState;
        returnState = playerState;
        this.choice = choice;
        game.state = 3;
        state = 12;
    }

    /**
     * The first quest of the door doorIndex whose entity's first lies from low to high (-1 not
     * yet offered, 0 on offer, 1 taken, 2 handed in), or -1.
     */
    private int findQuest(int low, int high) {
        for (int i = 25; i < game.entities.length; i++) {
            if (game.entities[i].third == doorIndex && game.entities[i].first >= low && game.entities[i].first <= high) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The quest goes into the first free entry of heldItemIds; with all four taken it stays on
     * offer.
     */
    private void takeQuest(int quest) {
        for (int slot = 0; slot < heldItemIds.length; slot++) {
            if (heldItemIds[slot] == -1) {
                heldItemIds[slot] = quest - 25;
                game.entities[quest].first = 1;
                return;
            }
        }
    }

    /**
     * The hero gives up the props the quest costs; the quest leaves its slot, the spinner and the
     * list of its picked-up props, and the door's next quest comes on offer.
     */
    private void handInQuest(int quest) {
        int id = quest - 25;
        Actor hero = game.spriteWorld.sprites[0][0];
        for (int j = 0; j < costTable[0][id].length; j++) {
            hero.state[costTable[2][id][j] + 32] -= costTable[0][id][j];
        }
        game.entities[quest].first = 2;
        for (int slot = 0; slot < heldItemIds.length; slot++) {
            if (heldItemIds[slot] == id) {
                heldItemIds[slot] = -1;
                game.propLayer.linkedObjects[slot] = new int[12];
            }
            if (slotIds[slot] == id) {
                slotIds[slot] = -1;
            }
        }
        int next = findQuest(-1, -1);
        if (next != -1) {
            game.entities[next].first = 0;
        }
    }

    /**
     * Puts a prop type picked up for the first time into the first free entry of itemIds.
     */
    public final void assignSlot(int propType) {
        for (int i = 0; i < itemIds.length; i++) {
            if (itemIds[i] == propType) {
                return;
            }
            if (itemIds[i] == 0) {
                itemIds[i] = propType;
                return;
            }
        }
    }

    /**
     * Entity e (25 and up) stands for item e - 25: the hero can afford it once it holds every
     * prop type the item takes, as many as it takes.
     */
    public final boolean canAfford(int entity) {
        int id = entity - 25;
        if (id >= costTable[0].length) {
            return false;
        }
        for (int j = 0; j < costTable[0][id].length; j++) {
            if (game.spriteWorld.sprites[0][0].state[costTable[2][id][j] + 32] < costTable[0][id][j]) {
                return false;
            }
        }
        return true;
    }

    /**
     * The first registered item id, or -1.
     */
    public final int findOwnedSlot() {
        for (int i = 0; i < slotIds.length; i++) {
            if (slotIds[i] != -1) {
                return slotIds[i];
            }
        }
        return -1;
    }

    /**
     * Draws the value's digits from the digit strip, each w wide and h high.
     */
    public final void drawNumber(Graphics g, int value, int x, int y, int w, int h, Image digits) {
        String text = String.valueOf(value);
        for (int i = 0; i < text.length(); i++) {
            int digit = text.charAt(i) - '0';
            game.drawImageRegion(digits, x + i * w, y, Graphics.TOP | Graphics.LEFT, 0, 0, new int[]{digit * w, 0, w, h}, 0);
        }
    }

    private void drawBox(Graphics g, String text, int y) {
        g.setColor(0);
        g.fillRect(10, y - 4, 220, 28);
        g.setColor(0xffffff);
        g.drawRect(10, y - 4, 219, 27);
        g.drawString(text, 120, y, Graphics.HCENTER | Graphics.TOP);
    }

    private static void drawBar(Graphics g, int x, int value, int full, int color) {
        g.setColor(0xffffff);
        g.drawRect(x, 4, 101, 7);
        g.setColor(color);
        g.fillRect(x + 1, 5, Math.max(0, value) * 100 / full, 6);
    }

    public final void paint(Graphics g) {
        g.setColor(0xffffff);
        switch (state) {
            case -2:
                g.drawString(menuLabels[3], 120, 120, Graphics.HCENTER | Graphics.TOP);
                g.drawString(menuLabels[4], 120, 200, Graphics.HCENTER | Graphics.TOP);
                break;
            case -1: {
                int y = 120;
                for (int i = 0; i < 3; i++) {
                    if (i != 1 || game.saveFlag == 1) {
                        int index = game.saveFlag == 1 ? i : i / 2;
                        g.setColor(index == selectedIndex ? 0xffff00 : 0xffffff);
                        g.drawString(menuLabels[i], 120, y, Graphics.HCENTER | Graphics.TOP);
                        y += 30;
                    }
                }
                break;
            }
            case 13:
                g.drawString(menuLabels[5], 120, 140, Graphics.HCENTER | Graphics.TOP);
                g.drawRect(40, 170, 160, 8);
                g.fillRect(40, 170, game.phase * 160 / 55, 8);
                break;
            case 0: {
                // Health bar: state[3] out of baseHealth + 20 * state[83]; while a boss stands
                // (bossHealthShown), its state[3] out of state[7] beside it.
                Actor hero = game.spriteWorld.sprites[0][0];
                drawBar(g, 4, hero.state[3], hero.baseHealth + hero.state[83] * 20, 0xe03030);
                if (bossHealthShown) {
                    Actor boss = game.spriteWorld.sprites[bossGroup][0];
                    drawBar(g, 134, boss.state[3], boss.state[7], 0xe0a030);
                }
                break;
            }
            case 25:
                // The chapter the exits have reached, with the area's name.
                drawBox(g, chapterNames[chapterIndex] + " " + labels[labelIndex], 150);
                break;
            case 23:
                drawBox(g, labels[labelIndex], 150);
                break;
            case 14: {
                int quest = findQuest(0, 1);
                drawBox(g, menuLabels[6] + doorIndex + " " + (quest == -1 ? menuLabels[9] : questNames[quest - 25]), 150);
                break;
            }
            case 28:
                drawBox(g, areaNames[game.eventManager.triggerSlots[exitIndex]], 150);
                break;
            case 12:
                drawBox(g, choiceLabels[choice][0][0] + " " + choiceLabels[choice][1][choiceLevels[choice][1]], 150);
                break;
            case 11: {
                Actor cursor = game.spriteWorld.sprites[55][0];
                drawBox(g, menuLabels[7], 120);
                g.setColor(0xffff00);
                g.drawString(cursor.state[2] == 1 ? menuLabels[8] : menuLabels[2], 120, 160, Graphics.HCENTER | Graphics.TOP);
                break;
            }
        }
    }

    /**
     * Drawn last in every state: the modal message (messageOpen) until a key, and the first-pickup
     * preview (isFullScreen) with its message.
     */
    public final void drawPopup(Graphics g) {
        if (messageOpen && message != null) {
            drawBox(g, message, 150);
            if (anyKey()) {
                messageOpen = false;
            }
        } else if (isFullScreen) {
            drawBox(g, itemNames[previewIndex], previewY);
            if (anyKey()) {
                isFullScreen = false;
            }
        }
    }
}
