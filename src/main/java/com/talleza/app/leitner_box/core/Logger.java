/*
 * Writes the app's messages to the Android log under the one tag LeitnerBox, at info, debug or
 * verbose level.
 */
package com.talleza.app.leitner_box.core;

import android.util.Log;

/**
 * The app's log, under one tag.
 */
public class Logger {
    private static final String TAG = "LeitnerBox";

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void log(String message) {
        Log.v(TAG, message);
    }
}
