/*
 * Holds image URLs keyed by name; the given map is kept, not copied.
 */
package com.veltavo.discoverygo.core.data.models;

import java.util.Map;

/**
 * The network's images by name.
 */
public class ImageSet {
    public final Map<String, String> alternateImages;

    public ImageSet(Map<String, String> alternateImages) {
        this.alternateImages = alternateImages;
    }
}
