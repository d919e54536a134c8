/*
 * MIDlet entry point that owns one FarmCanvas. It shows the canvas when the application starts,
 * runs the canvas on a background thread created by startGame, and ends the application through
 * quit.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Farm extends MIDlet {
    public FarmCanvas canvas;
    public Thread gameThread = null;

    public Farm() {
        canvas = new FarmCanvas(this);
    }

    public void startApp() {
        Display.getDisplay(this).setCurrent(canvas);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean isUnconditional) {
    }

    public void quit() {
        destroyApp(true);
        notifyDestroyed();
    }

    public void startGame(FarmCanvas game) {
        // A repeat call while gameThread is already set does nothing, so repeated starts never
        // spawn a second game thread.
        if (gameThread == null) {
            gameThread = new Thread(game);
            gameThread.start();
        }
    }

    public void delay(int millis) {
        try {
            Thread.sleep(millis);
        } catch (Exception e) {
        }

    }
}
