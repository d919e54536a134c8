import org.junit.Assert;
import org.junit.Test;

/**
 * Runs the night and its rollover. A night restores energy and progress, grows a crop cell,
 * changes a barn good and saves the game. With no keys, the night screens advance on a timer. The
 * last day of a season rolls into the next season, and winter rolls into the next year.
 */
public class SleepTest {
    /**
     * Goes from the farm through turns 46 and 47; the last OK leaves the screen to whatever the
     * night produces, which callers check.
     */
    static void sleep() {
        Phone.keys('5');
        Assert.assertEquals(46, GameState.turn);
        Phone.keys(Phone.OK);
        Assert.assertEquals(47, GameState.turn);
        Phone.keys(Phone.OK);
    }

    @Test
    public void aNightGrowsCropsAgesGoodsRestoresAndSaves() throws Exception {
        Phone.newGame();
        byte[][] field = Phone.canvas.board.cells[0];
        field[0][0] = 82;
        // Column 1 set to 1 lets cell 82 grow to 52 overnight.
        field[0][1] = 1;
        Phone.canvas.board.tiles[0] = 52;
        GameState.energy = 20;
        GameState.progress = 10;
        sleep();
        Assert.assertEquals(40, GameState.turn);
        Assert.assertEquals(1, GameState.day);
        Assert.assertEquals(100, GameState.energy);
        Assert.assertEquals(80, GameState.progress);
        Assert.assertEquals(52, field[0][0]);
        // The barn good 52 becomes 42 overnight.
        Assert.assertEquals(42, Phone.canvas.board.tiles[0]);
        Assert.assertTrue(Phone.canvas.dataStore.hasSaveGame());
    }

    static void framesFor(long millis) throws Exception {
        // Frames run against the wall clock, about one every 20 ms, because the screens time
        // themselves in real milliseconds.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Phone.frames(1);
            Thread.sleep(20);
        }
    }

    @Test
    public void theSleepScreensMoveOnEachSecondWithNoKey() throws Exception {
        Phone.newGame();
        Phone.keys('5');
        framesFor(1200);
        // After 1.2 s the night has moved from 46 to 47, and after another 1.2 s it is back on the
        // farm.
        Assert.assertEquals(47, GameState.turn);
        framesFor(1200);
        Assert.assertEquals(40, GameState.turn);
        Assert.assertEquals(1, GameState.day);
    }

    @Test
    public void theLastDayRollsIntoTheNextSeasonAndWinterIntoTheNextYear() throws Exception {
        Phone.newGame();
        GameState.day = 29;
        sleep();
        // Day 29 is the last: the next day is 0 of the following season.
        Assert.assertEquals(0, GameState.day);
        Assert.assertEquals(1, GameState.season);

        Phone.newGame();
        GameState.day = 29;
        GameState.season = 3;
        sleep();
        Assert.assertEquals(0, GameState.season);
        // Season 3 day 29 wraps to season 0 and adds a year.
        Assert.assertEquals(1, GameState.year);
    }
}
