/*
 * Records a failed video event, its exception and the id of the video it happened in, for logging.
 */
package com.veltavo.discoverygo.core.models.events;

import com.veltavo.discoverygo.core.datacontexts.VideoDataContext;

/**
 * A video error, with the video it happened in.
 */
public class VideoErrorEvent {
    public final VideoEvent _event;
    public final Exception _error;
    public final String _videoId;

    public VideoErrorEvent(VideoEvent event, Exception error, VideoDataContext video) {
        _event = event;
        _error = error;
        // A null view model leaves the id null, which toString then prints as "null".
        _videoId = video == null ? null : video._videoId;
    }

    @Override
    public String toString() {
        return _event + " in " + _videoId + ": " + _error.getMessage();
    }
}
