package com.norbenia.projectframe.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's open activities, oldest first. Filled by {@link #add}/{@link #remove}, or by
 * itself once registered as the application's lifecycle callbacks ({@link #register}, done by
 * {@link AndroidUtils#init}). Adding twice keeps one entry. Activities finished through this
 * class leave the stack at once.
 */
public class ActivityStack implements Application.ActivityLifecycleCallbacks {

    private static final ActivityStack INSTANCE = new ActivityStack();

    private final List<Activity> activities = new ArrayList<>();
    private Application registeredOn;

    private ActivityStack() {
    }

    public static ActivityStack getInstance() {
        return INSTANCE;
    }

    /** Tracks the application's activities from now on (once per application). */
    public synchronized void register(Application application) {
        if (application != null && registeredOn != application) {
            if (registeredOn != null) {
                registeredOn.unregisterActivityLifecycleCallbacks(this);
            }
            application.registerActivityLifecycleCallbacks(this);
            registeredOn = application;
        }
    }

    public synchronized void add(Activity activity) {
        if (activity != null && !activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public synchronized void addActivity(Activity activity) {
        add(activity);
    }

    public synchronized void remove(Activity activity) {
        activities.remove(activity);
    }

    public synchronized void removeActivity(Activity activity) {
        remove(activity);
    }

    public synchronized int size() {
        return activities.size();
    }

    public synchronized boolean contains(Class<?> cls) {
        for (Activity activity : activities) {
            if (activity.getClass() == cls) return true;
        }
        return false;
    }

    /** The newest activity of class cls on the stack, or null. */
    @SuppressWarnings("unchecked")
    public synchronized <T extends Activity> T getActivity(Class<T> cls) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i).getClass() == cls) return (T) activities.get(i);
        }
        return null;
    }

    /** The newest activity that is not finishing, or null. */
    public synchronized Activity currentActivity() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (!activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }

    public Activity getTopActivity() {
        return currentActivity();
    }

    /** Finishes the given activity and drops it from the stack. */
    public synchronized void finishActivity(Activity activity) {
        if (activity != null) {
            activities.remove(activity);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /** Finishes every open activity of the class. */
    public synchronized void finishActivity(Class<?> cls) {
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass() == cls) {
                finishActivity(activity);
            }
        }
    }

    /** Finishes every activity and empties the stack. */
    public synchronized void finishAll() {
        for (Activity activity : new ArrayList<>(activities)) {
            finishActivity(activity);
        }
        activities.clear();
    }

    public void clearAll() {
        finishAll();
    }

    /** Finishes every activity whose class is not one of classes. */
    public synchronized void finishAllExcept(Class<?>... classes) {
        List<Class<?>> kept = Arrays.asList(classes);
        for (Activity activity : new ArrayList<>(activities)) {
            if (!kept.contains(activity.getClass())) {
                finishActivity(activity);
            }
        }
    }

    public void finishOthers(Class<?>... classes) {
        finishAllExcept(classes);
    }

    /** Goes back to the screens of classes: every other activity is finished. */
    public void popTo(Class<?>... classes) {
        finishAllExcept(classes);
    }

    /**
     * Finishes the activities above the newest one of class cls, so that one shows again.
     * Nothing happens when no activity of cls is open.
     */
    public synchronized void finishUntil(Class<?> cls) {
        int index = -1;
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i).getClass() == cls) {
                index = i;
                break;
            }
        }
        if (index < 0) {
            return;
        }
        for (int i = activities.size() - 1; i > index; i--) {
            finishActivity(activities.get(i));
        }
    }

    public void backToActivity(Class<?> cls) {
        finishUntil(cls);
    }

    public void returnToActivity(Class<?> cls) {
        finishUntil(cls);
    }

    public void popToActivity(Class<?> cls) {
        finishUntil(cls);
    }

    // region Application.ActivityLifecycleCallbacks
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        remove(activity);
    }
    // endregion
}
