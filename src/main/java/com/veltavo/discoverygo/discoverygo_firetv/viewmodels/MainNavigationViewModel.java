/*
 * Builds the sidebar menu from three parallel string arrays. The tag, name and class name at each
 * index make one NavMenuItem, and its target class is loaded by name.
 */
package com.veltavo.discoverygo.discoverygo_firetv.viewmodels;

import android.content.res.Resources;

import com.foodnetwork.watcher.R;
import com.veltavo.discoverygo.core.viewmodels.NavMenuItem;
import com.veltavo.discoverygo.core.viewmodels.ViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The sidebar's view model: its menu, from the menu array resources, and the entry last selected.
 */
public class MainNavigationViewModel extends ViewModel {
    public final List<NavMenuItem> _menuItems = new ArrayList<>();
    public NavMenuItem _lastSelectedMenuItem;

    public static MainNavigationViewModel create(Resources resources) {
        MainNavigationViewModel viewModel = new MainNavigationViewModel();
        String[] tags = resources.getStringArray(R.array.menu_tags);
        String[] names = resources.getStringArray(R.array.menu_names);
        String[] classes = resources.getStringArray(R.array.menu_classes);
        // The tags array sets the count. A names or classes array shorter than tags throws
        // ArrayIndexOutOfBoundsException, and extra entries in a longer one are ignored.
        for (int i = 0; i < tags.length; i++) {
            try {
                viewModel._menuItems.add(new NavMenuItem(tags[i], names[i], Class.forName(classes[i])));
            } catch (ClassNotFoundException e) {
                // A class name that cannot be loaded fails the whole build instead of dropping
                // that entry.
                throw new IllegalStateException("Menu entry " + tags[i] + " names no class", e);
            }
        }
        return viewModel;
    }
}
