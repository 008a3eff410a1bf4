package com.galsania.avlib.utils;

import android.util.Log;

/**
 * Log helper of the media library. Logging is on until {@link #setShowLog(boolean)} turns it off.
 */
public final class AvLog {

    private static final String TAG = "AvLib";
    private static volatile boolean showLog = true;

    private AvLog() {
    }

    public static void setShowLog(boolean show) {
        showLog = show;
    }

    public static boolean isShowLog() {
        return showLog;
    }

    public static void e(String msg) {
        if (showLog) {
            Log.e(TAG, String.valueOf(msg));
        }
    }

    public static void debug(String msg) {
        if (showLog) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void log(String tag, String msg) {
        if (showLog) {
            Log.i(TAG + "-" + tag, String.valueOf(msg));
        }
    }

    /**
     * Exceptions are always logged, whatever the log switch says.
     */
    public static void logException(Exception e) {
        Log.e(TAG, "exception", e);
    }
}
