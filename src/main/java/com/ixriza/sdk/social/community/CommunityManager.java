/*
 * Builds community H5 page URLs, opens them, and keeps a per-player cache of the community user
 * record that the server returns. Each URL starts from a base address that server config may
 * override, gets a trailing slash, and gets a version taken from server config or else "1.0.0".
 * Base, version, path and parameters then go to UrlBuilder, and every show method passes the
 * result to SocialUrlRouter. updateGamePlayer posts player data and stores the response JSON under
 * a key built from the game user id. getCommunityUserId later reads that JSON back for the current
 * player.
 */
package com.ixriza.sdk.social.community;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixriza.sdk.component.http.IAsyncObservableGenerator;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.StringUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;
import com.ixriza.sdk.core.http.SdkRequestBodyFactory;
import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.core.http.observer.SdkHttpResultObserver;
import com.ixriza.sdk.core.serverconfig.ServerConfig;
import com.ixriza.sdk.core.serverconfig.ServerConfigManager;
import com.ixriza.sdk.core.util.GsonUtil;
import com.ixriza.sdk.core.util.SPCacheUtil;
import com.ixriza.sdk.social.helper.SocialUrlRouter;
import com.ixriza.sdk.social.helper.UrlBuilder;
import com.ixriza.sdk.social.http.SocialApiServiceManager;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

public class CommunityManager {

    private static final String TAG = "CommunityManager";

    /**
     * Shared-preferences store named "AppUserCache", holding raw response JSON under keys made by
     * getKey.
     */
    private SPCacheUtil mCommunityUserSPCacheUtil;

    private CommunityManager() {
        // Reads the application context when the single instance is built, so IxriZaCore must
        // already hold a context at the first getInstance call.
        mCommunityUserSPCacheUtil = new SPCacheUtil(IxriZaCore.getApplicationContext(), "AppUserCache");
    }

    /**
     * The instance is created when this holder class is first initialized, which the JVM does
     * once, so no locking is needed here.
     */
    public static class InstanceHolder {
        private static final CommunityManager INSTANCE = new CommunityManager();

        private InstanceHolder() {
        }

        public static CommunityManager getInstance() {
            return INSTANCE;
        }
    }

    public static CommunityManager getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * For example, "123" gives "AppUser_123", and a null id gives "AppUser_null" through string
     * concatenation.
     */
    private String getKey(String gameUserId) {
        return "AppUser_" + gameUserId;
    }


    /**
     * Returns the stored JSON text unparsed; callers such as getCommunityUserId do the parsing.
     */
    public String getCache(String gameUserId) {
        String key = getKey(gameUserId);
        return mCommunityUserSPCacheUtil.getString(key);
    }

    /**
     * Starts from the built-in COMMUNITY_H5 base and uses the server config URL instead when
     * config exists and that URL is non-empty.
     */
    public String getCommunityH5BaseUrl() {
        String communityH5Url = SdkHttpUrlManager.getBaseUrl(SdkHttpUrlManager.COMMUNITY_H5);
        ServerConfig serverConfig = ServerConfigManager.getInstance().getServerConfig();
        if (serverConfig != null && !StringUtil.isEmpty(serverConfig.getCommunityH5Url())) {
            communityH5Url = serverConfig.getCommunityH5Url();
        }
        // A base with or without a trailing slash ends up the same, so "a/h5" becomes "a/h5/"
        // before UrlBuilder joins the version and path.
        if (!communityH5Url.endsWith("/")) {
            communityH5Url += "/";
        }
        return communityH5Url;
    }

    /**
     * Produces the same URL that showCommunityH5Page(activity) opens, without opening anything.
     */
    public String getCommunityH5PreloadUrl() {
        return getCommunityH5Url("social", "");
    }

    public String getCommunityH5Url(String path, String jsonParams) {
        Map<String, Object> paramsMap = GsonUtil.parseToMap(jsonParams);
        return getCommunityH5Url(path, paramsMap);
    }

