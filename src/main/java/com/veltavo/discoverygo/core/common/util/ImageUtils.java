package com.veltavo.discoverygo.core.common.util;

import android.net.Uri;

import java.util.Map;

/**
 * Finds and formats image URLs.
 */
public final class ImageUtils {
    private ImageUtils() {}

    /** @return the URL of the image with that name, or null. */
    public static String findImageUrl(Map<String, String> images, String name) {
        return images == null ? null : images.get(name);
    }

    /** Asks for the image in the given aspect ratio; a null URL or ratio is left as it is. */
    public static String formatImageUrl(String url, String aspectRatio) {
        if (url == null || aspectRatio == null) {
            return url;
        }
        return Uri.parse(url).buildUpon().appendQueryParameter("aspectRatio", aspectRatio).build().toString();
    }
}
