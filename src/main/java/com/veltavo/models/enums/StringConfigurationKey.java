package com.veltavo.models.enums;

/**
 * String settings. Each is read from the settings file under its name in lower case.
 */
public enum StringConfigurationKey {
    API_IMAGE_ORIGINAL_ASPECT_RATIO,
    AMAZON_ASIN,
    DEFAULT_ERROR_MESSAGE,
    DEFAULT_MINIMUM_VERSION_ERROR,
    DEFAULT_UNAUTHORIZED_CONTENT,
    ERROR_UNKNOWN_UNAUTHORIZED_CONTENT,
    LIVE_TIME_ZONE_ID
}
