import javax.microedition.lcdui.Canvas;

import org.junit.Assert;
import org.junit.Test;

/**
 * Checks that the title loads its labels and that a key opens the main menu, turn 20.
 */
public class StartTest {
    @Test
    public void titleScreenOpensTheMainMenuOnAKey() throws Exception {
        Phone.title();
        Assert.assertNotNull(Phone.canvas.labels[58]);
        Phone.keys(Canvas.KEY_NUM5);
        Assert.assertEquals(20, GameState.turn);
    }
}
