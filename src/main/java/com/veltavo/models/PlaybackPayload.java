/*
 * Playback tracking payload. Each track call fills the shared fields kept by StreamPayloadBase and
 * this class's own fields. It then wraps a clone of the payload in a "v1" playback DiscoveryEvent
 * stamped with both a formatted time and epoch milliseconds, and adds that event to the queue
 * supplied at construction. Because every event carries its own copy, a payload object can be
 * reused across START, PROGRESS and COMPLETE calls.
 */
package com.veltavo.models;

import com.veltavo.models.base.StreamPayloadBase;
import com.veltavo.models.enums.StreamTypeEnum;
import com.veltavo.models.interfaces.IDiscoveryEventQueue;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PlaybackPayload  extends StreamPayloadBase implements Cloneable {

    public enum ACTION_TYPE {
        COMPLETE,
        START,
        PROGRESS,
        PAUSE,
        RESUME,
        SEEK
    }

    /**
     * Written only by the deprecated track and setPosition; the newer track records
     * contentPosition instead.
     */
    @Deprecated
    int position;
    private double contentPosition;
    String streamType;
    private ACTION_TYPE actionType;
    StreamTypeEnum streamTypeEnum;
    /**
     * Marked transient, so serialization that honours the keyword leaves the queue out of
     * payloads. A null queue makes every track call throw NullPointerException at the add.
     */
    transient IDiscoveryEventQueue eventsQueue;

    public PlaybackPayload(IDiscoveryEventQueue eventsQueue){
        this.eventsQueue = eventsQueue;
    }

    public void setActionType(ACTION_TYPE actionType) {
        this.actionType = actionType;}


    public void setStreamType(StreamTypeEnum streamTypeEnum) { this.streamTypeEnum = streamTypeEnum;}

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Deprecated
    public void track(String destination, String id, int position, StreamTypeEnum streamTypeEnum, ACTION_TYPE actionType) {
        // Fields must all be set before snapshot runs, because the queued event carries only what
        // the clone captured.
        super.track(destination);
        this.id = id;
        this.position = position;
        // The enum name is lowercased, so PROGRESS is stored as "progress".
        this.action = actionType.name().toLowerCase();
        this.streamType = streamTypeEnum.getValue();
        DiscoveryEvent event = new DiscoveryEvent().
                setVersion("v1").
                setPayload(snapshot()).
                setType(DiscoveryEvent.EVENT_TYPE.PLAYBACK.name().toLowerCase()).
                setTimestamp(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ").format(new Date()).toString()).
                setTimeStampInMilliSeconds(Calendar.getInstance().getTimeInMillis());

        eventsQueue.add(event);


    }

    public void track(String destination, String id, double trackingContentPosition,double playerContentPosition, StreamTypeEnum streamTypeEnum, ACTION_TYPE actionType) {
        // The base class receives the tracking position, while the player's own position is stored
        // here. The two can differ.
        super.track(destination, trackingContentPosition);
        this.contentPosition = playerContentPosition;
        this.id = id;
        this.action = actionType.name().toLowerCase();
        this.streamType = streamTypeEnum.getValue();
        DiscoveryEvent event = new DiscoveryEvent().
                setVersion("v1").
                setPayload(snapshot()).
                setType(DiscoveryEvent.EVENT_TYPE.PLAYBACK.name().toLowerCase()).
                setTimestamp(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ").format(new Date()).toString()).
                setTimeStampInMilliSeconds(Calendar.getInstance().getTimeInMillis());

        eventsQueue.add(event);


    }

    /**
     * Returns what setStreamType last stored, or null before any call. track writes only the
     * string streamType, so its calls do not show up here.
     */
    public StreamTypeEnum getStreamType(StreamTypeEnum streamTypeEnum){
        return this.streamTypeEnum;
    }

    /** A copy of the payload as it is tracked now, so a queued event keeps its own action and position. */
    private PlaybackPayload snapshot() {
        try {
            return (PlaybackPayload) clone();
        } catch (CloneNotSupportedException e) {
            // Wrapped unchecked so the track methods need not declare the checked exception.
            throw new IllegalStateException(e);
        }
    }
}
