package com.veltavo.discoverygo.core.viewmodels;

import java.io.Serializable;

/**
 * An entry of a navigation menu: its tag, its text and, when above 0, its image resource.
 */
public class NavigationItem implements Serializable {
    public final String _resourceTag;
    public final String _displayName;
    public final int _imageResourceId;

    public NavigationItem(String resourceTag, String displayName, int imageResourceId) {
        _resourceTag = resourceTag;
        _displayName = displayName;
        _imageResourceId = imageResourceId;
    }
}
