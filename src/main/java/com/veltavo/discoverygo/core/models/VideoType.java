package com.veltavo.discoverygo.core.models;

/**
 * Full episodes (long form) and clips (short form).
 */
public enum VideoType {
    LONGFORM, SHORTFORM
}
