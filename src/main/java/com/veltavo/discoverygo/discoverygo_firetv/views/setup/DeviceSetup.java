package com.veltavo.discoverygo.discoverygo_firetv.views.setup;

import com.veltavo.discoverygo.core.ServiceLocator;
import com.veltavo.discoverygo.core.app.services.ConnectivityService;

/**
 * Brings the app's view of the device up to date when the main screen starts: those observing
 * the connection are told its state now.
 */
public final class DeviceSetup {
    private DeviceSetup() {}

    public static void configure() {
        ConnectivityService connectivity = ServiceLocator.get(ConnectivityService.class);
        connectivity.onConnectionChanged(connectivity.isConnected());
    }
}
