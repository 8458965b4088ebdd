package com.taltator.addapptr.module;

import android.util.Log;

/**
 * Stand-in for the ad mediation SDK: its log, under tag "AATKit".
 */
public class Logger {
    private static final String TAG = "AATKit";

    public static boolean isLoggable(int level) {
        return Log.isLoggable(TAG, level);
    }

    public static void w(Object caller, String message) {
        Log.w(TAG, caller.getClass().getSimpleName() + ": " + message);
    }

    public static void e(Object caller, String message) {
        Log.e(TAG, caller.getClass().getSimpleName() + ": " + message);
    }
}
