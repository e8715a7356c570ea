/*
 * Keeps a video's watch marker (video id, position with its unit, update time and completion
 * percent) and round-trips it through JSON. toJson writes every field, and fromJson rebuilds a
 * Marker from such a string. A marker starts at position 0 in milliseconds unless it is set
 * otherwise.
 */
package com.veltavo.models.api;

import com.veltavo.models.interfaces.api.IMarker;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * How far a video was watched, kept on the device as JSON. A new marker is at position 0.
 */
public class Marker implements IMarker {
    private String _videoId;
    private long _position;
    private TimeUnit _timeUnit = TimeUnit.MILLISECONDS;
    private DateTime _updated;
    private int _completion;

    public Marker() {
    }

    public Marker(long positionInMs) {
        _position = positionInMs;
    }

    @Override
    public void setVideoId(String videoId) {
        _videoId = videoId;
    }

    public String getVideoId() {
        return _videoId;
    }

    @Override
    public void setPosition(long position, TimeUnit timeUnit) {
        // The unit is stored beside the number and not converted: setPosition(90, SECONDS) leaves
        // getPosition at 90.
        _position = position;
        _timeUnit = timeUnit;
    }

    @Override
    public long getPosition() {
        return _position;
    }

    @Override
    public TimeUnit getTimeUnit() {
        return _timeUnit;
    }

    @Override
    public void setUpdated(DateTime updated) {
        _updated = updated;
    }

    @Override
    public void setCompletion(int completionPercent) {
        _completion = completionPercent;
    }

    public String toJson() throws JSONException {
        // org.json drops a key that is put with null, so a null id or update time is left out, and
        // fromJson reads it back as null.
        return new JSONObject().put("videoId", _videoId).put("position", _position).put("timeUnit", _timeUnit.name())
                .put("updated", _updated == null ? null : _updated.toString()).put("completion", _completion).toString();
    }

    public static Marker fromJson(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        Marker marker = new Marker();
        marker._videoId = object.optString("videoId", null);
        marker._position = object.getLong("position");
        // valueOf needs the exact enum name that toJson wrote; any other name throws
        // IllegalArgumentException.
        marker._timeUnit = TimeUnit.valueOf(object.getString("timeUnit"));
        marker._updated = object.has("updated") ? DateTime.parse(object.getString("updated")) : null;
        // optInt gives 0 when completion is missing.
        marker._completion = object.optInt("completion");
        return marker;
    }
}
