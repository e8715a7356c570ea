package com.veltavo.discoverygo.core.services.playback;

import android.content.Context;
import android.content.SharedPreferences;

import com.veltavo.models.api.Marker;

import io.reactivex.Single;

/**
 * How far each video was watched, kept on the device.
 */
public class WatchedVideoService {
    private final SharedPreferences _markers;

    public WatchedVideoService(Context context) {
        _markers = context.getSharedPreferences("markers", Context.MODE_PRIVATE);
    }

    /** @return the video's marker, or a new one at position 0 when none is kept. */
    public Single<Marker> getMarker(String videoId) {
        return Single.fromCallable(() -> {
            String json = _markers.getString(videoId, null);
            return json == null ? new Marker() : Marker.fromJson(json);
        });
    }

    /** Keeps the marker at once. */
    public void saveMarker(Marker marker) {
        write(marker).commit();
    }

    /** Keeps the marker in the background. */
    public void updateMarker(Marker marker) {
        write(marker).apply();
    }

    public void deleteMarker(String videoId) {
        _markers.edit().remove(videoId).apply();
    }

    private SharedPreferences.Editor write(Marker marker) {
        try {
            return _markers.edit().putString(marker.getVideoId(), marker.toJson());
        } catch (org.json.JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
