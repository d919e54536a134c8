import org.junit.Assert;
import org.junit.Test;

/**
 * Sleeps into the tax notice and the tax night, then checks what follows. Enough money pays 3000,
 * and too little leads to bankruptcy at turn 120, then 122 and a fresh save. A rich player in the
 * last season of year 4 gets health 0 or 1, depending on skill.
 */
public class TaxTest {
    /** The tax notice on day 25, then the tax on day 30 of the season. */
    static void taxDay() throws Exception {
        GameState.day = 23;
        SleepTest.sleep();
        Assert.assertEquals(49, GameState.turn);
        // The notice is event 11 on turn 49, and OK closes it.
        Assert.assertEquals(11, GameState.coins);
        Phone.keys(Phone.OK);
        Assert.assertEquals(40, GameState.turn);
        GameState.day = 28;
        SleepTest.sleep();
        // The tax itself is event 12; both OKs are needed before the outcome screen.
        Assert.assertEquals(12, GameState.coins);
        Phone.keys(Phone.OK, Phone.OK);
    }

    @Test
    public void unpaidTaxEndsInBankruptcyAndAFreshSavedGame() throws Exception {
        Phone.newGame();
        GameState.money = 10000;
        taxDay();
        // 10000 minus the 3000 tax leaves 7000.
        Assert.assertEquals(7000, GameState.money);
        Phone.keys(Phone.OK);
        Assert.assertEquals(40, GameState.turn);

        GameState.money = 2999;
        taxDay();
        // At 2999 nothing is taken and the next OK shows turn 120 with health 2.
        Assert.assertEquals(2999, GameState.money);
        Phone.keys(Phone.OK);
        Assert.assertEquals(120, GameState.turn);
        Assert.assertEquals(2, GameState.health);
        GameState.hits = 58;
        // Setting hits 58 and elapsed time 200 makes two frames finish the screen at 122.
        GameState.elapsedTime = 200;
        Phone.frames(2);
        Assert.assertEquals(122, GameState.turn);
        Phone.keys(Phone.OK);
        Assert.assertEquals(11, GameState.turn);
        GameState.money = 0;
        Phone.canvas.dataStore.loadGame(Phone.canvas.board);
        // The stored game was replaced by a new one: loading gives money 1200 and day 0.
        Assert.assertEquals(1200, GameState.money);
        Assert.assertEquals(0, GameState.day);
    }

    @Test
    public void theFifthYearEndsGreatOrOrdinary() throws Exception {
        for (int ending = 0; ending < 2; ending++) {
            Phone.newGame();
            GameState.year = 4;
            GameState.season = 3;
            GameState.money = 3000000;
            GameState.fame = 800;
            // With money 3000000 and fame 800, skill 8000 gives health 0 and skill 6000 gives
            // health 1.
            GameState.skill = ending == 0 ? 8000 : 6000;
            taxDay();
            Phone.keys(Phone.OK);
            Assert.assertEquals(120, GameState.turn);
            Assert.assertEquals(ending, GameState.health);
        }
    }
}
