package com.nokia.mid.sound;

/**
 * Stand-in for the phone's tone player (Nokia UI API), a device that is not here. It keeps the
 * tune and whether it is playing, and drives no audio.
 */
public class Sound {
    private final byte[] data;
    private final int type;
    private boolean playing;

    public Sound(byte[] data, int type) {
        this.data = data;
        this.type = type;
    }

    public void play(int loops) {
        playing = data != null && loops >= 0;
    }

    public void stop() {
        playing = false;
    }
}
