package com.veltavo.discoverygo.core.services.api;

import com.veltavo.logging.core.Logger;

/**
 * Makes a logger named after a class.
 */
public class LoggerFactory {
    public Logger getLogger(Class<?> type) {
        return new Logger(tagFor(type));
    }

    /** The log tag of a class's logger. */
    public static String tagFor(Class<?> type) {
        return type.getSimpleName();
    }
}
