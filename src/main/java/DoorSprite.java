/**
 * One pooled prop record of PropLayer. Each pool gives the fields its own meaning: see the pool's
 * comment in PropLayer.
 */
public final class DoorSprite {
    public int[] pos = new int[2];
    public int type, state, value, count, frame, tick, timer, animFrame, delay, spawnTimer, speed, height, itemId, inactive, velX, velY, accelX, accelY;
    public String label;
}
