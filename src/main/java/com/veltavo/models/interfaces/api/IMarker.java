/*
 * Contract for a video's watch marker, which Marker implements; a position is always set together
 * with the TimeUnit it is counted in.
 */
package com.veltavo.models.interfaces.api;

import org.joda.time.DateTime;

/**
 * How far a video was watched.
 */
public interface IMarker {
    enum TimeUnit { MILLISECONDS, SECONDS }

    void setVideoId(String videoId);

    void setPosition(long position, TimeUnit timeUnit);

    long getPosition();

    TimeUnit getTimeUnit();

    void setUpdated(DateTime updated);

    void setCompletion(int completionPercent);
}
