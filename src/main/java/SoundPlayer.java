/*
 * Plays short byte-encoded melodies through the device Sound API and keeps the last created Sound
 * so a later call can stop it. Only track 0 is ever played, and only while GameState.soundEnabled
 * is 1. Track -1 stops playback, and every other index is ignored.
 */
import com.nokia.mid.sound.Sound;

public class SoundPlayer {
    /**
     * Most recent Sound; null until track 0 first plays, which the stop path checks for.
     */
    private Sound player;
    public byte[][] melodies = {{
            2, 74, 58, 64, 4, 0, 37, 24, 97, 37, 24, -125, 108, 48, -61, 40, 73, 100, -109, 97, -108, 22, 98, -120, -79,
            38, 88, 109, -122, 10, 0}, {2, 74, 58, 64, 4, 0, 33, 24, 78, 4, 96, -125, -112, 73, 56, 17, 97, 4, 19, -127,
            8, 32, -28, 8, 65, 36, 96, 0}, {2, 74, 58, 64, 4, 0, -103, 24, -125, 16, 33, 2, 112, 33, 3, 16, 33, 3, -112,
            33, 4, -109, -127, 8, 32, -28, 8, 64, -60, 8, 64, -100, 8, 64, -116, 8, 64, -60, 8, 65, 36, 96, 66, 5, 96,
            66, 8, 53, 2, 16, 73, 56, 16, -127, 120, 16, -127, -88, 16, -126, 12, 64, -124, 9, -64, -124, 12, 64, -124,
            14, 64, -124, 18, 78, 4, 32, -125, -112, 33, 3, 16, 33, 2, 112, 33, 2, 48, 33, 3, 16, 33, 4, -111, -127, 8,
            21, -127, 8, 32, -44, 8, 65, 36, -32, 66, 5, -32, 66, 6, -96, 0}, {2, 74, 58, 64, 4, 0, 19, 30, -126, 48,
            33, 3, 16, 49, 2, -80, 33, 3, 16, 0}, {2, 74, 58, 64, 4, 0, 29, 36, -126, -80, 49, 2, -80, 49, 4, -111, -126,
            12, 65, 36, 96, -125, 16, 0}, {2, 74, 58, 64, 4, 0, 15, 36, -125, 80, 73, -88, 40, -44, 0, 0}, {2, 74, 58,
            64, 4, 0, 13, 24, -125, 76, 51, 2, -16, 43, 0, 0}, {2, 74, 58, 64, 4, 0, 21, 32, -126, 48, 39, 2, 48, 39, 2,
            48, 39, 2, 48, 39, 0, 0}};

    public void playTrack(int track) {
        try {
            if (track == -1) {
                if (this.player != null)
                    this.player.stop();
            } else if (GameState.soundEnabled == 1 && track == 0) {
                // A new Sound replaces the previous reference without stopping it. Any exception
                // from creating or playing the sound is swallowed.
                this.player = new Sound(this.melodies[track], 1);
                this.player.play(1);
            }
        } catch (Exception localException) {
        }
    }
}
