/*
 * Thin wrappers over android.util.Log; String.valueOf turns a null message into the text "null".
 */
package com.ixriza.sdk.component.util;

import android.util.Log;

/**
 * Logcat helpers of the SDK, under one tag.
 */
public class LogUtil {
    private static final String TAG = "IxriZaSDK";

    public static void d(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
