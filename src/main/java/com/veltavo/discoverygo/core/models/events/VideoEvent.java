package com.veltavo.discoverygo.core.models.events;

/**
 * Names of the events the analytics track.
 */
public enum VideoEvent {
    APP_INSTALLED
}
