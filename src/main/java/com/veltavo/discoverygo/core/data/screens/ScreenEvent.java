package com.veltavo.discoverygo.core.data.screens;

/**
 * A screen view the analytics track.
 */
public interface ScreenEvent {
    String getScreenName();
}
