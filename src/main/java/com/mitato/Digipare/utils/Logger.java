package com.mitato.Digipare.utils;

import android.util.Log;

/**
 * Debug log of the app, written only in DEBUG builds.
 */
public class Logger {

    private static final String TAG = "Digipare";

    public static void log(String message, int priority) {
        if (Config.DEBUG) {
            Log.println(priority, TAG, String.valueOf(message));
        }
    }

    public static void debug(String message) {
        log(message, Log.DEBUG);
    }

    public static void verbose(String message) {
        log(message, Log.VERBOSE);
    }
}
