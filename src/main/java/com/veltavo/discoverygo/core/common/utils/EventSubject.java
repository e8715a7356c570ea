package com.veltavo.discoverygo.core.common.utils;

import com.veltavo.discoverygo.core.models.events.PlayerEvent;

import io.reactivex.subjects.PublishSubject;

/**
 * The stream of player events from outside the video screen; made by the first video screen.
 */
public final class EventSubject {
    public static PublishSubject<PlayerEvent> _instance;

    private EventSubject() {}
}
