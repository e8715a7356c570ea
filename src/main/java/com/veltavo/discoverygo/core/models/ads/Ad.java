package com.veltavo.discoverygo.core.models.ads;

import java.io.Serializable;

/**
 * One ad of an ad break.
 */
public class Ad implements Serializable {
    public final String id;
    public final long duration;

    public Ad(String id, long duration) {
        this.id = id;
        this.duration = duration;
    }
}
