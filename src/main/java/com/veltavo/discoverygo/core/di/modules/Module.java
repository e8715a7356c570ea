package com.veltavo.discoverygo.core.di.modules;

import com.veltavo.discoverygo.core.ServiceRegistry;

/**
 * Configures registered services when added to the registry.
 */
public interface Module {
    void configure(ServiceRegistry registry);
}
