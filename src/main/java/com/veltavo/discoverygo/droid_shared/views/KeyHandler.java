package com.veltavo.discoverygo.droid_shared.views;

import android.view.KeyEvent;

/**
 * A part of a screen that may take key presses before the screen does.
 */
public interface KeyHandler {
    /** @return true when the key was handled. */
    boolean handleKeyDown(int keyCode, KeyEvent event);

    boolean handleKeyUp(int keyCode, KeyEvent event);
}
