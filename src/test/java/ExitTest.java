import org.junit.Assert;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Checks the exit question from the play menu and from the main menu: No goes back to the screen
 * it came from, and Yes stops the canvas loop and leaves a different MIDlet current.
 */
public class ExitTest {
    @Test
    public void exitAsksAndOnYesDestroysTheMidlet() throws Exception {
        Phone.newGame();
        Phone.keys('*', '4');
        Assert.assertEquals(38, GameState.turn);
        Phone.keys('2');
        Assert.assertEquals(40, GameState.turn);

        // The title is reached again so the main-menu path starts from turn 20.
        Phone.title();
        Phone.keys('0', '6');
        Assert.assertEquals(28, GameState.turn);
        Phone.keys('2');
        Assert.assertEquals(20, GameState.turn);
        Phone.keys('6', '1');
        // After Yes the loop flag is false and MIDletBridge no longer reports the Farm MIDlet.
        Assert.assertFalse(Phone.canvas.running);
        Assert.assertNotSame(Phone.farm, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void noAfterAPauseOnTheQuestionReturnsToTheFarm() throws Exception {
        Phone.newGame();
        Phone.keys('*', '4');
        // A pause notification arrives while the question is shown; the first key only resumes and
        // leaves turn 38, so the later '2' is still read as No.
        Phone.canvas.showNotify();
        Phone.keys('5');
        Assert.assertEquals(38, GameState.turn);
        Phone.keys('2');
        Assert.assertEquals(40, GameState.turn);
    }
}
