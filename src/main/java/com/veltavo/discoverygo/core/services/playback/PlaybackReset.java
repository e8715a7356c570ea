package com.veltavo.discoverygo.core.services.playback;

import com.veltavo.discoverygo.core.app.services.ServiceCache;

/**
 * Drops what playback kept after a player error, so the next try starts from fresh content.
 */
public class PlaybackReset {
    private final ServiceCache _cache;

    public PlaybackReset(ServiceCache cache) {
        _cache = cache;
    }

    public void reset() {
        _cache.clear();
    }
}
