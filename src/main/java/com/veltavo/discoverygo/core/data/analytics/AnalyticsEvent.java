/*
 * Pairs a video event with an optional value and gives the text the analytics service logs for it.
 */
package com.veltavo.discoverygo.core.data.analytics;

import com.veltavo.discoverygo.core.models.events.VideoEvent;

/**
 * An event the analytics track, with an optional value.
 */
public class AnalyticsEvent {
    public final VideoEvent _type;
    public final Object _value;

    public AnalyticsEvent(VideoEvent type) {
        this(type, null);
    }

    public AnalyticsEvent(VideoEvent type, Object value) {
        _type = type;
        _value = value;
    }

    @Override
    public String toString() {
        // With no value the text is the event's name alone, while a value of 5000 gives
        // "NAME=5000".
        return _value == null ? _type.name() : _type.name() + "=" + _value;
    }
}
