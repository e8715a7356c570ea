package com.veltavo.models.enums;

/**
 * Whole-number settings. Each is read from the settings file under its name in lower case.
 */
public enum IntConfigurationKey {
    REPLAY_TIME_IN_MS,
    SKIP_TIME_IN_MS
}
