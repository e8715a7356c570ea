package com.veltavo.discoverygo.core.data.models;

import com.veltavo.shared.bundles.ContentBundle;

/**
 * A show (series). A season number above 0 names the season to show.
 */
public class SeriesBundle extends ContentBundle {
    public int _seasonNumber;
}
