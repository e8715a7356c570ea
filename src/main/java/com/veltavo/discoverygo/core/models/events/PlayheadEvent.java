package com.veltavo.discoverygo.core.models.events;

/**
 * Asks the video screen for a playhead action; a seek moves by the offset in ms.
 */
public class PlayheadEvent extends PlayerEvent {
    public final VideoEvent _action;
    private final long _offset;

    public PlayheadEvent(VideoEvent action, long offset) {
        _action = action;
        _offset = offset;
    }

    public long getOffset() {
        return _offset;
    }
}
