/**
 * The view of the level on the 240 by 320 screen. viewX and viewY are the world position of the
 * screen's top-left corner. offsetLeft and offsetRight are margins at the map's sides that the
 * hero (Actor) and the view keep out of; EventManager sets offsetRight while a boss lives.
 */
public final class Camera {
    public int viewX, viewY;
    public int viewWidth = 240, viewHeight = 320;
    public int offsetLeft, offsetRight;
    /**
     * Most pixels a frame the view moves down or up to follow the actor.
     */
    public int fallSpeed = 16;
    public int shakeOffset;

    public final void resetOffsets() {
        offsetLeft = 0;
        offsetRight = 0;
        fallSpeed = 16;
        shakeOffset = 0;
    }

    /**
     * Centres the view on the actor at once, clamped to the map.
     */
    public final void initialize(Actor actor, LevelData2 map) {
        viewX = targetX(actor);
        viewY = targetY(actor);
        clamp(map);
    }

    /**
     * Moves the view toward the actor by at most speed pixels across and fallSpeed down or up.
     */
    public final void updateCamera(Actor actor, int speed, int fallSpeed, LevelData2 map) {
        viewX += step(targetX(actor) - viewX, speed);
        viewY += step(targetY(actor) - viewY, fallSpeed);
        clamp(map);
    }

    /**
     * Shifts the view up and down by amount on alternate calls; 0 leaves it still.
     */
    public final void shake(int amount) {
        shakeOffset = shakeOffset > 0 ? -amount : amount;
        viewY += shakeOffset;
    }

    private int targetX(Actor actor) {
        return actor.state[8] + actor.state[10] / 2 - viewWidth / 2;
    }

    private int targetY(Actor actor) {
        return actor.state[9] - actor.state[11] / 2 - viewHeight / 2;
    }

    private static int step(int distance, int most) {
        if (distance > most) {
            return most;
        }
        return distance < -most ? -most : distance;
    }

    private void clamp(LevelData2 map) {
        if (viewX > map.widthTiles * 16 - offsetRight - viewWidth) {
            viewX = map.widthTiles * 16 - offsetRight - viewWidth;
        }
        if (viewX < offsetLeft) {
            viewX = offsetLeft;
        }
        if (viewY > map.heightTiles * 16 - viewHeight) {
            viewY = map.heightTiles * 16 - viewHeight;
        }
        if (viewY < 0) {
            viewY = 0;
        }
    }
}
