package com.veltavo.discoverygo.core.services.api;

import com.veltavo.logging.core.Logger;

/**
 * Makes a logger named after a class.
 */
public class LoggerFactory {
    public Logger getLogger(Class<?> type) {
        return new Logger(type.getSimpleName());
    }
}
