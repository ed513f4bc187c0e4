/*
 * Boots the MIDlet once in MicroEmulator's headless runner and plays it as one continuous session.
 * Tests run in name order, so e_ runs before e2_ and f before fa. Each test starts from the level,
 * position and quest progress the one before left. Input goes through keyPressed and keyReleased,
 * or by writing Actor.state directly. Because the game advances on its own frame thread, results
 * are polled with waitFor rather than read at once.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Graphics;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The game as MicroEmulator runs it (headless): its own frame thread plays, the test presses keys
 * and waits for what follows.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameFlowTest {
    static Game game;

    interface Condition {
        boolean holds();
    }

    /**
     * Polls every 50 ms for up to 300 tries, about 15 seconds. It then checks one last time, so a
     * timeout fails with the given message.
     */
    static void waitFor(String what, Condition condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.holds(); i++) {
            Thread.sleep(50);
        }
        assertTrue(what, condition.holds());
    }

    /**
     * Holds the key 250 ms and waits 150 ms after release, giving the running frame thread time to
     * see both the press and the release.
     */
    static void press(int key) throws InterruptedException {
        game.keyPressed(key);
        Thread.sleep(250);
        game.keyReleased(key);
        Thread.sleep(150);
    }

    /**
     * What the screens and the HUD paint now: each string, and each filled box as "x,y".
     */
    static List<String> drawn() {
        // Paints the player layer into a recording Graphics, not the screen. Only drawString text
        // and fillRect positions are kept.
        List<String> calls = new ArrayList<>();
        game.player.paint(new Graphics() {
            public void drawString(String text, int x, int y, int anchor) {
                calls.add(text);
            }

            public void fillRect(int x, int y, int width, int height) {
                calls.add(x + "," + y);
            }
        });
        return calls;
    }

    static Actor hero() {
        return game.spriteWorld.sprites[0][0];
    }

    @BeforeClass
    public static void start() throws Exception {
        // Keeps record stores in memory and loads the MIDlet from the system class loader. Casting
        // it to the test's own Game class below only works when both come from the same loader.
        org.microemu.app.Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "gameMidlet"});
        Object midlet = org.microemu.MIDletBridge.getCurrentMIDlet();
        // The bridge hands back the MIDlet untyped, so its public game field is read by
        // reflection.
        game = (Game) midlet.getClass().getField("game").get(midlet);
    }

    @Test
    public void a_newGameFromTheTitleLoadsLevelZeroIntoPlay() throws Exception {
        assertEquals(-2, game.player.state);
        // -5 is the fire key here; other tests walk right with -4, jump with -1 and enter with -2.
        press(-5);
        waitFor("title", () -> game.player.state == -1);
        press(-5);
        waitFor("loading", () -> game.player.state == 13);
        waitFor("play", () -> game.state == 2);
        assertEquals(0, game.level);
        LevelData2 map = game.map;
        assertEquals(60, map.widthTiles);
        assertEquals(20, map.heightTiles);
        // These values pin the level 0 resources the later tests walk through.
        assertEquals(0, map.tiles[5][17][0]);
        assertEquals(-1, map.tiles[5][16][0]);
        assertEquals(21, map.triggerTable[1][2]);
        assertEquals(1, game.eventManager.triggers.length);
        assertEquals(18, game.propLayer.objects[0].type);
        assertEquals(51, game.spriteWorld.sprites[2][0].state[0]);
        // The hero stands at the x of level 0's group 0 row, and the camera starts at the left
        // edge.
        assertEquals(32, hero().state[8]);
        assertEquals(0, game.camera.viewX);
    }

    @Test
    public void b_arrowsWalkAndUpJumps() throws Exception {
        // Walking right must move the hero more than 10 pixels. Releasing must bring it back to
        // standing, action 0, before the jump is tried.
        int x = hero().state[8];
        game.keyPressed(-4);
        waitFor("walks right", () -> hero().state[8] > x + 10);
        game.keyReleased(-4);
        waitFor("stops", () -> hero().state[1] == 0);
        int y = hero().state[9];
        game.keyPressed(-1);
        waitFor("rises", () -> hero().state[9] < y - 20);
        game.keyReleased(-1);
        waitFor("lands on the floor", () -> hero().state[1] == 0 && hero().state[9] == y);
    }

    @Test
    public void b2_pickingUpAPropShowsItsPopupAndPreview() throws Exception {
        // At x 190 the hero picks up prop 18. Its owned flag is state[32 + id], here state[50].
        teleport(190);
        waitFor("preview", () -> game.player.isFullScreen);
        assertEquals(18, game.player.previewIndex);
        assertEquals(18, game.player.itemIds[0]);
        assertEquals(1, hero().state[18 + 32]);
        assertEquals("物品18", game.propLayer.popups[0].label);
        press(-5);
        waitFor("preview closed", () -> !game.player.isFullScreen);
    }

    @Test
    public void b3_attackHurtsAFoeShowingDamageThenItDrops() throws Exception {
        // Health 5 lets one hit fell the foe. Standing 30 pixels left of it puts the hero's attack
        // on it.
        Actor foe = game.spriteWorld.sprites[2][0];
        foe.state[3] = 5;
        teleport(foe.state[8] - 30);
        game.keyPressed(-5);
        waitFor("damage number", () -> game.propLayer.damageNumbers[0].state == 2);
        game.keyReleased(-5);
        waitFor("foe falls", () -> foe.state[1] == 14);
        // Watches the slot of PropLayer.objects where this foe's drop appears, which turns into
        // type 18.
        DoorSprite drop = game.propLayer.objects[game.propLayer.objects.length - 9];
        waitFor("drop", () -> foe.dead && drop.type == 18);
        waitFor("foe gone", () -> !foe.active);
    }

    @Test
    public void c_heroAtZeroHealthReopensTheLevelRestored() throws Exception {
        // Zero health closes the bars (state 5) and reopens level 0 with health 100 and the hero
        // back at x 32.
        hero().state[3] = 0;
        waitFor("bars close", () -> game.state == 5);
        waitFor("play again", () -> game.state == 2);
        assertEquals(100, hero().state[3]);
        assertEquals(32, hero().state[8]);
        assertEquals(0, game.level);
    }

    @Test
    public void d_heroStandingOnAMovingPlatformIsCarried() throws Exception {
        Actor platform = game.spriteWorld.sprites[30][0];
        hero().state[8] = platform.state[8] + 10;
        hero().state[92] = hero().state[8];
        hero().state[9] = platform.state[9] - 40;
        hero().state[93] = hero().state[9];
        // Action 5 is falling. The previous x and y are set equal to the new ones, so the fall
        // starts from this spot.
        hero().state[1] = 5;
        waitFor("lands on it", () -> hero().attached);
        int offset = hero().state[8] - platform.state[8];
        int x = platform.state[8];
        waitFor("platform moves", () -> platform.state[8] > x + 5);
        // Read beside the running frame thread: the platform may be one step on.
        assertEquals(offset, hero().state[8] - platform.state[8], 1);
        // While carried, the hero stays 12 pixels above the platform's y.
        assertEquals(platform.state[9] - 12, hero().state[9]);
    }

    /**
     * Clears the action and attachment so the hero stands free. The previous and current positions
     * are made equal, as if it had always been at (x, 272).
     */
    static void teleport(int x) {
        hero().state[1] = 0;
        hero().attached = false;
        hero().state[8] = x;
        hero().state[92] = x;
        hero().state[9] = 272;
        hero().state[93] = 272;
    }

    @Test
    public void e2_walkingIntoAnEventStartsItsStageOnceThenHints() throws Exception {
        teleport(290);
        // Reaching x 290 starts stage 0 (game state 4) and then its hints (state 7). Four fire
        // presses close them.
        waitFor("stage", () -> game.state == 4 && game.battleTutorial.currentStage == 0);
        waitFor("hints", () -> game.state == 7);
        for (int i = 0; i < 4; i++) {
            press(-5);
        }
        waitFor("play", () -> game.state == 2);
        assertEquals(4, game.battleTutorial.hintIndex);
        // Stepping back into the event after 500 ms leaves the game in play, so the stage ran only
        // once.
        assertEquals(3, game.battleTutorial.stageActive[0]);
        teleport(295);
        Thread.sleep(500);
        assertEquals(2, game.state);
    }

    @Test
    public void f_exitLeadsToTheHubWhichSavesTheGame() throws Exception {
        int chapter = game.player.chapterIndex;
        // The exit at x 905 leads to hub level 1. The hub opens with a message and three hint
        // pages.
        teleport(905);
        waitFor("bars close", () -> game.state == 5);
        waitFor("hub loaded", () -> game.level == 1 && game.state == 4);
        assertTrue(game.player.messageOpen);
        waitFor("hub hints", () -> game.state == 7);
        for (int i = 0; i < 3; i++) {
            press(-5);
        }
        waitFor("play", () -> game.state == 2);
        assertEquals(chapter + 1, game.player.chapterIndex);
        assertFalse(game.player.messageOpen);
        // Arriving at the hub saved the game: the flag is 1 and saveData[1] holds level 1.
        assertEquals(1, game.saveFlag);
        assertEquals(1, game.saveData[1]);
    }

    @Test
    public void e_signReadsPageByPage() throws Exception {
        // This runs after d_, still in level 0, with the sign at x 115.
        teleport(115);
        press(-5);
        waitFor("sign", () -> game.player.state == 23);
        assertEquals("告示1", game.player.labels[game.player.labelIndex]);
        press(-5);
        assertEquals("第二页", game.player.labels[game.player.labelIndex]);
        press(-5);
        waitFor("play", () -> game.state == 2 && game.player.state == 0);
    }

    @Test
    public void fa_hubSwitchPickupWakesItsSign() throws Exception {
        // This runs after f_, so the hero is in the hub. The sign starts inactive until the switch
        // at x 75 is picked up, which sets state[32 + 7].
        DoorSprite sign = game.propLayer.triggers[game.propLayer.specialIndex[0]];
        assertEquals(1, sign.inactive);
        teleport(75);
        waitFor("switch on", () -> sign.inactive == 0);
        assertEquals(1, hero().state[7 + 32]);
    }

    static void fireAtDoorZero() throws InterruptedException {
        // Fire at x 155 opens the door screen (player state 14) for door 0.
        teleport(155);
        press(-5);
        waitFor("door screen", () -> game.player.state == 14);
        assertEquals(0, game.player.doorIndex);
    }

    @Test
    public void g_doorScreenTakesItsQuestThenHandsItInPaid() throws Exception {
        // quest.first goes from 0 (offered) to 1 (taken) to 2 (handed in). The held entries hold
        // item ids, and -1 means empty.
        Triple quest = game.entities[25];
        int[] taken = game.player.heldItemIds;
        // With all four entries full the quest stays on offer.
        Arrays.fill(taken, 5);
        fireAtDoorZero();
        assertTrue(drawn().contains("门0 委托0"));
        press(-5);
        assertEquals(2, game.state);
        assertEquals(0, quest.first);
        Arrays.fill(taken, -1);
        hero().state[18 + 32] = 0;
        fireAtDoorZero();
        press(-5);
        assertEquals(1, quest.first);
        // Taking the quest put item 0 into the first free entry.
        assertEquals(0, taken[0]);
        // Not paid yet: fire only closes the screen.
        fireAtDoorZero();
        press(-5);
        assertEquals(2, game.state);
        assertEquals(1, quest.first);
        hero().state[18 + 32] = 1;
        // The mark shows over the door once the hero steps away from it.
        teleport(300);
        waitFor("paid mark", () -> game.propLayer.switchStates[0] == 2);
        fireAtDoorZero();
        press(-5);
        // Handing in clears the paid flag state[50] and empties the entry. The next quest, entity
        // 26, is then offered.
        assertEquals(2, quest.first);
        assertEquals(0, hero().state[18 + 32]);
        assertEquals(-1, taken[0]);
        assertEquals(0, game.entities[26].first);
        fireAtDoorZero();
        assertTrue(drawn().contains("门0 委托1"));
        // -2 leaves the door screen without taking the new quest.
        press(-2);
        assertEquals(2, game.state);
    }

    @Test
    public void h_pauseAndResume() throws Exception {
        // hideNotify pauses the game (state 3, player screen 11). Fire after showNotify resumes
        // play.
        game.hideNotify();
        waitFor("paused", () -> game.state == 3 && game.player.state == 11);
        game.showNotify();
        press(-5);
        waitFor("play", () -> game.state == 2 && game.player.state == 0);
    }

    @Test
    public void i_hubExitAsksThenLeadsToItsLevelAndName() throws Exception {
        // At x 525, pressing down asks on the first visit (screen 12). Fire records the choice,
        // and a second press opens the hub screen (28) on exit 3.
        teleport(525);
        press(-2);
        // The first visit asks first.
        waitFor("choice", () -> game.player.state == 12);
        press(-5);
        waitFor("back in play", () -> game.state == 2);
        assertEquals(1, game.player.choiceLevels[0][1]);
        press(-2);
        waitFor("hub screen", () -> game.player.state == 28);
        assertEquals(3, game.player.exitIndex);
        press(-5);
        // Taking exit 3 loads level 24 and shows its area name (screen 25).
        waitFor("area name", () -> game.player.state == 25 && game.level == 24);
        assertEquals("区域24", game.player.labels[game.player.labelIndex]);
        // The exit from level 0 moved the chapter on.
        assertTrue(drawn().contains("第1章 区域24"));
        waitFor("play", () -> game.state == 2);
    }

    @Test
    public void j_continueFromTheTitleRestoresTheSave() throws Exception {
        // These values are changed so the assertions below can only pass if loading restored them.
        // selectedIndex 1 picks continue on the title.
        hero().state[50] = 99;
        hero().state[29] = 0;
        game.state = 3;
        game.player.state = -1;
        game.player.selectedIndex = 1;
        press(-5);
        waitFor("restored play", () -> game.state == 2 && game.level == 24);
        assertEquals(24, game.saveData[1]);
        assertEquals(game.saveData[7 + 18], hero().state[50]);
        // The exit taken last: level 0's group, slot 1.
        assertEquals(1, hero().state[29]);
        assertEquals(0, game.player.loadMode);
        assertEquals(1, game.player.chapterIndex);
    }

    @Test
    public void k_bossFightInItsArenaThenTheRewardAndTheEnding() throws Exception {
        // The exit at x 905 leads back to the hub. Fire closes its message, and the exit at x 405
        // opens level 22's boss intro (state 4, active 2).
        teleport(905);
        waitFor("hub", () -> game.state == 2 && game.level == 1);
        press(-5);
        waitFor("message read", () -> !game.player.messageOpen);
        teleport(405);
        press(-2);
        waitFor("hub screen", () -> game.player.state == 28);
        press(-5);
        waitFor("intro", () -> game.level == 22 && game.state == 4 && game.battleTutorial.active == 2);
        waitFor("play", () -> game.state == 2);
        assertEquals(1, game.battleTutorial.animTick[2]);
        // In the boss region the camera clamps its right side by 176. That holds the hero at 960 -
        // 176 - 20 = 764.
        waitFor("boss region", () -> game.camera.offsetRight == 176);
        teleport(900);
        waitFor("held back", () -> hero().state[8] == 960 - 176 - 20);
        // The boss's health bar (filled from x 135) beside the hero's.
        assertTrue(drawn().contains("135,5"));
        Actor boss = game.spriteWorld.sprites[19][0];
        // Up to 60 attacks from 30 pixels left of the boss, until it reaches action 14.
        for (int i = 0; i < 60 && boss.state[1] != 14; i++) {
            teleport(boss.state[8] - 30);
            press(-5);
        }
        waitFor("boss falls", () -> boss.state[1] == 14);
        // Each hit knocked it right, yet it stayed inside the arena.
        assertTrue(boss.state[8] > 600);
        assertTrue(boss.state[8] + boss.state[10] <= 960 - 176);
        // Once the boss falls the clamp is lifted and its health bar is no longer drawn.
        waitFor("clamp lifted", () -> game.camera.offsetRight == 0);
        assertFalse(drawn().contains("135,5"));
        DoorSprite reward = game.propLayer.objects[0];
        waitFor("reward shown", () -> reward.state == 1);
        teleport(850);
        // Reaching x 850 starts stage 3, then the ending (state 8). Key 48, the 0 key, returns to
        // the title.
        waitFor("final stage", () -> game.state == 4 && game.battleTutorial.currentStage == 3);
        waitFor("ending", () -> game.state == 8 && game.battleTutorial.endingState == 1);
        press(48);
        waitFor("title", () -> game.state == 3 && game.player.state == -1);
    }
}
