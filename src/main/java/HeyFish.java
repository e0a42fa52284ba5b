import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Main application class for the mobile game "Hey! Fish".
 * Acts as the MIDP application entry point and manages the lifecycle of the
 * game, including starting, pausing, resuming, and destroying the application.
 * Also handles the main game loop and initialization of game systems.
 */
public class HeyFish extends MIDlet implements Runnable {

    /**
     * The main game canvas responsible for rendering and input handling.
     */
    private static Assets gameCanvas = null;

    /**
     * The display manager for this MIDP application.
     */
    private static Display display = null;

    private static Throwable throwable = null;

    /**
     * Flag indicating whether the midlet is being closed.
     */
    private static boolean midletClosing = false;

    private static boolean freeResources = false;

    /**
     * Set while the canvas runs its per-frame update.
     */
    public static boolean updating = false;

    private static boolean wasShown = false;

    /**
     * Set while the canvas is hidden and the game has been paused.
     */
    private static boolean isPaused = false;

    /**
     * Starts the MIDlet when it is launched or resumed.
     * Initializes the display, canvas, and game thread if needed.
     */
    protected void startApp() {

        if (display == null) {
            display = Display.getDisplay(this);

        }

        // The canvas and game thread are created only on the first start; a later resume just
        // shows the existing canvas again, so only one loop thread runs.
        if (gameCanvas == null) {
            gameCanvas = new Assets(this);

            display.setCurrent(gameCanvas);
            (new Thread(this)).start();
        } else {
            display.setCurrent(gameCanvas);
        }
    }

    /**
     * Destroys the application and frees resources.
     *
     * @param unconditional If true, destroy without asking.
     */
    protected void destroyApp(boolean unconditional) {

        // Assets are released before notifyDestroyed, since the platform may reclaim the MIDlet
        // right after that call.
        Assets.destroy();
        notifyDestroyed();
    }

    /**
     * Called when the MIDlet is paused.
     */
    protected void pauseApp() {
        notifyPaused();
    }

    /**
     * Main game loop executed in a dedicated thread.
     * Handles timing, updates, rendering, and state detection.
     */
    public void run() {
        Display d;

        long checkpoint = 0;
        long currentTime = 0;

        currentTime = System.currentTimeMillis();

        try {
            do {
                // The loop only updates while the canvas is shown; when hidden it pauses once and
                // keeps flushing sound, spinning with yields until shown again.
                if (gameCanvas.isShown()) {
                    Thread.yield();

                    // Calculate delta time in milliseconds
                    Assets.frameDelta = System.currentTimeMillis() - currentTime;
                    currentTime = System.currentTimeMillis();

                    // Resume game state if paused previously
                    if (isPaused) {
                        // After a pause the measured delta would span the whole hidden period, so
                        // the first frame back is forced to 1 ms to avoid a large jump in game
                        // time.
                        Assets.frameDelta = 1L;
                        Assets.resume();
                        isPaused = false;
                    }

                    // While an overlay is set, input and game state are frozen but the canvas is
                    // still repainted, so the overlay stays on screen.
                    if (Assets.overlayText == null) {
                        // Update frame state
                        updating = true;
                        gameCanvas.update();
                        gameCanvas.tick();
                        updating = false;
                    }

                    gameCanvas.repaint();
                    // serviceRepaints blocks until the paint finishes, so drawing never overlaps
                    // the next update of the same frame.
                    gameCanvas.serviceRepaints();

                    SoundManager.flush();

                    // Regulate loop timing (~10 FPS)
                    checkpoint = System.currentTimeMillis() - currentTime;
                    // Busy-waits with yields until 100 ms have passed since the frame started,
                    // capping the loop at about 10 frames per second; a slower frame is not
                    // shortened.
                    while (checkpoint < 100L) {
                        Thread.yield();

                        checkpoint = System.currentTimeMillis() - currentTime;
                    }

                } else {
                    Thread.yield();

                    // isPaused makes Assets.pause run once per hidden period rather than on every
                    // pass.
                    if (!isPaused) {
                        Assets.pause();
                        isPaused = true;
                    }
                    SoundManager.flush();
                }
            } while (!midletClosing);

            // Reached only after requestExit sets midletClosing; the loop checks it once per pass,
            // so exit happens after the current frame.
            destroyApp(false);
        } catch (Throwable t) {
            // Handle crash or unexpected error
            d = Display.getDisplay(this);
            // The error screen is shown through callSerially so it runs on the event thread, not
            // this game thread.
            d.callSerially(new ErrorScreenTask(this, d));

            t.printStackTrace();

            SoundManager.stopAll();
            SoundManager.flush();
        }
    }

    /**
     * Marks the game for closing on next loop cycle.
     */
    public static void requestExit() {
        midletClosing = true;
    }
}
