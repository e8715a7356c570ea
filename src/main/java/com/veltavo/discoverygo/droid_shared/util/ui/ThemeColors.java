package com.veltavo.discoverygo.droid_shared.util.ui;

import android.graphics.Color;

import com.veltavo.discoverygo.core.ServiceLocator;
import com.veltavo.platform.services.ConfigProvider;

/**
 * The theme's colours by name, from the settings. A colour the settings lack is white.
 */
public final class ThemeColors {
    private ThemeColors() {}

    public static int get(String name) {
        String color = ServiceLocator.get(ConfigProvider.class).getValue(name, String.class);
        return color == null ? Color.WHITE : Color.parseColor(color);
    }
}
