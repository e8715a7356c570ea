package com.veltavo.common.utils;

/**
 * The count of the app's started activities; the navigator keeps it as they start and stop.
 */
public final class ForegroundTracker {
    public static int foregroundActivityCount;

    private ForegroundTracker() {}
}
