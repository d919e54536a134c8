/*
 * Checks selling from the barn screen: goods are put into barn tiles, the skill bonus is set, and
 * the money after selling one item or all items is compared with prices taken from the market
 * rows. The test also walks from the barn screen to turn 54 and back. Then '#' returns to the
 * farm, turn 40.
 */
import org.junit.Assert;
import org.junit.Test;

public class BarnTest {
    /**
     * Looks up the market row whose kind column matches and adds a tenth of its value for each
     * full 2000 skill points. With skill 4000, 4000/100/20 = 2, so a value of 450 gives 450 +
     * 900/10 = 540.
     */
    static int price(int kind) {
        short[][] units = Phone.canvas.board.units;
        for (int i = 0; i < 4; i++)
            if (units[i][0] == kind) return units[i][1] + units[i][1] * (GameState.skill / 100 / 20) / 10;
        // Fails the test when no row among the first four holds the kind.
        throw new AssertionError("no market price for kind " + kind);
    }

    @Test
    public void barnSellsOneOrAllAtMarketPricePlusSkill() throws Exception {
        Phone.newGame();
        byte[] tiles = Phone.canvas.board.tiles;
        // The test expects tile 52 to sell at the kind-2 price and tiles 50 and 28 at the kind-0
        // and kind-8 prices.
        tiles[0] = 52;
        tiles[1] = 50;
        tiles[4] = 28;
        GameState.skill = 4000;
        Phone.keys('3');
        Assert.assertEquals(50, GameState.turn);
        Assert.assertEquals(3, GameState.cursor);

        int money = GameState.money + price(2);
        // OK sells only the tile under the cursor: tile 0 is emptied and the cursor drops from 3
        // to 2.
        Phone.keys(Phone.OK);
        Phone.frames(1);
        Assert.assertEquals(50, GameState.turn);
        Assert.assertEquals(money, GameState.money);
        Assert.assertEquals(0, tiles[0]);
        Assert.assertEquals(2, GameState.cursor);

        money += price(0) + price(8);
        // Key '0' sells both remaining goods in one step.
        Phone.keys('0');
        Phone.frames(1);
        Assert.assertEquals(money, GameState.money);
        Assert.assertEquals(0, tiles[1] + tiles[4]);

        Phone.keys('1');
        Assert.assertEquals(54, GameState.turn);
        Phone.keys(Phone.OK);
        Assert.assertEquals(50, GameState.turn);
        Phone.keys('#');
        Assert.assertEquals(40, GameState.turn);
    }
}
