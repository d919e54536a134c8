/**
 * Holds the game's shared state as static fields, so any class reads and writes it directly
 * without passing instances around. Nothing here enforces ranges or the order of updates. GameUtil
 * moves year, season, day, progress, energy, money, fame, skill, version, sessionId and barnSize
 * into and out of the save record. It splits them into bytes there, so their sizes are limited by
 * that layout.
 */
public class GameState {
    /**
     * Screen size in pixels. GameUtil.drawDigits resets the clip to this full area after it draws.
     */
    public static int screenWidth = 128;
    public static int screenHeight = 128;
    public static final int[] codes = {
            112003253, 323906205, 112003255, 224906224,
            224906203, 1013906184, 425004356, 412906203,
            912906255};
    public static final byte[] stepPattern = {0, 2, 1, 2, 1};
    public static final byte[][] delayTable = {
            {0},
            {15, 15, 30},
            {45, 60},
            {75, 75, 75},
            {90, 105},
    };
    public static int coins = 0;
    public static boolean running = false;
    public static int level = 0;
    public static int turn = 0;
    public static int phase = 0;
    public static int timer = 0;
    public static boolean dirty = false;
    public static boolean loaded = false;
    public static boolean showMenu = false;
    public static boolean gameOver = false;
    public static boolean ready = false;
    public static boolean paused = false;
    public static boolean muted = false;
    public static boolean inMenu = false;
    public static boolean firstRun = false;
    public static boolean winner = false;
    public static boolean refreshStatus = false;
    public static int hits = 0;
    public static long startTime = 0L;
    public static long lastTickTime = 0L;
    public static long elapsedTime = 0L;
    public static long tickPeriod = 0L;
    public static int soundEnabled = 0;
    public static int counter = 0;
    public static int posX = 0;
    public static int panelFocus = 0;
    public static int remaining = 0;
    public static int volume = 0;
    public static int step = 0;
    public static int previousStep = 0;
    public static int energy = 0;
    /**
     * Starting money. The save format writes money / 1000000 as one signed byte, so values must
     * stay below 128000000 to survive a save and a load.
     */
    public static int money = 600;
    /**
     * Saved as fame / 100 and fame % 100, so values up to 12799 survive a save and a load.
     */
    public static int fame = 0;
    public static int skill = 0;
    public static int year = 0;
    public static int season = 0;
    public static int day = 0;
    public static int progress = 0;
    /**
     * Saved as a single byte, as are year, season, day and sessionId.
     */
    public static int version = 1;
    public static int pending = 0;
    public static int barnSize = 0;
    public static int cursor = 0;
    public static int sessionId = 0;
    public static int unlocked = 0;
    public static int queued = 0;
    public static int bonus = 0;
    public static int health = 0;
    public static int fuel = 0;
}
