package com.veltavo.discoverygo.core;

import com.veltavo.discoverygo.core.di.modules.Module;
import com.veltavo.discoverygo.core.providers.ServiceProvider;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The services by type. A service provider registers its services; a module configures what is
 * already registered.
 */
public class ServiceRegistry {
    private final Map<Class<?>, Object> _services = new ConcurrentHashMap<>();

    public void addModule(ServiceProvider provider) {
        provider.registerServices(this);
    }

    public void addModule(Module module) {
        module.configure(this);
    }

    public <T> void register(Class<T> type, T service) {
        _services.put(type, service);
    }

    /**
     * @throws IllegalStateException when no service of that type is registered.
     */
    public <T> T get(Class<T> type) {
        Object service = _services.get(type);
        if (service == null) {
            throw new IllegalStateException("No service registered for " + type.getName());
        }
        return type.cast(service);
    }
}
