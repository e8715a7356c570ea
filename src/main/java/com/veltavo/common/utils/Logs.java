package com.veltavo.common.utils;

import com.veltavo.discoverygo.core.services.api.LoggerFactory;

/**
 * Log tags, as the app's logger factory names its loggers.
 */
public final class Logs {
    private Logs() {}

    public static String tagFor(Class<?> type) {
        return LoggerFactory.tagFor(type);
    }
}
