package com.veltavo.discoverygo.core.models;

/**
 * Where an ad break sits in a video.
 */
public enum AdPosition {
    PREROLL, MIDROLL, POSTROLL;

    /** @return the position named, in any case, or MIDROLL for an unknown or missing name. */
    public static AdPosition fromValue(String value) {
        for (AdPosition position : values()) {
            if (position.name().equalsIgnoreCase(value)) {
                return position;
            }
        }
        return MIDROLL;
    }
}
