import java.util.Random;

import org.junit.Assert;
import org.junit.Test;

/**
 * Drives one night into the event screen, turn 49, with a fixed random source, then answers the
 * offer. It checks both a refusal and a purchase, and after buying, one planting covers several
 * field cells.
 */
public class EventTest {
    /** A night with the state that offers the seeder (event 4), answered with the given key. */
    static void seederOffer(int answer) throws Exception {
        Phone.newGame();
        // Every nextInt call returns 200, so the night's draw is fixed and the event in coins is
        // always 4 with this day, money and fame.
        Phone.canvas.dataStore.random = new Random() {
            public int nextInt() {
                return 200;
            }
        };
        GameState.day = 4;
        GameState.money = 30000;
        GameState.fame = 600;
        SleepTest.sleep();
        Assert.assertEquals(49, GameState.turn);
        Assert.assertEquals(4, GameState.coins);
        // A single answer key leaves the screen at 49; only OK followed by the answer returns to
        // the farm.
        Phone.keys(answer);
        Assert.assertEquals(49, GameState.turn);
        Phone.keys(Phone.OK, answer);
        Assert.assertEquals(40, GameState.turn);
    }

    @Test
    public void theSeederOfferTakesYesOrNo() throws Exception {
        seederOffer('2');
        Assert.assertEquals(30000, GameState.money);
        // Declining costs nothing and sets flag 5.
        Assert.assertEquals(1, Phone.canvas.board.flags[5]);

        seederOffer('1');
        // Accepting costs 2000.
        Assert.assertEquals(28000, GameState.money);
        byte[][] field = Phone.canvas.board.cells[0];
        Phone.keys('1', '1');
        // Value 4 is what tool '1' leaves on an empty cell in FieldTest; one planting here turns
        // cells 0, 1, 8 and 9 into 42 and uses up all of slot 0.
        field[0][0] = field[1][0] = field[8][0] = field[9][0] = 4;
        Phone.keys('6', Phone.OK);
        Assert.assertEquals(42, field[0][0]);
        Assert.assertEquals(42, field[9][0]);
        Assert.assertEquals(0, Phone.canvas.board.slotItems[0]);
    }
}
