package com.veltavo.discoverygo.core.models.events;

/**
 * An event for the video screen from outside it, such as a remote control.
 */
public class PlayerEvent {
}
