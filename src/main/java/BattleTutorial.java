import javax.microedition.lcdui.Graphics;

/**
 * Scripted stages (Game state 4), boss intros, hints (state 7) and the ending (state 8).
 * stageActive per stage: 0 not run, 1 running, 2 finished here, 3 done (EventManager moves 2 to
 * 3). A stage or an intro runs stageLength frames under the letterbox with its line of text, then
 * play resumes.
 */
public final class BattleTutorial {
    public Game game;
    public int[] stageActive = new int[49];
    public int currentStage;
    public int[] stageState = new int[6];
    public int pendingExit = -1;
    public int endingState;
    public boolean finished;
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
    public int[] blinkTimer = new int[9];
    public boolean paused;
    public int stageLength = 20;

    public BattleTutorial(Game game) {
        this.game = game;
    }

    public final void setupStage(int stage) {
        active = -1;
        blinkTimer[8] = 0;
        paused = false;
    }

    /**
     * Counts the frames of the stage or intro; at the end the stage is marked finished and play
     * goes on.
     */
    public final void advanceStage() {
        if (paused) {
            return;
        }
        blinkTimer[8]++;
        if (blinkTimer[8] >= stageLength) {
            paused = true;
            if (active == -1) {
                stageActive[currentStage] = 2;
            }
            active = -1;
            game.state = 2;
            game.player.state = 0;
        }
    }

    public final void updateStageFlow() {
    }

    public final void advanceEffect() {
    }

    public final void drawBlackoutA() {
    }

    public final void drawBlackoutB() {
    }

    public final void drawStageSprites() {
    }

    public final void drawActors() {
    }

    public final void drawBattleTitle(Graphics g) {
    }

    public final void handleInput() {
    }

    public final void updateHints() {
    }

    public final void advanceHint() {
    }

    public final void drawHints() {
    }

    public final void handleEndingInput() {
    }

    public final void updateEnding() {
    }

    public final void drawEnding() {
    }

    public final void releaseImages() {
    }

    public final void loadAssets() {
    }

    public final void applyEngineState() {
    }
}
