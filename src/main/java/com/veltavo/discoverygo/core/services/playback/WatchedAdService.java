package com.veltavo.discoverygo.core.services.playback;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The ad breaks watched in each video while the app runs.
 */
public class WatchedAdService {
    private final Set<String> _watched = ConcurrentHashMap.newKeySet();

    public boolean isWatched(String videoId, String breakId) {
        return _watched.contains(videoId + "/" + breakId);
    }

    public void markWatched(String videoId, String breakId) {
        _watched.add(videoId + "/" + breakId);
    }
}
