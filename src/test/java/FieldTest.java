import org.junit.Assert;
import org.junit.Test;

/**
 * Exercises the field screen, turn 60, reached with keys '1','1' from the farm. A tool key
 * followed by OK acts on the cell under the cursor. The tests check entry costs and refusals, what
 * each tool turns a cell value into, and the stops for a full barn, for time and for energy. They
 * also cover the field menu.
 */
public class FieldTest {
    /**
     * Column k of a row is the cell's state; rows advance with RIGHT, one per key.
     */
    static byte[][] field;

    static void enterField() throws Exception {
        Phone.newGame();
        // Field 0 of the board's four fields, kept so tests can set and read cells directly.
        field = Phone.canvas.board.cells[0];
        Phone.keys('1', '1');
        Assert.assertEquals(60, GameState.turn);
    }

    /** Uses the tool on the cell under the cursor and lets any animation finish. */
    static void use(int tool) {
        Phone.keys(tool, Phone.OK);
        Phone.frames(2);
        Assert.assertEquals(60, GameState.turn);
    }

    @Test
    public void fieldsListOpensAFieldForEnergyAndTime() throws Exception {
        Phone.newGame();
        Phone.keys('1');
        Assert.assertEquals(41, GameState.turn);
        Phone.keys('1');
        Assert.assertEquals(60, GameState.turn);
        // Entering from a fresh game leaves energy at 95 and progress at 75.
        Assert.assertEquals(95, GameState.energy);
        Assert.assertEquals(75, GameState.progress);

        Phone.newGame();
        GameState.energy = 9;
        Phone.keys('1', '1');
        // With energy 9 entry is refused at turn 42, and with progress 9 at turn 43; OK clears the
        // refusal before the next try.
        Assert.assertEquals(42, GameState.turn);
        Phone.keys(Phone.OK);
        GameState.energy = 50;
        GameState.progress = 9;
        Phone.keys('1', '1');
        Assert.assertEquals(43, GameState.turn);
    }

    @Test
    public void toolsTillPlantWaterClearAndHarvest() throws Exception {
        enterField();
        field[0][0] = 0;
        use('1');
        // Tilling 0 gives 4 and costs 2 energy, 95 to 93.
        Assert.assertEquals(4, field[0][0]);
        Assert.assertEquals(93, GameState.energy);
        use('6');
        Assert.assertEquals(42, field[0][0]);
        // Planting 4 gives 42 and takes 10 from slot 0, 42 to 32.
        Assert.assertEquals(32, Phone.canvas.board.slotItems[0]);
        use('4');
        Assert.assertEquals(82, field[0][0]);

        field[1][0] = 34;
        field[2][0] = 31;
        field[3][0] = 22;
        field[4][0] = 72;
        Phone.keys(Phone.RIGHT);
        // Tool '2' lowers 34 to 33 but turns 31 into 0.
        use('2');
        Assert.assertEquals(33, field[1][0]);
        Phone.keys(Phone.RIGHT);
        use('2');
        Assert.assertEquals(0, field[2][0]);
        Phone.keys(Phone.RIGHT);
        use('3');
        Assert.assertEquals(21, field[3][0]);
        Phone.keys(Phone.RIGHT);
        // Harvesting 72 stores tile 52 in barn tile 0 and leaves the cell at 4.
        use('5');
        Assert.assertEquals(52, Phone.canvas.board.tiles[0]);
        Assert.assertEquals(4, field[4][0]);
    }

    @Test
    public void aFullBarnAndTheEndOfTimeOrEnergyStopTheWork() throws Exception {
        enterField();
        // All twelve barn tiles are filled, so the harvest is refused at turn 63 and the cell
        // stays 72.
        for (int i = 0; i < 12; i++) Phone.canvas.board.tiles[i] = 52;
        field[0][0] = 72;
        Phone.keys('5', Phone.OK);
        Assert.assertEquals(63, GameState.turn);
        Assert.assertEquals(72, field[0][0]);
        Phone.keys(Phone.OK);
        Assert.assertEquals(60, GameState.turn);

        GameState.progress = 1;
        // With progress 1 and elapsed time 1000, one frame runs out the time and shows turn 61; OK
        // then sends the player home to 40.
        GameState.elapsedTime = 1000;
        Phone.frames(1);
        Assert.assertEquals(61, GameState.turn);
        Phone.keys(Phone.OK);
        Assert.assertEquals(40, GameState.turn);

        enterField();
        GameState.energy = 1;
        Phone.keys(Phone.OK);
        // With energy 1 any tool use is refused at turn 62.
        Assert.assertEquals(62, GameState.turn);
    }

    @Test
    public void fieldMenuGoesToAnotherFieldBackOrHome() throws Exception {
        enterField();
        // Version 2 makes the field menu, turn 67, offer a second field: '1' opens it and sets
        // pending to 1. Then '3' leaves the field as it is and '2' goes home.
        GameState.version = 2;
        Phone.keys('#');
        Assert.assertEquals(67, GameState.turn);
        Phone.keys('1');
        Assert.assertEquals(60, GameState.turn);
        Assert.assertEquals(1, GameState.pending);
        Phone.keys('#', '3');
        Assert.assertEquals(60, GameState.turn);
        Assert.assertEquals(1, GameState.pending);
        Phone.keys('#', '2');
        Assert.assertEquals(40, GameState.turn);
    }
}
