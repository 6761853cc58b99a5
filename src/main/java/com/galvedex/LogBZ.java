package com.galvedex;

import android.util.Log;

/**
 * Internal class. Writes the app's log lines to logcat under one tag. The methods are static;
 * getInstance() gives the same calls through an instance.
 */
public class LogBZ {

    private static final String TAG = "LogBZ";

    private static LogBZ instance;

    public static LogBZ getInstance() {
        if (instance == null)
            instance = new LogBZ();
        return instance;
    }

    public static void d(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void i(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void printStackTrace(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }
}
