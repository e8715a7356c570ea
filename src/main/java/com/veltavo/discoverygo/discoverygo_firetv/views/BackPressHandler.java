package com.veltavo.discoverygo.discoverygo_firetv.views;

/**
 * A part of a screen that may take the back key before the screen does.
 */
public interface BackPressHandler {
    /** @return true when the back press was handled. */
    boolean handleBackPress();
}
