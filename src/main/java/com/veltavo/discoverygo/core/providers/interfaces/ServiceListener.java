package com.veltavo.discoverygo.core.providers.interfaces;

/**
 * Told once the service provider it registers with has its services in place.
 */
public interface ServiceListener {
    void onServicesReady();
}
