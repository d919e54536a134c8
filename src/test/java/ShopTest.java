import org.junit.Assert;
import org.junit.Test;

/**
 * Buys and sells seeds and tools in the shop, turn 81, reached with '2','1'. Buying checks money
 * and slots, selling happens at turn 82, and an empty or kept slot is refused.
 */
public class ShopTest {
    /** Presses the keys, then lets the shop's one-second message return to its list. */
    static void shop(int... keys) {
        Phone.keys(keys);
        // Two extra frames give the one-second message time to close before the next assertion.
        Phone.frames(2);
    }

    @Test
    public void buyingAndSellingSeedsAndTools() throws Exception {
        Phone.newGame();
        byte[] slots = Phone.canvas.board.slotItems;
        shop('2', '1');
        Assert.assertEquals(81, GameState.turn);

        shop(Phone.OK);
        // OK on the first choice with the start state changes neither money nor slot level 1.
        Assert.assertEquals(1200, GameState.money);
        Assert.assertEquals(0, Phone.canvas.board.slotLevels[1]);

        shop(Phone.UP, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.OK);
        Assert.assertEquals(81, GameState.turn);
        // The item reached with three RIGHT presses costs 300 and fills slot 1 with 40.
        Assert.assertEquals(900, GameState.money);
        Assert.assertEquals(40, slots[1]);

        GameState.money = 20000;
        shop(Phone.LEFT, Phone.LEFT, Phone.LEFT, Phone.OK);
        Assert.assertEquals(1, Phone.canvas.board.slotLevels[1]);
        // An upgrade of slot 1 to level 1 costs 10000.
        Assert.assertEquals(10000, GameState.money);

        shop(Phone.UP, '2', Phone.UP, '7', Phone.OK);
        Assert.assertEquals(82, GameState.turn);
        // Selling slot 1's 40 units pays 270 and empties the slot.
        Assert.assertEquals(10270, GameState.money);
        Assert.assertEquals(0, slots[1]);

        slots[0] = 32;
        shop('6', Phone.OK);
        Assert.assertEquals(82, GameState.turn);
        Assert.assertEquals(10270, GameState.money);
        // Slot 0 holding 32 is not sold by '6'.
        Assert.assertEquals(32, slots[0]);
    }
}
