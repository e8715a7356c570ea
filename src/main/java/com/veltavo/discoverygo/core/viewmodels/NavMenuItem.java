package com.veltavo.discoverygo.core.viewmodels;

/**
 * A sidebar entry and the view model it navigates to. Entries are equal when their tags are.
 */
public class NavMenuItem extends NavigationItem {
    public final Class<?> _navigationClass;

    public NavMenuItem(String resourceTag, String displayName, Class<?> navigationClass) {
        this(resourceTag, displayName, navigationClass, 0);
    }

    public NavMenuItem(String resourceTag, String displayName, Class<?> navigationClass, int imageResourceId) {
        super(resourceTag, displayName, imageResourceId);
        _navigationClass = navigationClass;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof NavMenuItem && _resourceTag.equals(((NavMenuItem) other)._resourceTag);
    }

    @Override
    public int hashCode() {
        return _resourceTag.hashCode();
    }
}
