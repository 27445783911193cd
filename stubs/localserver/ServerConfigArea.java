// Stand-in backend area: the SDK's server config (switches and page URLs), stored per app id.
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public class ServerConfigArea {

    /** Path of ServerConfigApiService.getServerConfig. */
    public static final String PATH = "/v1/sdk/serverConfig";

    private final LocalServer server;
    private final Map<String, JsonObject> configs = new HashMap<>();

    ServerConfigArea(LocalServer server) {
        this.server = server;
        server.route(PATH, request -> {
            JsonObject params = request.reqdata();
            String appId = params.has("appId") ? params.get("appId").getAsString() : request.field("appid");
            long clientTime = params.has("updateTime") ? params.get("updateTime").getAsLong() : 0L;
            JsonObject config = get(appId);
            if (config == null) {
                return LocalServer.fail("APP_NOT_FOUND", "unknown app " + appId);
            }
            // Only a config newer than the client's copy is sent; otherwise "{}" means no change.
            return LocalServer.ok(config.get("updateTime").getAsLong() > clientTime ? config : new JsonObject());
        });
    }

    /** Stores the config for an app id; its updateTime tells clients whether it is newer. */
    public synchronized void put(String appId, JsonObject config) {
        configs.put(appId, config);
    }

    /** The stored config of an app id, or the default config that points at this server. */
    public synchronized JsonObject get(String appId) {
        if (appId == null || appId.isEmpty()) {
            return null;
        }
        JsonObject config = configs.get(appId);
        if (config == null) {
            config = defaultConfig();
            configs.put(appId, config);
        }
        return config;
    }

    private JsonObject defaultConfig() {
        JsonObject config = new JsonObject();
        // Newer than any config an earlier server run has handed out.
        config.addProperty("updateTime", System.currentTimeMillis());
        config.addProperty("shareUrl", server.baseUrl() + "share/");
        config.addProperty("safePass", false);
        // Support, community and game-support pages (SocialArea), their versions and link patterns.
        config.addProperty("communityH5Url", server.baseUrl() + "community/");
        config.addProperty("communityH5Version", "1.0.0");
        config.addProperty("supportH5Url", server.baseUrl() + "support/");
        config.addProperty("supportH5Version", "1.0.0");
        config.addProperty("gameSupportDomain", server.baseUrl() + "eventnotice/");
        config.addProperty("eventH5Version", "1.0.0");
        config.addProperty("lotteryUrl", server.baseUrl() + "lottery/");
        config.addProperty("formUrl", server.baseUrl() + "form/");
        config.addProperty("postUrlReg", "/community/post/([0-9]+)");
        config.addProperty("boardUrlReg", "/community/board/([0-9]+)");
        config.addProperty("isPreloadH5", true);
        config.addProperty("msgCountPollInterval", 300);
        JsonArray aidServers = new JsonArray();
        aidServers.add("all");
        config.add("aidServerList", aidServers);
        return config;
    }
}
