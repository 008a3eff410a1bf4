package com.norbenia.projectframe.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.norbenia.projectframe.base.ProjectContext;

import java.util.Map;

/**
 * The app's key-value store (one SharedPreferences file, {@link #PREFS_NAME}): login state,
 * cached device values, first-launch flags. One instance for the process, also held in
 * {@link ProjectContext#frameManager}; {@link #release()} drops it.
 * Missing keys read as "", false and -1.
 */
public class DeviceNotifier {

    public static final String PREFS_NAME = "project_frame";
    /** Key of the count of failed gesture-password tries. */
    public static final String KEY_FAILED_TIMES = "gesture_failed_times";

    private static DeviceNotifier instance;

    private final SharedPreferences preferences;

    private DeviceNotifier(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized DeviceNotifier getInstance(Context context) {
        if (instance == null) {
            Context app = context != null ? context.getApplicationContext() : null;
            if (app == null) app = context != null ? context : ProjectContext.instance;
            if (app == null) throw new IllegalStateException("DeviceNotifier needs a context");
            instance = new DeviceNotifier(app);
        }
        return instance;
    }

    private static DeviceNotifier get() {
        return getInstance(ProjectContext.instance);
    }

    // region static shortcuts on the shared instance
    public static void saveString(String key, String value) {
        get().putString(key, value);
    }

    public static void saveBoolean(String key, boolean value) {
        get().putBoolean(key, value);
    }

    /** Stores the count of failed gesture-password tries under {@link #KEY_FAILED_TIMES}. */
    public static void saveFailedTimes(int times) {
        get().putInt(KEY_FAILED_TIMES, times);
    }
    // endregion

    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public String getValue(String key) {
        return getString(key);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void put(String key, String value) {
        putString(key, value);
    }

    /** Keeps each entry of a user-info map (the older Me tab's "data") as a text setting. */
    public void saveUserInfo(Map<?, ?> userInfo) {
        if (userInfo == null) return;
        for (Map.Entry<?, ?> e : userInfo.entrySet()) putString(String.valueOf(e.getKey()), e.getValue() == null ? "" : String.valueOf(e.getValue()));
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key) {
        return getInt(key, -1);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public long getLong(String key) {
        return preferences.getLong(key, -1L);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public boolean contains(String key) {
        return preferences.contains(key);
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    /** Removes every stored value. */
    public void clear() {
        preferences.edit().clear().apply();
    }

    /** Drops the shared instance (the stored values stay); the next getInstance makes a new one. */
    public void release() {
        synchronized (DeviceNotifier.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
