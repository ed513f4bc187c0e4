import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Starts the game: builds the one Game canvas and shows it.
 */
public final class gameMidlet extends MIDlet {
    public Game game;

    protected void startApp() {
        if (game == null) {
            game = new Game(this);
        }
        Display.getDisplay(this).setCurrent(game);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    /**
     * The title's quit.
     */
    public final void exit() {
        destroyApp(true);
        notifyDestroyed();
    }
}
