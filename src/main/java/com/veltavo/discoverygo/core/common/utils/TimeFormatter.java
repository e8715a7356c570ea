package com.veltavo.discoverygo.core.common.utils;

import java.util.Locale;

/**
 * Formats a time in ms as m:ss, or h:mm:ss when hours are shown. Negative times show as 0:00.
 */
public final class TimeFormatter {
    private TimeFormatter() {}

    public static String format(long timeInMs, boolean showHours) {
        long seconds = Math.max(0, timeInMs) / 1000;
        if (showHours) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
