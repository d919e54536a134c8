import javax.microedition.rms.RecordStore;

import org.junit.Assert;
import org.junit.Test;

/**
 * Walks the main menu, turn 20, which any key on the title screen opens. It covers new game,
 * continue, help, sound and about, and checks the state each one leaves. Help is also opened from
 * the play menu, and it returns there.
 */
public class MenuTest {
    @Test
    public void newGameAsksThenStartsTheFarm() throws Exception {
        Phone.title();
        // '0' leaves the title and '1' asks the new-game question, 27; '2' answers No.
        Phone.keys('0', '1');
        Assert.assertEquals(27, GameState.turn);
        Phone.keys('2');
        Assert.assertEquals(20, GameState.turn);
        Phone.keys('1', '1');
        Assert.assertEquals(40, GameState.turn);
        // A new game starts with money 1200, energy 100, version 1 and 42 in slot 0.
        Assert.assertEquals(1200, GameState.money);
        Assert.assertEquals(100, GameState.energy);
        Assert.assertEquals(1, GameState.version);
        Assert.assertEquals(42, Phone.canvas.board.slotItems[0]);
    }

    @Test
    public void continueWithoutASaveSaysSoAndWithOneLoadsIt() throws Exception {
        Phone.title();
        Phone.keys('0', '2');
        Assert.assertEquals(29, GameState.turn);
        // With no stored game, Continue shows turn 29 and any key returns to the menu.
        Phone.keys('5');
        Assert.assertEquals(20, GameState.turn);

        Phone.keys('1', '1');
        Phone.canvas.board.cells[0][5][0] = 24;
        // Three '5' presses sleep through the night, which saves the marked cell.
        Phone.keys('5', '5', '5');
        Assert.assertEquals(40, GameState.turn);
        GameState.money = 777;
        Phone.canvas.board.cells[0][5][0] = 0;
        // Changing money and the cell after the save proves that Continue reloads the stored game
        // instead of keeping memory.
        Phone.canvas.initialize(false);
        Phone.frames(2);
        Phone.keys('0', '2');
        Assert.assertEquals(40, GameState.turn);
        Assert.assertEquals(1200, GameState.money);
        Assert.assertEquals(1, GameState.day);
        // The loaded game has money 1200, day 1 and the marked cell value 24.
        Assert.assertEquals(24, Phone.canvas.board.cells[0][5][0]);
    }

    @Test
    public void helpPagesTurnWithinTheirRangeAndReturn() throws Exception {
        Phone.title();
        Phone.keys('0', '3');
        Assert.assertEquals(31, GameState.turn);
        Phone.keys(Phone.LEFT);
        // LEFT on page 0 stays at 0, while RIGHT moves to page 1.
        Assert.assertEquals(0, GameState.hits);
        Phone.keys(Phone.RIGHT);
        Assert.assertEquals(1, GameState.hits);
        Phone.keys(Phone.OK);
        Assert.assertEquals(20, GameState.turn);
        // Leaving help sets counter to 2.
        Assert.assertEquals(2, GameState.counter);

        // From the farm, '*' then '2' opens the same help, turn 30, and OK returns to the farm,
        // not the menu.
        Phone.keys('1', '1', '*', '2');
        Assert.assertEquals(30, GameState.turn);
        Phone.keys(Phone.OK);
        Assert.assertEquals(40, GameState.turn);
    }

    @Test
    public void soundDialogFlipsAndStoresTheSetting() throws Exception {
        Phone.title();
        Phone.keys('0', '4');
        Assert.assertEquals(23, GameState.turn);
        Assert.assertEquals(1, GameState.soundEnabled);
        Phone.keys(Phone.RIGHT);
        Assert.assertEquals(0, GameState.soundEnabled);
        // Each flip is written at once: byte 0 of record 1 in store "s1" holds the sound setting.
        RecordStore rs = RecordStore.openRecordStore("s1", false);
        Assert.assertEquals(0, rs.getRecord(1)[0]);
        rs.closeRecordStore();
        Phone.keys(Phone.LEFT);
        Assert.assertEquals(1, GameState.soundEnabled);
        Phone.keys(Phone.OK);
        Assert.assertEquals(20, GameState.turn);
    }

    @Test
    public void aboutShowsItsPageAndReturns() throws Exception {
        Phone.title();
        Phone.keys('0', '5');
        Assert.assertEquals(32, GameState.turn);
        // The about page's first text equals the first line loaded from resource "i8".
        Assert.assertEquals(Phone.canvas.dataStore.loadLines("i8")[0], Phone.canvas.itemTexts[0]);
        Phone.keys(Phone.OK);
        Assert.assertEquals(20, GameState.turn);
    }
}
