/*
 * Forwards each level to android.util.Log with the caller's tag behind a fixed prefix. The
 * Throwable overloads pass the stack trace through as well.
 */
package com.amazon.alexa.vsk.clientlib;

/**
 * The library's log: every line goes to Android's log under the library's own tag prefix.
 */
final class Log {
    /**
     * A tag such as "AlexaApiEndpointProvider" is logged as "AlexaVSK.AlexaApiEndpointProvider",
     * so every library line can be filtered by this prefix.
     */
    private static final String TAG_PREFIX = "AlexaVSK.";

    private Log() {}

    static void d(String tag, String msg) {
        android.util.Log.d(TAG_PREFIX + tag, msg);
    }

    static void i(String tag, String msg) {
        android.util.Log.i(TAG_PREFIX + tag, msg);
    }

    static void i(String tag, String msg, Throwable tr) {
        android.util.Log.i(TAG_PREFIX + tag, msg, tr);
    }

    static void w(String tag, String msg) {
        android.util.Log.w(TAG_PREFIX + tag, msg);
    }

    static void e(String tag, String msg) {
        android.util.Log.e(TAG_PREFIX + tag, msg);
    }

    static void e(String tag, String msg, Throwable tr) {
        android.util.Log.e(TAG_PREFIX + tag, msg, tr);
    }
}