    /**
     * Returns 0 when there is no current player id, no cached JSON for that player, or JSON that
     * fails to parse (the error is logged). Otherwise it returns the appUserId from the cached
     * record.
     */
    public long getCommunityUserId() {
        String gameUserId = IxriZaCore.getGamePlayerId();
        if (StringUtil.isEmpty(gameUserId)) {
            return 0;
        }
        String cacheJson = getCache(gameUserId);
        if (StringUtil.isEmpty(cacheJson)) {
            return 0;
        }
        CommunityUserInfo communityUserInfo = null;
        try {
            communityUserInfo = new Gson().fromJson(cacheJson, new TypeToken<CommunityUserInfo>() {
            }.getType());
        } catch (Exception e) {
            IxriZaLogger.logError(e);
        }
        return communityUserInfo == null ? 0 : communityUserInfo.getAppUserId();
    }


    /**
     * An empty id writes nothing, so no bare "AppUser_" key is created; any earlier value for the
     * same id is overwritten.
     */
    public void saveOrUpdate(String gameUserId, String json) {
        if (StringUtil.isEmpty(gameUserId)) {
            return;
        }
        String key = getKey(gameUserId);
        mCommunityUserSPCacheUtil.putString(key, json);
    }

    public void showCommunityH5BoardPost(Activity activity, String boardName, long boardId, String source) {
        Map<String, Object> params = new HashMap<>();
        params.put("boardTitle", boardName);
        params.put("boardId", boardId);
        params.put("source", source);
        showCommunityH5Page(activity, "boardPost", params);
    }

    public void showCommunityH5Page(Activity activity) {
        showCommunityH5Page(activity, "social");
    }

    public void showCommunityH5PostDetails(Activity activity, long postId, boolean showKey, String source) {
        Map<String, Object> params = new HashMap<>();
        params.put("postId", postId);
        params.put("showKeyBoard", showKey);
        params.put("source", source);
        showCommunityH5Page(activity, "postDetails", params);
    }

    /**
     * Runs asynchronously. On success, the response body is cached under the gameUserId argument,
     * not under the current player id that getCommunityUserId reads.
     */
    public void updateGamePlayer(String role, String gameUserId, String serverId, String avatar) {
        IxriZaHttp.execute(new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                // The body is built inside the generator, so the four values are captured when the
                // request is made, not when updateGamePlayer returns.
                Map<String, Object> body = new HashMap<>();
                body.put("role", role);
                body.put("gameUserId", gameUserId);
                body.put("serverId", serverId);
                body.put("avatar", avatar);
                return SocialApiServiceManager.getCommunityApiService().updateGameUser(SdkRequestBodyFactory.createRequestBody(body));
            }
        }, new SdkHttpResultObserver(false) {
            @Override
            public void onSuccess(String result) {
                saveOrUpdate(gameUserId, result);
            }
        });
    }

    public void showCommunityH5Page(Activity activity, String path) {
        showCommunityH5Page(activity, path, "");
    }

    /**
     * The version defaults to "1.0.0" unless server config supplies a non-empty community H5
     * version.
     */
    public String getCommunityH5Url(String path, Map<String, Object> paramsMap) {
        ServerConfig serverConfig = ServerConfigManager.getInstance().getServerConfig();
        String version = "1.0.0";
        if (serverConfig != null && !StringUtil.isEmpty(serverConfig.getCommunityH5Version())) {
            version = serverConfig.getCommunityH5Version();
        }
        return UrlBuilder.buildUrl(getCommunityH5BaseUrl(), version, path, paramsMap);
    }

    /**
     * JSON parameter text is turned into a map by GsonUtil and then follows the map-based path.
     */
    public void showCommunityH5Page(Activity activity, String path, String jsonParams) {
        Map<String, Object> paramsMap = GsonUtil.parseToMap(jsonParams);
        showCommunityH5Page(activity, path, paramsMap);
    }

    /**
     * All community show overloads end here, so every opened page uses the URL built by
     * getCommunityH5Url.
     */
    public void showCommunityH5Page(Activity activity, String path, Map<String, Object> paramsMap) {
        SocialUrlRouter.openWebPage(activity, getCommunityH5Url(path, paramsMap));
    }
}
