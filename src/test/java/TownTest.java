import org.junit.Assert;
import org.junit.Test;

/**
 * Travels to town, turn 70, from the farm and checks its costs, its exits and a story event. The
 * exits lead to the shop range 80–89, the office range 90–119 and home. The story event pages
 * through texts and then adds fame.
 */
public class TownTest {
    @Test
    public void townCostsAPassageAndLeadsToShopOfficeAndHome() throws Exception {
        Phone.newGame();
        Phone.keys('2');
        Assert.assertEquals(70, GameState.turn);
        // The trip costs 5 energy and leaves progress at 65, which is 10 less than entering a
        // field.
        Assert.assertEquals(95, GameState.energy);
        Assert.assertEquals(65, GameState.progress);
        Phone.keys('1');
        Assert.assertTrue(GameState.turn >= 80 && GameState.turn < 90);
        // The extra frames let the destination screen settle before '#' returns to town.
        Phone.frames(2);
        Phone.keys('#');
        Assert.assertEquals(70, GameState.turn);
        Phone.keys('2');
        Assert.assertTrue(GameState.turn >= 90 && GameState.turn < 120);
        Phone.frames(2);
        Phone.keys('#');
        Assert.assertEquals(70, GameState.turn);
        Phone.keys('3');
        Assert.assertEquals(40, GameState.turn);

        GameState.energy = 9;
        Phone.keys('2');
        // As with fields, energy 9 is refused at 42; progress 29 is refused at 43.
        Assert.assertEquals(42, GameState.turn);
        Phone.keys(Phone.OK);
        GameState.energy = 50;
        GameState.progress = 29;
        Phone.keys('2');
        Assert.assertEquals(43, GameState.turn);
    }

    @Test
    public void theTownStoryPagesThenAddsFame() throws Exception {
        Phone.newGame();
        GameState.day = 12;
        SleepTest.sleep();
        // Day 12 gives event 5, which is shown when the player next enters town.
        Assert.assertEquals(5, GameState.coins);
        // '*','2' opens help and OK returns to the farm, which clears the night's screens before
        // '2' goes to town.
        Phone.keys('*', '2', Phone.OK, '2');
        Assert.assertEquals(70, GameState.turn);
        // Health holds the index of the page shown, starting at the first line of resource "s5".
        Assert.assertEquals(Phone.canvas.dataStore.loadLines("s5")[0], Phone.canvas.itemTexts[GameState.health]);
        int fame = GameState.fame;
        for (int page = 0; page < 4; page++) Phone.keys(Phone.OK);
        Assert.assertEquals(12, GameState.health);
        // Four pages move health to 12 without changing fame.
        Assert.assertEquals(fame, GameState.fame);
        Phone.keys(Phone.OK);
        Assert.assertEquals(fame + 30, GameState.fame);
        // The last OK adds 30 fame and clears the event to -1.
        Assert.assertEquals(-1, GameState.coins);
    }
}
