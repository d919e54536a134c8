import org.junit.Assert;
import org.junit.Test;

public class OfficeTest {
    @Test
    public void fieldsBuildingAndTrainingAreBoughtAndSold() throws Exception {
        Phone.newGame();
        ShopTest.shop('2', '2');
        Assert.assertEquals(91, GameState.turn);
        GameState.timeLimit = 60000;
        ShopTest.shop(Phone.OK);
        Assert.assertEquals(2, GameState.version);
        Assert.assertEquals(10000, GameState.timeLimit);

        ShopTest.shop('2', Phone.OK);
        Assert.assertEquals(96, GameState.turn);
        Assert.assertEquals(1, GameState.version);
        Assert.assertEquals(55000, GameState.timeLimit);
        ShopTest.shop(Phone.OK);
        Assert.assertEquals(1, GameState.version);
        Assert.assertEquals(55000, GameState.timeLimit);

        ShopTest.shop('3', Phone.OK);
        Assert.assertEquals(1, GameState.flag);
        Assert.assertEquals(15000, GameState.timeLimit);
        ShopTest.shop(Phone.UP, Phone.RIGHT, Phone.OK);
        Assert.assertEquals(100, GameState.turn);
        Assert.assertEquals(0, GameState.sessionId);
        Assert.assertEquals(15000, GameState.timeLimit);

        ShopTest.shop(Phone.UP, '4', Phone.OK);
        Assert.assertEquals(109, GameState.turn);
        Assert.assertEquals(200, GameState.bestScore);
        Assert.assertEquals(11000, GameState.timeLimit);
        GameState.timeLimit = 100;
        ShopTest.shop(Phone.OK);
        Assert.assertEquals(200, GameState.bestScore);
        Assert.assertEquals(100, GameState.timeLimit);
    }
}
