package com.veltavo.discoverygo.core.common.util;

import android.os.Bundle;

import com.veltavo.discoverygo.core.DiscoveryException;
import com.veltavo.discoverygo.core.ServiceLocator;
import com.veltavo.discoverygo.core.services.app.Navigator;
import com.veltavo.discoverygo.core.viewmodels.ErrorViewModel;
import com.veltavo.discoverygo.core.viewmodels.NetworkErrorViewModel;
import com.veltavo.models.enums.MessageType;

/**
 * Shows an error: the network error screen for the two network types, the error screen for every
 * other type.
 */
public final class ErrorHandler {
    public static final String EXTRA_IS_ROOT_VIEW = "is_root_view";

    private ErrorHandler() {}

    public static void handle(DiscoveryException error) {
        ServiceLocator.getAppLogger().error("Showing error " + error._errorType, error);
        Navigator navigator = ServiceLocator.get(Navigator.class);
        boolean isNetworkError = error._errorType == MessageType.NETWORK_CONNECTION_ERROR
                || error._errorType == MessageType.NETWORKS_ERROR;
        Bundle extras = new Bundle();
        // With no screen behind it, the error screen is the root of the stack.
        extras.putBoolean(EXTRA_IS_ROOT_VIEW, navigator.getCurrentActivity() == null);
        navigator.navigate(isNetworkError ? NetworkErrorViewModel.class : ErrorViewModel.class, error, false, Boolean.FALSE, extras);
    }

    /** A DiscoveryException keeps its own type; any other error is shown as the given type. */
    public static void handle(Throwable error, MessageType type) {
        handle(error instanceof DiscoveryException ? (DiscoveryException) error : new DiscoveryException(type, error));
    }
}
