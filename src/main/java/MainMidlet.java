import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The main MIDlet class.
 * Creates the game canvas and forwards the lifecycle events to it.
 */
public final class MainMidlet extends MIDlet {

    /** Instance of the main Display */
    static private Display display = null;

    /** The game canvas. */
    static private GameCanvas gameScreen = null;

    /** Application has been launched */
    private boolean started = false;

    public static boolean DEBUG_CHEATS = false;

    /**
     * Creates and shows the game canvas on first launch.
     * If the app is already running, simply notifies the canvas.
     */
    public final void startApp() {
        
        // debug cheats are switched on through the "Cheats" application property
        if (getAppProperty("Cheats") != null && 
            getAppProperty("Cheats").equals("true")) {
            // The flag is only ever set to true, so it stays on for the rest of the run.
            DEBUG_CHEATS = true;
        }
        
        // startApp is called again after every pause; the canvas is created only once, and later
        // calls only resume it.
        if (started) {
            if (gameScreen != null) {
                gameScreen.showNotify();
            }
            return;
        }
        started = true;

        display = Display.getDisplay(this);
        gameScreen = new GameCanvas();
        gameScreen.startApp(this);
        display.setCurrent(gameScreen);
    }

    /** Notifies the canvas that the application is paused. */
    public final void pauseApp() {
        if (gameScreen != null) {
            gameScreen.hideNotify();
        }
    }

    /** Stops the game and releases the canvas. */
    public final void destroyApp(boolean unconditional) {
        if (gameScreen != null) {
            gameScreen.stopGame();
            // Clearing the reference makes later pauseApp and startApp calls skip the canvas.
            gameScreen = null;
        }
    }

    /** Tell the main Midlet application to terminate. */
    public final void requestDestroy() {
        notifyDestroyed();
    }

}
