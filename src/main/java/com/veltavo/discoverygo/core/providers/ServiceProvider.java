package com.veltavo.discoverygo.core.providers;

import com.veltavo.discoverygo.core.ServiceRegistry;

/**
 * Registers services when added to the registry.
 */
public interface ServiceProvider {
    void registerServices(ServiceRegistry registry);
}
