/*
 * Immutable holder of a stream's format, bitrate and frame rate, the value passed to
 * PlayerEventListener.onBitrateUpdated.
 */
package com.veltavo.discoverygo.droid_shared.player.video;

/**
 * The format, bitrate and frame rate a stream plays at.
 */
public class BitrateInfo {
    private final String _format;
    private final long _bitrate;
    private final float _framerate;

    public BitrateInfo(String format, long bitrate, float framerate) {
        _format = format;
        _bitrate = bitrate;
        _framerate = framerate;
    }

    public String getFormat() {
        return _format;
    }

    public long getBitrate() {
        return _bitrate;
    }

    public float getFramerate() {
        return _framerate;
    }
}
