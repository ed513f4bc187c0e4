/*
 * Builds small worlds by hand and runs one contact pass on them: StageLogic.update for the hero,
 * or a foe's EnemyAi director.update. Each actor sits alone in its group of a 70-group array and
 * starts with health 40 in state[3]. All rule tables are filled in directly and the loader is
 * null, so no resource is read. The assertions then check how health, action and grace values came
 * out of that pass. Every actor shares one seeded Random, so any random pick is the same on each
 * run.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

/**
 * The contact rules of StageLogic and EnemyAi, which reach the actors' health and actions through
 * Actor.state.
 */
public class ContactRulesTest {
    private final Actor[][] cells = new Actor[70][];
    private final Random random = new Random(1);

    /**
     * Replaces cells[group] with a one-actor array, so calling it twice for one group drops the
     * first actor. The two boxes become frame 0's box 0 and box 1. The tests give box 0 to
     * whatever hurts and box 1 to the body that can be hit.
     */
    private Actor actor(int group, int x, int[] box0, int[] box1) {
        Actor actor = new Actor(null, null, random);
        actor.state[8] = x;
        actor.state[9] = 100;
        actor.state[10] = 20;
        actor.state[11] = 20;
        actor.state[3] = 40;
        actor.hitBoxes = new int[][][]{{box0, box1}};
        cells[group] = new Actor[]{actor};
        return actor;
    }

    /**
     * Used as box 0 by the hero, which must not hurt on touch, and as box 1 by the attack, which
     * has no body.
     */
    private static final int[] NONE = {0, 0, 0, 0};
    /**
     * The box the tests use for contact, on actors sized 20 by 20 by actor().
     */
    private static final int[] BODY = {0, -20, 20, 0};

    @Test
    public void heroTouchingAFoeLosesItsDamageAndIsKnockedBack() {
        Actor hero = actor(0, 100, NONE, BODY);
        Actor foe = actor(2, 110, BODY, BODY);
        // The foe's contact damage: the hero's 40 health should drop to 40 - 15 = 25.
        foe.state[4] = 15;
        StageLogic logic = new StageLogic(hero, cells, null, random);
        logic.spawnRules = new int[0][];
        // One contact rule; the test expects it to put the hero in action 12.
        logic.actionRules = new int[][]{{-1, 12, -1, 2, -1, 2}};
        logic.update();
        assertEquals(25, hero.state[3]);
        assertEquals(12, hero.state[1]);
        // The grace value comes out equal to the health left, 25.
        assertEquals(25, hero.state[19]);
        // The grace period keeps a second touch from hurting.
        hero.state[1] = 0;
        logic.update();
        assertEquals(25, hero.state[3]);
    }

    /**
     * The foe stands 100 away, far past both 20-wide bodies, so no rule fires and health stays 40.
     */
    @Test
    public void foeAwayFromTheHeroDoesNothing() {
        Actor hero = actor(0, 100, NONE, BODY);
        actor(2, 200, BODY, BODY);
        StageLogic logic = new StageLogic(hero, cells, null, random);
        logic.spawnRules = new int[0][];
        logic.actionRules = new int[][]{{-1, 12, -1, 2, -1, 2}};
        logic.update();
        assertEquals(40, hero.state[3]);
        assertEquals(0, hero.state[1]);
    }

    @Test
    public void checkRowTestsTheFirstActorOfItsStateRowsGroup() {
        Actor hero = actor(0, 100, NONE, BODY);
        Actor foe = actor(2, 200, BODY, BODY);
        LevelData2 map = new LevelData2(null);
        map.widthTiles = 60;
        map.heightTiles = 20;
        hero.map = map;
        foe.map = map;
        // The airborne hero reports floor contact at once; the foe, risen this frame, has no row
        // to sweep and reports none.
        hero.airborne = true;
        foe.state[0] = 51;
        // Its previous y is set 16 below the current one.
        foe.state[93] = foe.state[9] + 16;
        StageLogic logic = new StageLogic(hero, cells, null, random);
        logic.spawnRules = new int[0][];
        // Mode 0 with state value 3 passes while group 2's first actor is off the floor.
        logic.stateTable = new int[][]{{2, 3}};
        logic.checkTable = new int[][]{{0, 0}};
        // A rule that gives the hero action 7 once check row 0 passes.
        logic.actionRules = new int[][]{{-1, 7, 0, -1, -1, 2}};
        logic.update();
        assertEquals(7, hero.state[1]);
    }

    /**
     * The hero is at level 1 with a single {7, 8} damage row, and the test expects the attack to
     * carry 7. The foe's health then goes from 40 to 33.
     */
    @Test
    public void heroAttackHurtsAFoeByTheDamageOfTheHeroLevel() {
        Actor hero = actor(0, 0, NONE, BODY);
        hero.state[80] = 1;
        hero.damageRanges = new int[][]{{7, 8}};
        Actor attack = actor(1, 100, BODY, NONE);
        Actor foe = actor(2, 110, BODY, BODY);
        foe.state[0] = 51;
        foe.createDirector(cells, null);
        foe.director.triggers = new int[][]{{-1, 12, -1, 1, -1, 2}};
        // The foe's action table, which the test expects to set its grace value to 10.
        foe.director.actionTable = new int[][][]{{{1, 0, 10, 99, 2, -1}}};
        foe.director.update(-1, 0);
        assertEquals(7, attack.state[4]);
        assertEquals(33, foe.state[3]);
        assertEquals(10, foe.state[19]);
        assertTrue(foe.director.actionPending);
        assertEquals(12, foe.director.pendingAction);
    }

    /**
     * The foe has played one frame of its action (state[16] = 1). While paused, the same update
     * leaves nothing pending; once unpaused, the identical call queues the action.
     */
    @Test
    public void pausedFoeSkipsItsActions() {
        Actor foe = actor(2, 110, BODY, BODY);
        foe.createDirector(cells, null);
        foe.director.actionTable = new int[][][]{{{1, 0, 1, 99, 2, -1}}};
        foe.state[16] = 1;
        foe.paused = true;
        foe.director.update(-1, 0);
        assertFalse(foe.director.actionPending);
        foe.paused = false;
        foe.director.update(-1, 0);
        assertTrue(foe.director.actionPending);
    }
}
