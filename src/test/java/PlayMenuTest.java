import org.junit.Assert;
import org.junit.Test;

/**
 * Checks the play menu that '*' opens, and the pause and info screens opened from the farm. Each
 * of these returns to turn 40.
 */
public class PlayMenuTest {
    @Test
    public void starMenuResumesAndFlipsSound() throws Exception {
        Phone.newGame();
        Phone.keys('*');
        // While the menu is open the running flag is set, and '1' clears it.
        Assert.assertTrue(GameState.running);
        Phone.keys('1');
        Assert.assertFalse(GameState.running);
        Assert.assertEquals(40, GameState.turn);
        Phone.keys('*', '3');
        // Option '3' turns sound off.
        Assert.assertEquals(0, GameState.soundEnabled);
    }

    @Test
    public void showNotifyPausesUntilAKey() throws Exception {
        Phone.newGame();
        Phone.keys('4');
        // A show notification pauses the status screen at turn 200, and any key resumes the screen
        // that was open, 44.
        Phone.canvas.showNotify();
        Phone.frames(2);
        Assert.assertEquals(200, GameState.turn);
        Phone.keys('7');
        Assert.assertEquals(44, GameState.turn);
    }

    @Test
    public void statusAndMarketOpenAndPoundReturns() throws Exception {
        Phone.newGame();
        Phone.keys('4');
        Assert.assertEquals(44, GameState.turn);
        Phone.keys('#');
        Assert.assertEquals(40, GameState.turn);
        Phone.keys('6');
        // '6' opens turn 48, and '#' returns from it just as it does from 44.
        Assert.assertEquals(48, GameState.turn);
        Phone.keys('#');
        Assert.assertEquals(40, GameState.turn);
    }
}
