/*
 * Parses the config once per process into a static field, then hands out that object and copies of
 * its module list.
 */
package com.ixriza.sdk.config;

import android.app.Activity;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the SDK config once through {@link SdkConfigReader}. A config that cannot be read or
 * parsed leaves no config, which OneMTSDK.init rejects.
 */
public class SDKConfigManager {

    private static SDKConfig sdkConfig;

    /**
     * synchronized plus the null check make later calls no-ops; a failed parse leaves sdkConfig
     * null, so the next call tries again.
     */
    public static synchronized void init(Activity activity) {
        if (sdkConfig != null) {
            return;
        }
        try {
            // Gson returns null for empty input, which also leaves the field unset.
            sdkConfig = new Gson().fromJson(SdkConfigReader.readEncryptedConfig(activity), SDKConfig.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static SDKConfig getSDKConfig() {
        return sdkConfig;
    }

    /** The route paths of the modules, in start order. */
    public static List<String> getCurrentModulesInitRouterPathList() {
        // A fresh list on each call, empty when there is no config or no module list.
        List<String> paths = new ArrayList<>();
        if (sdkConfig != null && sdkConfig.modules != null) {
            paths.addAll(sdkConfig.modules);
        }
        return paths;
    }
}
