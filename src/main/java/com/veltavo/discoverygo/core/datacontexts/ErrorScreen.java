package com.veltavo.discoverygo.core.datacontexts;

import com.veltavo.discoverygo.core.DiscoveryException;
import com.veltavo.discoverygo.core.common.util.ErrorHandler;

/**
 * The error screen for an error nothing else describes.
 */
public abstract class ErrorScreen extends DataContext {
    public void show() {
        ErrorHandler.handle(new DiscoveryException());
    }
}
