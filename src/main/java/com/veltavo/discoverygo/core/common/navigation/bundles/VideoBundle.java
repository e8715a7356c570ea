package com.veltavo.discoverygo.core.common.navigation.bundles;

import com.veltavo.shared.bundles.ContentBundle;

/**
 * A video to play.
 */
public class VideoBundle extends ContentBundle {
    public String _streamUrl;
    public boolean _isDeeplink;
    /** The video's document as the content service gave it. */
    public String _document;
}
