/*
 * Opens a LocalServer, initialises the SDK with the activity, then points every SDK url host at
 * that server. init must come before pointHostsAt, which reads the host names from the SDK config.
 */
package testsupport;

import android.app.Activity;

import com.ixriza.sdk.config.SDKConfig;
import com.ixriza.sdk.config.SDKConfigManager;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;
import com.ixriza.sdk.entry.OneMTSDK;

import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer;

/** Starts the SDK from its config, then points every url host at a local server on a free port. */
public final class SdkOnOwnPort {

    private SdkOnOwnPort() {
    }

    public static LocalServer start(Activity activity) throws Exception {
        LocalServer server = new LocalServer(0);
        OneMTSDK.init(activity);
        pointHostsAt(server.baseUrl());
        return server;
    }

    public static void pointHostsAt(String baseUrl) {
        // Each new host keeps its configured name but uses the base url as both url and retryUrl,
        // so retries also reach the local server.
        List<SDKConfig.UrlHostConfig> hosts = new ArrayList<>();
        for (SDKConfig.UrlHostConfig configured : SDKConfigManager.getSDKConfig().urlHosts) {
            SDKConfig.UrlHostConfig host = new SDKConfig.UrlHostConfig();
            host.name = configured.name;
            host.url = baseUrl;
            host.retryUrl = baseUrl;
            hosts.add(host);
        }
        SdkHttpUrlManager.init(hosts);
    }
}
