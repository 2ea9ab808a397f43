/*
 * Reads and writes single values in the private SharedPreferences file "AppPreference", and each
 * getter returns the given default when the key is absent. Every writer opens its own editor and
 * ends with apply, so the in-memory value changes at once while the disk write goes on in the
 * background. Two puts are therefore two separate commits, not one change.
 */
package com.mitato.Digipare.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own preferences file ("AppPreference"), apart from the session preferences of the
 * Application. Each call of getAppPreferences wraps the same file.
 */
public class AppPreference {
    private static final String PREFERENCES_NAME = "AppPreference";
    private final SharedPreferences preferences;

    private AppPreference(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static AppPreference getAppPreferences(Context context) {
        return new AppPreference(context);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    /**
     * Removes every key of this file only, so later reads here return their defaults while other
     * preference files keep their values.
     */
    public void clearPreferences() {
        preferences.edit().clear().apply();
    }
}
