package com.welnetra.common.api;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tracks whether the app is in the foreground: BaseContext registers one instance for all
 * activities, and every started activity counts until it stops.
 */
public class AppStateUtils implements Application.ActivityLifecycleCallbacks {

    private static int startedActivities = 0;

    /**
     * True while no activity of the app is started (the app is in the background or not shown
     * yet).
     */
    public static boolean isBackground() {
        return startedActivities <= 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (startedActivities > 0) {
            startedActivities--;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
