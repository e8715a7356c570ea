package com.veltavo.discoverygo.droid_shared.views;

/**
 * Marks the screen that routes the app's launch.
 */
public interface LauncherContract {
}
