/*
 * Wraps one private SharedPreferences file chosen by name. Each instance keeps its handle, and
 * instances with the same name in one process share the same file and cached data.
 */
package com.ixriza.sdk.component.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One private SharedPreferences file. Writes use apply(): the new value is readable at once and
 * reaches disk in the background.
 */
public class SharedPrefUtil {
    private final SharedPreferences prefs;

    public SharedPrefUtil(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * "" when the key is missing.
     */
    public String getString(String key) {
        return getString(key, "");
    }

    /**
     * A key stored with another type makes getString throw ClassCastException instead of returning
     * defaultValue.
     */
    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        // Each put opens its own editor for one key; a null value removes the key.
        prefs.edit().putString(key, value).apply();
    }

    /**
     * false when the key is missing.
     */
    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
