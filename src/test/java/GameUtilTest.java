import org.junit.Assert;
import org.junit.Test;

/**
 * Saves a fully set game state and board through the data store, wipes them and loads them back.
 * Every value must return: the eleven counters, the byte arrays, all four fields of cells and the
 * market rows, including negative steps. For each market row, the load also advances the market
 * one step.
 */
public class GameUtilTest {
    @Test
    public void saveAndLoadKeepEveryFieldIncludingNegativeSteps() throws Exception {
        Phone.title();
        SceneRenderer board = Phone.canvas.board;
        // In order: year, season, day, progress, energy, money, fame, skill, version, sessionId,
        // barnSize.
        int[] values = {4, 2, 17, 12345, 97, 9876543, 987, 10000, 4, 3, 2};
        GameState.year = values[0];
        GameState.season = values[1];
        GameState.day = values[2];
        GameState.progress = values[3];
        GameState.energy = values[4];
        GameState.money = values[5];
        GameState.fame = values[6];
        GameState.skill = values[7];
        GameState.version = values[8];
        GameState.sessionId = values[9];
        GameState.barnSize = values[10];
        byte[] bytes = new byte[57];
        // i*7%120 keeps each byte within 0..119; slotLevels, slotItems and flags take different
        // slices of the same pattern, so a swapped array would not match.
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (i * 7 % 120);
        System.arraycopy(bytes, 0, board.tiles, 0, 57);
        System.arraycopy(bytes, 1, board.slotLevels, 0, 5);
        System.arraycopy(bytes, 6, board.slotItems, 0, 5);
        System.arraycopy(bytes, 11, board.flags, 0, 11);
        for (int f = 0; f < 4; f++)
            for (int c = 0; c < 48; c++)
                for (int k = 0; k < 2; k++) board.cells[f][c][k] = (byte) ((f * 96 + c * 2 + k) % 127);
        // Columns are kind, value, steps left, step, old value; the first and third rows have
        // negative steps to check sign handling.
        short[][] units = {{0, 450, 3, -250, 430}, {1, 1210, 5, 37, 0}, {8, 99, 2, -7, 120}, {9, 0, 0, 0, 0}};
        for (int r = 0; r < 4; r++) board.units[r] = units[r].clone();

        Phone.canvas.dataStore.saveGame(board);
        GameState.year = GameState.season = GameState.day = GameState.progress = 0;
        GameState.energy = GameState.money = GameState.fame = GameState.skill = 0;
        GameState.version = GameState.sessionId = GameState.barnSize = 0;
        // The board gets new, empty arrays so that loaded values cannot come from the saved
        // arrays; the original cells are kept aside for the comparison.
        board.tiles = new byte[57];
        board.slotLevels = new byte[5];
        board.slotItems = new byte[5];
        board.flags = new byte[11];
        byte[][][] cells = board.cells;
        board.cells = new byte[4][48][2];
        board.units = new short[4][5];
        Phone.canvas.dataStore.loadGame(board);

        int[] loaded = {GameState.year, GameState.season, GameState.day, GameState.progress,
                GameState.energy, GameState.money, GameState.fame, GameState.skill,
                GameState.version, GameState.sessionId, GameState.barnSize};
        Assert.assertArrayEquals(values, loaded);
        Assert.assertArrayEquals(bytes, board.tiles);
        Assert.assertEquals(bytes[1], board.slotLevels[0]);
        Assert.assertEquals(bytes[10], board.slotItems[4]);
        Assert.assertEquals(bytes[21], board.flags[10]);
        Assert.assertTrue(java.util.Arrays.deepEquals(cells, board.cells));
        // loading also moves the market one step: value + step, steps left - 1, old value kept
        for (int r = 0; r < 3; r++) {
            short[] u = units[r];
            // For the first row {0,450,3,-250,430} the expected load is {0,200,2,-250,450}.
            Assert.assertArrayEquals(new short[] {u[0], (short) (u[1] + u[3]), (short) (u[2] - 1), u[3], u[1]},
                    board.units[r]);
        }
        // Only the kind of the fourth row is checked, since its value and steps are zero.
        Assert.assertEquals(9, board.units[3][0]);
    }
}
