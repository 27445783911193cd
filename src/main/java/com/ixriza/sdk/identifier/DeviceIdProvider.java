/*
 * Derives and stores two ids. The auth id is taken from the current sd id the first time it is
 * needed. The device id is the MD5 hex of the auth id. Both are loaded from preferences in the
 * constructor and written back once computed, so they survive restarts unchanged. The cached
 * getters only return the in-memory fields and never compute.
 */
package com.ixriza.sdk.identifier;

import android.content.Context;
import android.text.TextUtils;

/**
 * 设备ID与AuthId的获取与缓存
 */
public class DeviceIdProvider {

    private static volatile DeviceIdProvider instance;

    private Context context;

    private String authId;

    private String deviceId;

    private static final String PREFS_NAME = "OMTDEVICEID";

    private static final String AUTH_ID_KEY = "AUTHID";

    private static final String DEVICE_ID_KEY = "DEVICEID";

    private PrefStore preferences;


    public static DeviceIdProvider getInstance(Context context) {
        if (instance == null) {
            synchronized (DeviceIdProvider.class) {
                if (instance == null) {
                    instance = new DeviceIdProvider(context);
                }
            }
        }
        return instance;
    }


    private DeviceIdProvider(Context context) {
        this.context = context.getApplicationContext();
        preferences = new PrefStore(this.context, PREFS_NAME);
        authId = preferences.getStringOrEmpty(AUTH_ID_KEY);
        deviceId = preferences.getStringOrEmpty(DEVICE_ID_KEY);
    }

    /**
     * 获取authId，未缓存时取sdid
     */
    public String getAuthId() {
        // Tries memory, then preferences, then BaseIdentifier's id. An empty sd id leaves authId
        // empty and unsaved, so the next call tries again.
        if (TextUtils.isEmpty(authId)) {

            authId = preferences.getStringOrEmpty(AUTH_ID_KEY);

            if (TextUtils.isEmpty(authId)) {
                String sdid = BaseIdentifier.getInstance(context).getId();

                if (!TextUtils.isEmpty(sdid)) {
                    authId = sdid;
                    preferences.putString(AUTH_ID_KEY, authId);
                }
            }
        }


        return authId;
    }

    /**
     * 获取当前缓存的authId
     */
    public String getCachedAuthId() {

        // Returns whatever the constructor or an earlier getAuthId left in the field, without
        // calling BaseIdentifier.
        return authId;
    }

    /**
     * 获取设备id，为md5(AuthId)
     */
    public String getDeviceId() {
        if (TextUtils.isEmpty(deviceId)) {

            // getAuthId may itself fetch and store the auth id, so calling getDeviceId alone fills
            // both ids.
            deviceId = preferences.getStringOrEmpty(DEVICE_ID_KEY);

            if (TextUtils.isEmpty(deviceId) && !TextUtils.isEmpty(getAuthId())) {
                // The auth id is hashed and stored once it is known; until then the device id stays
                // empty. A later authId change does not alter the device id.
                deviceId = DeviceIdUtils.md5(getAuthId());
                preferences.putString(DEVICE_ID_KEY, deviceId);
            }
        }

        return deviceId;
    }

    /**
     * 获取当前缓存的设备id
     */
    public String getCachedDeviceId() {

        // Never hashes anything; it holds a value only if preferences had one or getDeviceId
        // produced one.
        return deviceId;
    }
}
