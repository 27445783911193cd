/*
 * Plain data holder with public fields only, filled by Gson from the config JSON in
 * SDKConfigManager.
 */
package com.ixriza.sdk.config;

import java.util.List;

/**
 * The decrypted SDK config (asset IxriZaSdkConfig.txt): app identity, host table and the route
 * paths of the modules in start order.
 */
public class SDKConfig {

    public AppInfo appInfo;

    public List<UrlHostConfig> urlHosts;

    /**
     * Order matters: getCurrentModulesInitRouterPathList returns it unchanged as the start order.
     */
    public List<String> modules;

    public static class AppInfo {
        public String appId;
        public String appKey;
        public String language;
        public String channel;
    }

    /**
     * One named host with its normal, retry, debug and beta base URLs.
     */
    public static class UrlHostConfig {
        public String name;
        public String url;
        public String retryUrl;
        public String debugUrl;
        public String betaUrl;
    }
}
