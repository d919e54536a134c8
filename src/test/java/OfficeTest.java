import org.junit.Assert;
import org.junit.Test;

/**
 * Reaches the office through the town with '2','2' and buys and sells field versions, a barn size,
 * a session and training. Each purchase checks money and the changed counter, and a repeat with
 * too little money or nothing left to sell leaves both as they were.
 */
public class OfficeTest {
    @Test
    public void fieldsBuildingAndTrainingAreBoughtAndSold() throws Exception {
        Phone.newGame();
        ShopTest.shop('2', '2');
        Assert.assertEquals(91, GameState.turn);
        GameState.money = 60000;
        // Buying version 2 costs 50000: 60000 to 10000.
        ShopTest.shop(Phone.OK);
        Assert.assertEquals(2, GameState.version);
        Assert.assertEquals(10000, GameState.money);

        // Selling it back pays 45000, so money rises from 10000 to 55000.
        ShopTest.shop('2', Phone.OK);
        Assert.assertEquals(96, GameState.turn);
        Assert.assertEquals(1, GameState.version);
        Assert.assertEquals(55000, GameState.money);
        // At version 1 a further sale does nothing.
        ShopTest.shop(Phone.OK);
        Assert.assertEquals(1, GameState.version);
        Assert.assertEquals(55000, GameState.money);

        // Barn size 1 costs 40000.
        ShopTest.shop('3', Phone.OK);
        Assert.assertEquals(1, GameState.barnSize);
        Assert.assertEquals(15000, GameState.money);
        // The option reached with UP, RIGHT and OK, turn 100, changes neither sessionId nor money
        // here.
        ShopTest.shop(Phone.UP, Phone.RIGHT, Phone.OK);
        Assert.assertEquals(100, GameState.turn);
        Assert.assertEquals(0, GameState.sessionId);
        Assert.assertEquals(15000, GameState.money);

        ShopTest.shop(Phone.UP, '4', Phone.OK);
        Assert.assertEquals(109, GameState.turn);
        Assert.assertEquals(200, GameState.skill);
        // Training adds 200 skill for 4000.
        Assert.assertEquals(11000, GameState.money);
        GameState.money = 100;
        ShopTest.shop(Phone.OK);
        Assert.assertEquals(200, GameState.skill);
        Assert.assertEquals(100, GameState.money);
    }
}
