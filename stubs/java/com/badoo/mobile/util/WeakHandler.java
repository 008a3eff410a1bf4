// Stand-in for WeakHandler (com.badoo.mobile.util): a main-thread Handler whose posted work can be
// dropped in one call.
package com.badoo.mobile.util;

import android.os.Handler;
import android.os.Looper;

/** Posts runnables on the main thread and removes pending ones by token (all of them for null). */
public class WeakHandler {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public boolean post(Runnable r) {
        return handler.post(r);
    }

    public boolean postDelayed(Runnable r, long delayMillis) {
        return handler.postDelayed(r, delayMillis);
    }

    public void removeCallbacksAndMessages(Object token) {
        handler.removeCallbacksAndMessages(token);
    }
}
