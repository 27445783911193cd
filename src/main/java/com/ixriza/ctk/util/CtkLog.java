/*
 * Writes debug and error lines to logcat under one fixed tag; String.valueOf turns a null message
 * into the text "null" instead of failing.
 */
package com.ixriza.ctk.util;

import android.util.Log;

/**
 * Logcat lines of the CTK library's config, scheduler and report manager.
 */
public class CtkLog {
    private static final String TAG = "CTK";

    public static void debug(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    private CtkLog() {
    }
}
