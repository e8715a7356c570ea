package com.veltavo.discoverygo.core.models;

/**
 * The video screen's playback state.
 */
public enum PlayerState {
    Stopped, Playing, Paused, AdBreak, ResumePlayback, LostConnection, Exiting
}
