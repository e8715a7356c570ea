/*
 * Thin wrapper over android.util.Log that tags each line with the logger's name. Tracing is a
 * static switch shared by all loggers, so setTrace turns debug output on or off everywhere, while
 * the other levels always log.
 */
package com.veltavo.logging.core;

import android.util.Log;

/**
 * Named logger over Android's log. Debug lines are written only while tracing is on.
 */
public class Logger {
    private static boolean sTrace;
    private final String _name;

    public Logger(String name) {
        _name = name;
    }

    public static void setTrace(boolean trace) {
        sTrace = trace;
    }

    public void debug(String message) {
        if (sTrace) {
            Log.d(_name, message);
        }
    }

    public void info(String message) {
        Log.i(_name, message);
    }

    public void info(String message, Throwable error) {
        Log.i(_name, message, error);
    }

    public void warn(String message, Throwable error) {
        Log.w(_name, message, error);
    }

    public void error(String message) {
        Log.e(_name, message);
    }

    public void error(String message, Throwable error) {
        Log.e(_name, message, error);
    }

    /**
     * Logs through Log.wtf, which marks a condition that should never happen; depending on system
     * settings this may end the process.
     */
    public void critical(String message) {
        Log.wtf(_name, message);
    }
}
