package com.veltavo.discoverygo.core.data.analytics;

import com.veltavo.discoverygo.core.data.screens.ScreenEvent;
import com.veltavo.logging.core.Logger;

/**
 * The app's analytics: each event and screen view is written to the analytics log.
 */
public class AnalyticsService {
    private final Logger _log;

    public AnalyticsService(Logger log) {
        _log = log;
    }

    public void track(AnalyticsEvent event) {
        _log.info("event " + event);
    }

    public void track(ScreenEvent screen) {
        _log.info("screen " + screen.getScreenName());
    }

    /** An event posted on the event bus. */
    public void post(Object event) {
        _log.info("posted " + event);
    }

    /** Events tracked by name, such as those named by string resources. */
    public void track(String event) {
        _log.info("event " + event);
    }
}
