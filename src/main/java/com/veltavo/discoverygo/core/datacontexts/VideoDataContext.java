/*
 * Builds the video screen's state from a VideoBundle, given either to the constructor or through
 * the navigation extras in onCreate. Plain fields are copied from the bundle, and the rest, ad
 * breaks included, comes from parsing the bundle's JSON document. The screen then updates position
 * and playing state through it and copies launch flags from one video to the next. It sends each
 * analytics event to the located analytics service, with an optional value.
 */
package com.veltavo.discoverygo.core.datacontexts;

import android.os.Bundle;

import com.veltavo.discoverygo.core.ServiceLocator;
import com.veltavo.discoverygo.core.common.navigation.bundles.VideoBundle;
import com.veltavo.discoverygo.core.data.analytics.AnalyticsEvent;
import com.veltavo.discoverygo.core.models.ads.Ad;
import com.veltavo.discoverygo.core.models.ads.AdBreak;
import com.veltavo.discoverygo.core.models.events.VideoEvent;
import com.veltavo.discoverygo.core.viewmodels.HomeScreen;
import com.veltavo.models.interfaces.api.IMarker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.functions.Consumer;

/**
 * The video screen's view model: the video it plays, as the content service's document gives
 * it, and the playback state the screen shares with it. It tracks the screen's analytics.
 */
public class VideoDataContext extends DataContext {
    public VideoBundle _video;
    public String _videoId;
    public String _streamUrl;
    public String _showName;
    public String _title;
    public String _description;
    public String _rating;
    public String _sessionId;
    public String _previousVideoId;
    public String _nextEpisodeUrl;
    public long _durationInSeconds;
    public boolean _isLive;
    public boolean _isRootView;
    public boolean _isDeeplink;
    public boolean _shouldAutoPlayContinuedContent;
    /**
     * Stays null when the document has no adBreaks array, while an empty array gives an empty
     * list.
     */
    public List<AdBreak> _adBreaks;
    public Ad _activeAd;
    public int _segment;
    public long _bitrate;
    public float _framerate;
    public IMarker _marker;
    /** Told when a live stream's ad breaks change. */
    public Consumer<VideoDataContext> _onLiveAdStreamUpdated;
    private long _position;
    private boolean _isPlaying;

    public VideoDataContext() {
    }

    public VideoDataContext(VideoBundle video) {
        read(video);
    }

    @Override
    public void onCreate(Bundle extras) {
        // The argument extra must hold a VideoBundle, or the cast throws ClassCastException.
        read((VideoBundle) argument(extras));
    }

    private void read(VideoBundle video) {
        _video = video;
        _videoId = video._id;
        _title = video._title;
        _description = video._description;
        _streamUrl = video._streamUrl;
        _isDeeplink = video._isDeeplink;
        try {
            // A null document is read as an empty object, so every optional field falls back to
            // null, 0 or false.
            JSONObject json = new JSONObject(video._document == null ? "{}" : video._document);
            _showName = json.optString("showName", null);
            _rating = json.optString("rating", null);
            _sessionId = json.optString("sessionId", null);
            _previousVideoId = json.optString("previousVideoId", null);
            _nextEpisodeUrl = json.optString("nextEpisodeUrl", null);
            _durationInSeconds = json.optLong("durationInSeconds");
            _isLive = json.optBoolean("isLive");
            JSONArray breaks = json.optJSONArray("adBreaks");
            if (breaks != null) {
                _adBreaks = new ArrayList<>();
                for (int i = 0; i < breaks.length(); i++) {
                    JSONObject adBreak = breaks.getJSONObject(i);
                    List<Ad> ads = new ArrayList<>();
                    // Inside a break the ads array, each ad's id and duration, and the breakId and
                    // startPosition are required; a missing one throws JSONException.
                    JSONArray adList = adBreak.getJSONArray("ads");
                    for (int j = 0; j < adList.length(); j++) {
                        ads.add(new Ad(adList.getJSONObject(j).getString("id"), adList.getJSONObject(j).getLong("duration")));
                    }
                    // Only the break's position may be missing.
                    _adBreaks.add(new AdBreak(adBreak.getString("breakId"), adBreak.optString("position"), adBreak.getLong("startPosition"), ads));
                }
            }
        } catch (JSONException e) {
            // A malformed document or a missing required field becomes an unchecked exception
            // carrying the document text, which an Rx map such as the one in fetchEpisode passes
            // on as an error.
            throw new IllegalArgumentException("Not a video document: " + video._document, e);
        }
    }

    @Override
    public String getTitle() {
        return _title;
    }

    public void updatePosition(long position) {
        _position = position;
    }

    /** Carries over how the screen was opened when the next video takes this one's place. */
    public void copyStateFrom(VideoDataContext other) {
        // Only the launch flags move over, while the video, the ad breaks and the playback state
        // stay this object's own.
        _isRootView = other._isRootView;
        _isDeeplink = other._isDeeplink;
        _shouldAutoPlayContinuedContent = other._shouldAutoPlayContinuedContent;
    }

    public void close() {
        // Drops the live ad listener so it is no longer held or called.
        _onLiveAdStreamUpdated = null;
    }

    /** Leaves the video for the home screen. */
    public void exit() {
        // Passes no argument, no back stack and clearTop true, so any screens above an existing
        // home screen close.
        navigate(HomeScreen.class, null, false, Boolean.TRUE, null);
    }

    public void onPlaybackStarted() {
        _isPlaying = true;
    }

    public void onPlaybackPaused() {
        _isPlaying = false;
    }

    /** What the continue-watching choice names. */
    public String getContinueWatchingInfo() {
        return _title;
    }

    public void trackEvent(VideoEvent event) {
        ServiceLocator.getAnalytics().track(new AnalyticsEvent(event));
    }

    public void trackEventWithValue(VideoEvent event, long value) {
        // The long is boxed into the event's Object value.
        ServiceLocator.getAnalytics().track(new AnalyticsEvent(event, value));
    }

    public void trackPlayheadEvent(VideoEvent event, long position) {
        ServiceLocator.getAnalytics().track(new AnalyticsEvent(event, position));
    }

    /**
     * For a seek from 1000 to 5000 the value is the text "1000->5000".
     */
    public void trackSeekEvent(VideoEvent event, long from, long to) {
        ServiceLocator.getAnalytics().track(new AnalyticsEvent(event, from + "->" + to));
    }

    public void trackError(VideoEvent event, Exception error) {
        // An exception with no message is tracked like a plain event, by its name alone.
        ServiceLocator.getAnalytics().track(new AnalyticsEvent(event, error.getMessage()));
    }
}
