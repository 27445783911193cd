/*
 * Wraps one named SharedPreferences file, private to the app unless another mode is passed.
 * Missing keys read back as an empty string through getString. Writes use apply, so they are
 * visible in memory at once and reach disk later.
 */
package app.ixriza.preload;

import android.content.Context;
import android.content.SharedPreferences;

public class LocalStorage {
    private SharedPreferences prefs;

    public LocalStorage(Context context, String fileName) {
        this(context, fileName, Context.MODE_PRIVATE);
    }

    public LocalStorage(Context context, String fileName, int mode) {
        prefs = context.getSharedPreferences(fileName, mode);
    }

    public String getString(String key) {
        return getStringOrDefault(key, "");
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public String getStringOrDefault(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }
}
