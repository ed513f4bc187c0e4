import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Scripted stages (Game state 4), boss intros, hints (state 7) and the ending (state 8).
 * stageActive per stage: 0 not run, 1 running, 2 finished here, 3 done (EventManager moves 2 to
 * 3). A stage plays its Effect and shows its line of /text/stage.txt under the letterbox for
 * stageLength frames, then play resumes; the boss intro k shows line 49 + k. The hints of
 * /text/hint.txt follow the first stage of level 0 (hints 0 to 3) and of level 1 (4 to 6). The
 * last stage, finalStage, ends in the ending: the lines of /text/ending.txt, then the title.
 */
public final class BattleTutorial {
    public Game game;
    public int[] stageActive = new int[49];
    public int currentStage;
    public int[] stageState = new int[6];
    /**
     * Not -1 while the ending is due.
     */
    public int pendingExit = -1;
    /**
     * 0 not started, 1 showing its lines, 3 over.
     */
    public int endingState;
    public boolean finished;
    /**
     * The next hint to show; 7 once all are shown.
     */
    public int hintIndex;
    public int[] hintStates = new int[8];
    /**
     * Per boss intro (EventManager's item tables): 1 once it has run.
     */
    public int[] animTick = new int[6];
    /**
     * The boss intro that runs, or -1 while a stage runs.
     */
    public int active = -1;
    /**
     * [8] counts the frames of the stage or intro; [0] the hint prompt's blink; [1] the ending.
     */
    public int[] blinkTimer = new int[9];
    /**
     * Set once the stage or intro is over.
     */
    public boolean paused;
    public int stageLength = 20;
    public int finalStage = 3;
    public int endingLength = 40;
    public String[] stageTexts, hintTexts, endingTexts;
    public Effect effect;
    public DataLoader loader = new DataLoader();

    public BattleTutorial(Game game) {
        this.game = game;
        stageTexts = ResourceTextReader.readStrings("/text/stage.txt");
        hintTexts = ResourceTextReader.readStrings("/text/hint.txt");
        endingTexts = ResourceTextReader.readStrings("/text/ending.txt");
        effect = new Effect(loader, game, game.camera);
        effect.sequences = loader.readRows("/stage/sequence.txt", 0, 0, false);
        effect.frameParts = loader.readStarGrid("/stage/part.txt", 0, 0, false);
    }

    /**
     * Starts stage stage: its effect plays above the hero.
     */
    public final void setupStage(int stage) {
        active = -1;
        blinkTimer[8] = 0;
        paused = false;
        Actor hero = game.spriteWorld.sprites[0][0];
        effect.setState(new int[]{3, 0, 0, hero.state[8], hero.state[9] - hero.state[11] - 20, 0, 0, 0});
    }

    public final void advanceStage() {
        if (!paused) {
            blinkTimer[8]++;
        }
    }

    /**
     * Ends the stage or intro after stageLength frames: the stage is marked finished, then come
     * the hints due on levels 0 and 1, the ending after the final stage, or play.
     */
    public final void updateStageFlow() {
        if (paused || blinkTimer[8] < stageLength) {
            return;
        }
        paused = true;
        game.player.state = 0;
        if (active != -1) {
            active = -1;
            game.state = 2;
            return;
        }
        stageActive[currentStage] = 2;
        if (currentStage == finalStage) {
            pendingExit = currentStage;
            game.player.transitionTarget = 0;
            game.fading = false;
            game.state = 5;
        } else if (game.level == 0 && hintIndex < 4 || game.level == 1 && hintIndex < 7) {
            game.state = 7;
        } else {
            game.state = 2;
        }
    }

    public final void advanceEffect() {
        if (active == -1 && effect.image != null && effect.state[1] == 0) {
            effect.advance();
        }
    }

    /**
     * This game's stages draw nothing under their sprites.
     */
    public final void drawBlackoutB() {
    }

    public final void drawStageSprites() {
        if (active == -1 && effect.image != null && effect.state[1] == 0 && game.state == 4) {
            effect.draw();
        }
    }

    /**
     * Nor over their actors.
     */
    public final void drawActors() {
    }

    public final void drawBlackoutA() {
    }

    /**
     * The stage's or the intro's line, in the bottom letterbox bar.
     */
    public final void drawBattleTitle(Graphics g) {
        g.setColor(0xffffff);
        g.drawString(stageTexts[active == -1 ? currentStage : 49 + active], 120, 306, Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * Fire or 5 marks the shown hint read and moves to the next.
     */
    public final void handleInput() {
        if (KeyInput.wasSet(262176) && hintIndex < 7) {
            hintStates[hintIndex] = 1;
            hintIndex++;
        }
    }

    /**
     * Leaves the hints once this level's are read.
     */
    public final void updateHints() {
        if (hintIndex >= (game.level == 0 ? 4 : 7)) {
            game.state = 2;
        }
    }

    public final void advanceHint() {
        blinkTimer[0]++;
    }

    public final void drawHints() {
        Graphics g = game.graphics;
        if (hintIndex < 7) {
            g.setColor(0);
            g.fillRect(10, 40, 220, 50);
            g.setColor(0xffffff);
            g.drawString(hintTexts[hintIndex], 120, 48, Graphics.HCENTER | Graphics.TOP);
            if (blinkTimer[0] % 10 < 5) {
                g.drawString(hintTexts[7], 120, 68, Graphics.HCENTER | Graphics.TOP);
            }
        }
    }

    /**
     * The 0 key skips to the end of the ending.
     */
    public final void handleEndingInput() {
        if (KeyInput.wasSet(1) && endingState == 1) {
            endingState = 3;
        }
    }

    /**
     * The ending's lines scroll for endingLength frames; when it is over the title comes back.
     */
    public final void updateEnding() {
        if (endingState == 0) {
            blinkTimer[1] = 0;
            endingState = 1;
        } else if (endingState == 1) {
            blinkTimer[1]++;
            if (blinkTimer[1] >= endingLength) {
                endingState = 3;
            }
        } else if (endingState == 3) {
            endingState = 0;
            pendingExit = -1;
            game.player.selectedIndex = 0;
            game.player.state = -1;
            game.state = 3;
        }
    }

    public final void drawEnding() {
        Graphics g = game.graphics;
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(0xffffff);
        for (int i = 0; i < endingTexts.length; i++) {
            g.drawString(endingTexts[i], 120, 300 - blinkTimer[1] * 4 + i * 24, Graphics.HCENTER | Graphics.TOP);
        }
    }

    /**
     * Lets go of the stage art while a level loads.
     */
    public final void releaseImages() {
        effect.image = null;
    }

    public final void loadAssets() {
        if (effect.image == null) {
            try {
                effect.image = Image.createImage("/stage/effect.png");
                effect.setFrameRects(loader.readRows("/stage/rect.txt", 0, 0, false));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A stage that was running when the game was saved runs again.
     */
    public final void applyEngineState() {
        for (int i = 0; i < stageActive.length; i++) {
            if (stageActive[i] == 1) {
                stageActive[i] = 0;
            }
        }
    }
}
