package com.veltavo.discoverygo.core.common.navigation;

import android.content.Context;
import android.content.Intent;

import com.veltavo.discoverygo.core.ServiceLocator;
import com.veltavo.discoverygo.core.services.app.Navigator;
import com.veltavo.discoverygo.core.viewmodels.HomeScreen;

/**
 * Intents that open the app's screens, as the navigator makes them.
 */
public final class IntentFactory {
    private IntentFactory() {}

    public static Intent createMainIntent(Context context) {
        return ServiceLocator.get(Navigator.class).createIntent(HomeScreen.class);
    }
}
