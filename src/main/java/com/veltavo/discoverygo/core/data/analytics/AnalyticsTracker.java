/*
 * Wraps an event name in an Event and hands it to the located analytics service, which logs it by
 * that name.
 */
package com.veltavo.discoverygo.core.data.analytics;

import android.content.Context;

import com.veltavo.discoverygo.core.ServiceLocator;

/**
 * Tracks events by name through the app's analytics.
 */
public final class AnalyticsTracker {
    private AnalyticsTracker() {}

    public static void track(Event event) {
        // Goes through the String overload of track, so only the name is logged.
        ServiceLocator.getAnalytics().track(event._name);
    }

    public static final class Event {
        final String _name;

        private Event(String name) {
            _name = name;
        }

        public static Event create(Context context, String name) {
            return new Event(name);
        }
    }
}
