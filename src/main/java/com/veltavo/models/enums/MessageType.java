package com.veltavo.models.enums;

/**
 * Kinds of message the error screens show.
 */
public enum MessageType {
    UNKNOWN_APPLICATION_ERROR,
    NETWORK_CONNECTION_ERROR,
    NETWORKS_ERROR,
    UNAUTHORIZED_NETWORK_ERROR,
    GEOBLOCK_ERROR,
    MINIMUM_VERSION_ERROR,
    SIGN_IN_ERROR,
    VIDEO_PLAYER_ERROR,
    VIDEO_PLAYER_VIEW_ERROR
}
