import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays each level's track, /music/<level>.mid, through MMAPI. A missing or unplayable track is
 * only logged, so a level load never stops on it.
 */
public final class MusicPlayer {
    public Player player;

    public final void playTrack(int level, int loopCount) {
        stop();
        InputStream in = getClass().getResourceAsStream("/music/" + level + ".mid");
        if (in == null) {
            return;
        }
        try {
            player = Manager.createPlayer(in, "audio/midi");
            player.realize();
            // -1 loops forever.
            player.setLoopCount(loopCount);
        } catch (Throwable e) {
            player = null;
            e.printStackTrace();
        }
    }

    public final void resume() {
        try {
            if (player != null) {
                player.start();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public final void stop() {
        if (player != null) {
            player.close();
            player = null;
        }
    }
}
