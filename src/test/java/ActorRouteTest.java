import static org.junit.Assert.assertEquals;

import java.util.Random;

import org.junit.Test;

/**
 * The route actions of Actor.updateStates, which turn an actor at the ends of its run.
 */
public class ActorRouteTest {
    @Test
    public void risingType69WithSwappedFacingsOnlyTurnsAtTheBottom() {
        Actor actor = new Actor(null, null, new Random(1));
        actor.state[0] = 69;
        actor.state[1] = 16;
        actor.state[2] = 1;
        actor.state[3] = 10;
        actor.state[20] = 1;
        actor.spawnY = 100;
        actor.state[9] = 100;
        actor.waitCounter = actor.maxWait;
        actor.updateStates();
        assertEquals(16, actor.state[1]);
        assertEquals(0, actor.state[2]);
        assertEquals(100, actor.state[9]);
    }
}
