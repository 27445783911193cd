/*
 * Collects device and app facts once, in init, and hands out copies for building events; until
 * init runs the map is empty.
 */
package com.ixriza.ctk.model;

import android.content.Context;
import android.os.Build;

import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.component.util.DeviceUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Device and app facts carried in the "whom" part of every event.
 */
public class DeviceModel {

    private static final DeviceModel instance = new DeviceModel();

    /**
     * Guarded by the instance lock, which both methods hold.
     */
    private final Map<String, Object> deviceInfo = new HashMap<>();

    public static DeviceModel getInstance() {
        return instance;
    }

    private DeviceModel() {
    }

    /**
     * Reads the facts once; a fact that cannot be read is left out.
     */
    public synchronized void init(Context context) {
        // Cleared first so that a second init replaces the facts instead of mixing old and new
        // ones.
        deviceInfo.clear();
        deviceInfo.put("os", DeviceUtil.getOS());
        deviceInfo.put("os_version", DeviceUtil.getOSVersion());
        deviceInfo.put("model", DeviceUtil.getDeviceModel());
        deviceInfo.put("brand", Build.BRAND);
        deviceInfo.put("lang", DeviceUtil.getDeviceLanguage());
        // Both context facts share one try: a throw from the app version also leaves out the
        // resolution, while a throw from the screen size keeps the app version.
        try {
            deviceInfo.put("app_version", AppUtil.getAppVersion(context));
            deviceInfo.put("resolution", DeviceUtil.getScreenWidth(context) + "x" + DeviceUtil.getScreenHeight(context));
        } catch (Exception e) {
            // left out
        }
    }

    /**
     * A new map each call, so callers may add their own entries to it.
     */
    public synchronized Map<String, Object> getDeviceModelMap() {
        return new HashMap<>(deviceInfo);
    }
}
