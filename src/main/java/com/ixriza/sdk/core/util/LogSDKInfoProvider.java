/*
 * Builds a fresh map from IxriZaCore's getters each time the logger asks. Values set later
 * therefore appear in later logs.
 */
package com.ixriza.sdk.core.util;

import com.ixriza.sdk.component.logger.SDKInfoProvider;
import com.ixriza.sdk.core.IxriZaCore;

import java.util.HashMap;
import java.util.Map;

/**
 * Gives the logger the app and player fields of the SDK core. Fields that are not known yet are
 * left out.
 */
public class LogSDKInfoProvider implements SDKInfoProvider {

    @Override
    public Map<String, String> getSDKInfo() {
        Map<String, String> info = new HashMap<>();
        // The puts run in order, so a getter that throws keeps the fields put before it and skips
        // the rest. For example, a failure at playerId keeps appId, channel, sdkVersion and
        // appVersion.
        try {
            info.put("appId", IxriZaCore.getGameAppId());
            info.put("channel", IxriZaCore.getGameChannel());
            info.put("sdkVersion", IxriZaCore.getSdkVersion());
            info.put("appVersion", IxriZaCore.getAppVersion());
            info.put("playerId", IxriZaCore.getGamePlayerId());
            info.put("serverId", IxriZaCore.getGameServerId());
        } catch (Throwable e) {
            // The core is not set up yet.
        }
        // Never null, but may be empty. A getter that returns null still adds its key, because
        // HashMap allows null values.
        return info;
    }
}
