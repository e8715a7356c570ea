package com.veltavo.discoverygo.core.models.ads;

import java.io.Serializable;
import java.util.List;

/**
 * An ad break in a stream: it starts at a stream position and lasts as long as its ads.
 */
public class AdBreak implements Serializable {
    public final String breakId;
    /** PREROLL, MIDROLL or POSTROLL. */
    public final String position;
    public final List<Ad> ads;
    private final long _startPosition;

    public AdBreak(String breakId, String position, long startPosition, List<Ad> ads) {
        this.breakId = breakId;
        this.position = position;
        this.ads = ads;
        _startPosition = startPosition;
    }

    public long getStartPosition() {
        return _startPosition;
    }

    public long getDuration() {
        long duration = 0;
        for (Ad ad : ads) {
            duration += ad.duration;
        }
        return duration;
    }

    public long getEndPosition() {
        return _startPosition + getDuration();
    }
}
