/*
 * Each overload leads to show(Context, String), except that show(int) stops early when there is no
 * application instance. show(Context, String) picks an application context, then runs makeAndShow
 * at once on the main thread or posts it there through one shared Handler. makeAndShow cancels the
 * toast kept in the static field before making the next one, so that field and cancel() carry the
 * replace-on-show rule.
 */
package com.norbenia.projectframe.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.norbenia.projectframe.base.ProjectContext;

/**
 * Short toasts. Without a context the application ({@link ProjectContext#instance}) is used;
 * a call off the main thread is posted to it. Empty text shows nothing. A new toast replaces
 * the one still showing.
 */
public class ToastUtils {

    /**
     * The toast last made by makeAndShow; cancel() hides it and sets the field back to null.
     */
    private static Toast toast;
    private static Handler mainHandler;

    public static void show(String message) {
        show(null, message);
    }

    /**
     * With no application instance the resource cannot be read, so nothing is shown and, unlike
     * show(Context, String), nothing is logged.
     */
    public static void show(int stringRes) {
        Context context = ProjectContext.instance;
        if (context != null) {
            show(context, context.getString(stringRes));
        }
    }

    public static void show(Context context, String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        // A passed activity is swapped for its application context, so the posted task and the
        // toast hold the application rather than the screen.
        final Context appContext = context != null ? context.getApplicationContext() : ProjectContext.instance;
        if (appContext == null) {
            LogUtils.w("ToastUtils", "no context for toast: " + message);
            return;
        }
        // A thread with no looper gets null from myLooper(), which never equals the main looper,
        // so it also takes the posting branch.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            makeAndShow(appContext, message);
        } else {
            synchronized (ToastUtils.class) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
            mainHandler.post(() -> makeAndShow(appContext, message));
        }
    }

    public static void showToast(String message) {
        show(message);
    }

    public static void showToast(int stringRes) {
        show(stringRes);
    }

    public static void showToast(Context context, String message) {
        show(context, message);
    }

    public static void showText(String message) {
        show(message);
    }

    public static void showTextRes(int stringRes) {
        show(stringRes);
    }

    public static void showMessage(String message) {
        show(message);
    }

    public static void showMessageRes(int stringRes) {
        show(stringRes);
    }

    /** Hides the toast still showing, if any. */
    public static void cancel() {
        Toast current = toast;
        if (current != null) {
            current.cancel();
            toast = null;
        }
    }

    private static void makeAndShow(Context context, String message) {
        cancel();
        toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.show();
    }
}
