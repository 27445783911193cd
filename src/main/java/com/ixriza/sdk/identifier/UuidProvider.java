/*
 * Keeps one lazily made instance per process, holding the install UUID in memory and in a private
 * prefs store. The first getUuid fills an empty value from an SD card backup, or else from a new
 * random UUID.
 */
package com.ixriza.sdk.identifier;

import android.content.Context;
import android.text.TextUtils;

import com.ixriza.sdk.component.util.SdCardUtil;

import java.util.UUID;

/**
 * A UUID kept per install: taken from the SD backup file when there is one, else from the prefs,
 * else made anew, and then kept in the prefs.
 */
public class UuidProvider {

    private static final String PREFS_NAME = "OMTUUID";
    private static final String UUID_KEY = "UUID";
    private static final String SD_FILE_NAME = "ef7c876f00f3acddd00fa671f52d0b1f";

    private static volatile UuidProvider instance;

    private final Context context;
    private final PrefStore preferences;
    private String uuid;

    private UuidProvider(Context context) {
        // Keeps the application context, so the long-lived instance never holds an activity.
        this.context = context.getApplicationContext();
        this.preferences = new PrefStore(this.context, PREFS_NAME);
        // The prefs value is read here, so a stored UUID wins and the SD file is read only when
        // prefs hold none.
        this.uuid = preferences.getStringOrEmpty(UUID_KEY);
    }

    public static UuidProvider getInstance(Context context) {
        // Double-checked locking on a volatile field builds exactly one instance, using the
        // context of the first caller.
        if (instance == null) {
            synchronized (UuidProvider.class) {
                if (instance == null) {
                    instance = new UuidProvider(context);
                }
            }
        }
        return instance;
    }

    /** The install UUID, made and kept on first use; never null. */
    public synchronized String getUuid() {
        if (TextUtils.isEmpty(uuid)) {
            String fromSd = null;
            try {
                // Any failure reading the SD file is printed and treated as having no backup.
                fromSd = SdCardUtil.readFromSdWithCheck("", SD_FILE_NAME, new SdCardUtil.DefaultEncryptor());
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // For example, empty prefs and no SD file give a new random UUID. It is written to
            // prefs only, not back to the SD file.
            uuid = TextUtils.isEmpty(fromSd) ? UUID.randomUUID().toString() : fromSd;
            preferences.putString(UUID_KEY, uuid);
        }
        return uuid;
    }

    /** The UUID made so far, or "" when none has been made yet. */
    public synchronized String getCachedUuid() {
        // Never creates a UUID. It returns the value loaded from prefs or the one getUuid made,
        // else "".
        return uuid == null ? "" : uuid;
    }
}
