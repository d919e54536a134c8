import java.io.PrintStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Assert;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the Farm MIDlet once in headless MicroEmulator, stops the canvas's own loop
 * and drives its frames by hand, as the loop would.
 */
public class Phone {
    public static final int UP = -1, LEFT = -3, RIGHT = -4, OK = -6;
    public static Farm farm;
    public static FarmCanvas canvas;
    public static Graphics g;
    public static boolean paintError;

    public static FarmCanvas start() throws Exception {
        if (farm == null) {
            System.setOut(new PrintStream(System.out, true) {
                public void println(String line) {
                    if (line != null && line.indexOf("paint err") >= 0) paintError = true;
                    super.println(line);
                }
            });
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Farm"});
            farm = (Farm) MIDletBridge.getCurrentMIDlet();
            canvas = farm.canvas;
            canvas.running = false;
            farm.gameThread.join();
            g = Image.createImage(GameState.screenWidth, GameState.screenHeight).getGraphics();
        }
        paintError = false;
        canvas.running = true;
        return canvas;
    }

    /** Back to the title screen with no stored game, as after a first install. */
    public static FarmCanvas title() throws Exception {
        start();
        for (int i = 0; i < 2; i++) {
            try {
                RecordStore.deleteRecordStore(i == 0 ? "s" : "s1");
            } catch (Exception e) {
            }
        }
        canvas.initialize(false);
        canvas.saveAvailable = false;
        canvas.dataStore.random.setSeed(1);
        GameState.coins = -1;
        GameState.panelFocus = 0;
        frames(2);
        Assert.assertEquals(11, GameState.turn);
        return canvas;
    }

    /** A new game from the title: lands on the farm screen, 40. */
    public static FarmCanvas newGame() throws Exception {
        title();
        keys(Canvas.KEY_NUM1, Canvas.KEY_NUM1, Canvas.KEY_NUM1);
        Assert.assertEquals(40, GameState.turn);
        return canvas;
    }

    public static void frames(int n) {
        for (int i = 0; i < n; i++) {
            canvas.updateAndDraw(g);
            Assert.assertFalse("a frame threw", paintError);
        }
    }

    /** Each key in its own frame, followed by one frame that draws its result. */
    public static void keys(int... codes) {
        for (int code : codes) {
            canvas.keyPressed(code);
            frames(2);
        }
    }
}
