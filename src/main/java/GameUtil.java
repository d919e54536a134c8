/*
 * Shared helpers for drawing, random numbers and persistence. They draw clipped sprites and digits
 * on a Graphics, pick a bounded random integer, and save and load through RecordStore. The sound
 * setting lives in store "s1" and the game in store "s", each as record 1, which is added on the
 * first save and overwritten after that. saveGame and loadGame walk one fixed byte layout in the
 * same order, moving values between GameState statics and a SceneRenderer's arrays. loadLines
 * reads text tables bundled under /dat.
 */
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameUtil {
    public Runtime runtime = null;
    public long start = 0L;
    public long sum = 0L;
    public Random random;

    public GameUtil() {
        runtime = Runtime.getRuntime();
        random = new Random();
    }

    /**
     * Shows a width x height window at (x - clipX, y - clipY), with source pixel (srcX, srcY) at
     * its top-left corner.
     */
    public void drawClipped(Graphics g, Image img, int x, int y,
                            int srcX, int srcY, int width, int height, int clipX, int clipY) {
        // The clip confines the full-image draw to the window. For example, x=50, clipX=10 and
        // srcX=20 give a clip starting at 40 and an image origin at 20, so source column 20 lands
        // at screen column 40.
        g.setClip(x - clipX, y - clipY, width, height);
        g.drawImage(img, x - srcX - clipX, y - srcY - clipY, Graphics.TOP | Graphics.LEFT);
    }

    // Draws the number right-aligned at x, one 4px-wide digit at a time from a 5x7 digit strip.
    public void drawDigits(Graphics g, Image spriteSheet, int x, int y, int number, int anchor) {
        int remaining = number;
        int offset = 1;
        int digitPos = 0;
        // The do-while draws at least one digit, so 0 renders as a single 0. offset grows by a
        // power of ten per digit and the loop stops once offset exceeds number. For example, 305
        // draws 5, 0 and 3 at x-4, x-8 and x-12, and stops when offset reaches 1000.
        do {
            digitPos++;
            offset *= 10;
            int digit = remaining % 10;
            g.setClip(x - digitPos * 4, y, 5, 7);
            // Shifting the strip left by digit*5 puts that digit's 5px cell at the clip's left
            // edge.
            g.drawImage(spriteSheet, x - digitPos * 4 - digit * 5, y, anchor);
            remaining /= 10;
        } while (offset <= number);
        // Restores the full-screen clip so later draws are not confined to the last digit cell.
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
    }

    public int randomRange(int min, int max) {
        // nextInt()>>>1 clears the sign bit, so the remainder is never negative and the result
        // runs from min to max inclusive. For example, min 3 and max 5 take the value mod 3 and
        // add 3.
        return min + (random.nextInt() >>> 1) % (max - min + 1);
    }

    public synchronized void saveSetting(int settings) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("s1", true);
            byte[] buf = new byte[4];
            // Only the low byte of settings is kept, in the first of four bytes. loadSetting and
            // initSetting read it back into GameState.soundEnabled.
            buf[0] = (byte) settings;
            // Record 1 is overwritten once it exists, so the store keeps a single record where
            // getRecord(1) finds it.
            if (store.getNumRecords() > 0)
                store.setRecord(1, buf, 0, 4);
            else
                store.addRecord(buf, 0, 4);
            store.closeRecordStore();
            store = null;
        } catch (Exception e) {
            // If opening the store failed, store is still null here, and the resulting exception
            // is swallowed by the inner catch.
            try { store.closeRecordStore(); } catch (Exception e2) { }
        }
    }

    public boolean loadSetting() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("s1", true);
            // With no record 1, getRecord throws, so the method returns false and leaves
            // soundEnabled unchanged.
            GameState.soundEnabled = store.getRecord(1)[0];
            store.closeRecordStore();
            return true;
        } catch (Exception e) {
            try { store.closeRecordStore(); } catch (Exception e2) { }
            return false;
        }
    }

    public synchronized void saveGame(SceneRenderer lb) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("s", true);
            int p = 0;
            int i, m, n;
            // 524 is the exact size of the layout. It holds 15 header bytes, 10 slot bytes,
            // version and sessionId, 384 cell bytes, barnSize, 57 tiles, 44 unit bytes and 11
            // flags.
            byte[] sd = new byte[524];
            sd[p++] = (byte) GameState.year;
            sd[p++] = (byte) GameState.season;
            sd[p++] = (byte) GameState.day;
            // Multi-byte values are split into base-100 digits, so each lower byte holds 0 to 99.
            // For example, money 123456 becomes 0, 12, 34, 56.
            sd[p++] = (byte) (GameState.progress / 100);
            sd[p++] = (byte) (GameState.progress % 100);
            sd[p++] = (byte) GameState.energy;
            sd[p++] = (byte) (GameState.money / 1000000);
            sd[p++] = (byte) (GameState.money / 10000 % 100);
            sd[p++] = (byte) (GameState.money / 100 % 100);
            sd[p++] = (byte) (GameState.money % 100);
            sd[p++] = (byte) (GameState.fame / 100);
            sd[p++] = (byte) (GameState.fame % 100);
            sd[p++] = (byte) (GameState.skill / 10000);
            sd[p++] = (byte) (GameState.skill / 100 % 100);
            sd[p++] = (byte) (GameState.skill % 100);
            for (i = 0; i < 5; i++) sd[p++] = lb.slotLevels[i];
            for (i = 0; i < 5; i++) sd[p++] = lb.slotItems[i];
            sd[p++] = (byte) GameState.version;
            sd[p++] = (byte) GameState.sessionId;
            for (m = 0; m < 4; m++)
                for (n = 0; n < 48; n++)
                    for (int q = 0; q < 2; q++) sd[p++] = lb.cells[m][n][q];
            sd[p++] = (byte) GameState.barnSize;
            for (i = 0; i < 57; i++) sd[p++] = lb.tiles[i];
            for (m = 0; m < 4; m++)
                for (n = 0; n < 5; n++)
                    if (n == 3) {
                        // column 3 may be negative: a sign byte precedes the two magnitude bytes
                        if (lb.units[m][n] < 0) {
                            sd[p++] = 1;
                            // For example, -250 is stored as 1, 2, 50, and loadGame rebuilds it as
                            // (1 - 2*1) * (2*100 + 50).
                            sd[p++] = (byte) (-lb.units[m][n] / 100);
                            sd[p++] = (byte) (-lb.units[m][n] % 100);
                        } else {
                            sd[p++] = 0;
                            sd[p++] = (byte) (lb.units[m][n] / 100);
                            sd[p++] = (byte) (lb.units[m][n] % 100);
                        }
                    } else {
                        sd[p++] = (byte) (lb.units[m][n] / 100);
                        sd[p++] = (byte) (lb.units[m][n] % 100);
                    }
            for (i = 0; i < 11; i++) sd[p++] = lb.flags[i];
            if (store.getNumRecords() > 0)
                store.setRecord(1, sd, 0, p);
            else
                store.addRecord(sd, 0, p);
            store.closeRecordStore();
            store = null;
            // dirty is set only after the record was written; any exception skips it.
            GameState.dirty = true;
        } catch (Exception e) {
            try { store.closeRecordStore(); } catch (Exception e2) { }
        }
    }

    public void loadGame(SceneRenderer lb) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("s", true);
            // Reads in exactly the order saveGame writes, so a change to one layout must be
            // mirrored in the other. A record shorter than the layout throws part way, and the
            // fields read before that point stay assigned.
            byte[] sd = store.getRecord(1);
            int p = 0;
            int i = 0;
            int j = 0;
            int k = 0;
            int m = 0;
            int n = 0;
            GameState.year = sd[p++];
            GameState.season = sd[p++];
            GameState.day = sd[p++];
            // Java evaluates the left operand first, so the high byte is read before the low one.
            GameState.progress = sd[p++] * 100 + sd[p++];
            GameState.energy = sd[p++];
            m = sd[p++];
            n = sd[p++];
            i = sd[p++];
            j = sd[p++];
            k = 0;
            // Recombines the four base-100 bytes, turning 0, 12, 34, 56 back into 123456.
            GameState.money = m * 1000000 + n * 10000 + i * 100 + j;
            GameState.fame = sd[p++] * 100 + sd[p++];
            GameState.skill = sd[p++] * 10000 + sd[p++] * 100 + sd[p++];
            for (i = 0; i < 5; i++) lb.slotLevels[i] = sd[p++];
            for (i = 0; i < 5; i++) lb.slotItems[i] = sd[p++];
            GameState.version = sd[p++];
            GameState.sessionId = sd[p++];
            for (m = 0; m < 4; m++)
                for (n = 0; n < 48; n++)
                    for (int q = 0; q < 2; q++) lb.cells[m][n][q] = sd[p++];
            GameState.barnSize = sd[p++];
            for (i = 0; i < 57; i++) lb.tiles[i] = sd[p++];
            for (m = 0; m < 4; m++)
                for (n = 0; n < 5; n++)
                    if (n == 3) {
                        i = sd[p++];
                        j = sd[p++];
                        k = sd[p++];
                        // (1 - 2*i) maps sign byte 0 to +1 and sign byte 1 to -1.
                        lb.units[m][n] = (short) ((1 - 2 * i) * (j * 100 + k));
                    } else {
                        j = sd[p++];
                        k = sd[p++];
                        lb.units[m][n] = (short) (j * 100 + k);
                    }
            for (i = 0; i < 11; i++) lb.flags[i] = sd[p++];
            store.closeRecordStore();
        } catch (Exception e) {
        }
        // Runs even when loading failed or no record exists, so it then works on whatever values
        // lb already held.
        lb.updateUnits();
    }

    // Reads a CRLF-separated resource: the first line holds the line count, the rest are the entries.
    public String[] loadLines(String s) {
        String[] lines = null;
        int i = 0;
        int j = -1;
        try {
            // Returns null when the resource is missing, because lines is created only once the
            // first line ends.
            InputStream in = getClass().getResourceAsStream("/dat/" + s + ".dat");
            // Each line must fit in 120 bytes.
            byte[] buf = new byte[120];
            if (in != null) {
                byte b;
                // Casting in.read() to byte keeps end of stream as -1, which ends the loop.
                while ((b = (byte) in.read()) != -1) {
                    // A CR followed by LF ends a line. A CR followed by anything else is dropped,
                    // and the byte after it is kept.
                    if (b == 13) {
                        b = (byte) in.read();
                        if (b == 10) {
                            if (j == -1) {
                                // The first line is parsed as the array length, so a file starting
                                // with "3" and a CRLF gets a three-element array. Later lines fill
                                // that array in order, and text after the last CRLF is never
                                // stored.
                                lines = new String[Integer.parseInt(new String(buf, 0, i))];
                                j = 0;
                            } else {
                                lines[j] = new String(buf, 0, i);
                                j++;
                            }
                            i = 0;
                        } else {
                            buf[i++] = b;
                        }
                    } else {
                        buf[i++] = b;
                    }
                }
                in.close();
            }
            in = null;
        } catch (Exception e) {
            System.out.println("/dat/" + s + ".dat---------------ERROR:" + e + ".errfile:" + s);
        }
        return lines;
    }

    public boolean initSetting() {
        boolean ret = false;
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("s1", true);
            // With no record yet, sound defaults to enabled (1) and nothing is written. ret is
            // never changed, so the method always returns false.
            if (store.getNumRecords() <= 0)
                GameState.soundEnabled = 1;
            else {
                GameState.soundEnabled = store.getRecord(1)[0];
            }
            store.closeRecordStore();
        } catch (Exception e) {
        }
        return ret;
    }

    public boolean hasSaveGame() {
        boolean ret = false;
        RecordStore store = null;
        try {
            // Opening with create set to true makes an empty store on the first call, so this
            // reports true only once a record has been added.
            store = RecordStore.openRecordStore("s", true);
            if (store.getNumRecords() <= 0) {
                ret = false;
            } else {
                ret = true;
            }
            store.closeRecordStore();
        } catch (Exception e) {
        }
        return ret;
    }
}
