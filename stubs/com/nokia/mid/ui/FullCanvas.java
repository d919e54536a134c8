package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for the phone's own FullCanvas (Nokia UI API), which no registry serves: a Canvas that
 * takes the whole screen. Holds only what the game calls.
 */
public abstract class FullCanvas extends Canvas {
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
