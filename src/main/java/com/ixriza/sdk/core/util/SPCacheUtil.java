/*
 * Wraps one private SharedPreferences file per name. Reads give "" for a missing key, and writes
 * are saved to disk in the background through apply.
 */
package com.ixriza.sdk.core.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named SharedPreferences store of strings.
 */
public class SPCacheUtil {

    private final SharedPreferences preferences;

    public SPCacheUtil(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        // apply updates the in-memory copy at once, so a getString right after it already sees the
        // new value.
        preferences.edit().putString(key, value).apply();
    }
}
