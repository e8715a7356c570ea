/*
 * Passes the connectivity manager's per-network callbacks on to the connectivity service: an
 * available network is reported as connected and a lost one as disconnected. The service is looked
 * up again on each call.
 */
package com.veltavo.discoverygo.droid_shared.utils.system;

import android.net.ConnectivityManager;
import android.net.Network;

import com.veltavo.discoverygo.core.ServiceLocator;
import com.veltavo.discoverygo.core.app.services.ConnectivityService;

/**
 * Feeds the connectivity service the network changes the connectivity manager reports.
 */
public class NetworkCallback extends ConnectivityManager.NetworkCallback {
    @Override
    public void onAvailable(Network network) {
        ServiceLocator.get(ConnectivityService.class).onConnectionChanged(true);
    }

    /**
     * Reports false for any lost network, whether or not another network is still up.
     */
    @Override
    public void onLost(Network network) {
        ServiceLocator.get(ConnectivityService.class).onConnectionChanged(false);
    }
}
