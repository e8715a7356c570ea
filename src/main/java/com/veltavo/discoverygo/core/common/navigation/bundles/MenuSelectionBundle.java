package com.veltavo.discoverygo.core.common.navigation.bundles;

import com.veltavo.discoverygo.core.viewmodels.NavMenuItem;
import com.veltavo.shared.bundles.ContentBundle;

/**
 * The sidebar entry selected, and the one selected before it (null on the first selection).
 */
public class MenuSelectionBundle extends ContentBundle {
    public final NavMenuItem _previousMenuItem;
    public final NavMenuItem _menuItem;

    public MenuSelectionBundle(NavMenuItem previousMenuItem, NavMenuItem menuItem) {
        _previousMenuItem = previousMenuItem;
        _menuItem = menuItem;
        _id = menuItem._resourceTag;
        _title = menuItem._displayName;
    }
}
