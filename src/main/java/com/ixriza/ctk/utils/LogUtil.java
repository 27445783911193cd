/*
 * Thin wrappers over android.util.Log for the reporters. Untagged calls use a fixed tag, the
 * WithTag calls take the caller's tag, and String.valueOf prints a null message as "null".
 */
package com.ixriza.ctk.utils;

import android.util.Log;

/**
 * Logcat lines of the CTK reporters.
 */
public class LogUtil {
    public static final String TAG_PREFIX = "CTK-";
    private static final String TAG = "CTK";

    public static void log(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void debug(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void logWithTag(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void errorWithTag(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static String getStackTrace(Throwable throwable) {
        // Log.getStackTraceString gives the full trace text, including causes, as one string.
        return Log.getStackTraceString(throwable);
    }

    private LogUtil() {
    }
}
