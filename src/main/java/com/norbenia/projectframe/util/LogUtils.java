package com.norbenia.projectframe.util;

import android.util.Log;

/**
 * Logging through {@link Log}. Methods without a tag use {@link #TAG}; {@link #enabled} turns
 * all of them off.
 */
public class LogUtils {

    public static final String TAG = "ProjectFrame";
    public static boolean enabled = true;

    // region debug
    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (enabled) Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String msg) {
        d(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void logDebug(String msg) {
        d(TAG, msg);
    }

    public static void log(String msg) {
        d(TAG, msg);
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    public static void logMessage(String msg) {
        d(TAG, msg);
    }

    public static void logTagged(String tag, String msg) {
        d(tag, msg);
    }

    public static void logWithTag(String tag, String msg) {
        d(tag, msg);
    }

    public static void print(String msg) {
        d(TAG, msg);
    }

    public static void print(long value) {
        d(TAG, String.valueOf(value));
    }

    public static void printWithTag(String tag, String msg) {
        d(tag, msg);
    }

    public static void trace(String tag, String msg) {
        d(tag, msg);
    }

    public static void event(String tag, String msg) {
        d(tag, msg);
    }
    // endregion

    // region verbose / info / warn / error
    public static void v(String tag, String msg) {
        if (enabled) Log.v(tag, String.valueOf(msg));
    }

    public static void verbose(String msg) {
        v(TAG, msg);
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (enabled) Log.i(tag, String.valueOf(msg));
    }

    public static void info(String msg) {
        i(TAG, msg);
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        i(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (enabled) Log.w(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (enabled) Log.e(tag, String.valueOf(msg));
    }

    public static void error(String msg) {
        e(TAG, msg);
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    public static void logError(String tag, String msg) {
        e(tag, msg);
    }

    /** Logs a failed result (an error code, message or Throwable) at error level. */
    public static void logFailure(Object failure) {
        if (!enabled) return;
        if (failure instanceof Throwable) {
            Log.e(TAG, "failure", (Throwable) failure);
        } else {
            Log.e(TAG, "failure: " + failure);
        }
    }
    // endregion
}
