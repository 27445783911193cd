/*
 * Holds the base URL for each service tag used by the SDK's HTTP layer, plus an optional second
 * host per tag that is used when retrying. When the class first loads, a static block picks one
 * built-in set of defaults from the HTTP environment reported by IxriZaCore. init can then replace
 * entries from a host configuration list. getBaseUrl and getRetryBaseUrl are the lookups that
 * SdkUrlInterceptor reads. Both maps are shared static state, so whatever init changes is what
 * every later lookup returns.
 */
package com.ixriza.sdk.core.http;

import android.text.TextUtils;

import com.ixriza.sdk.config.SDKConfig;
import com.ixriza.sdk.core.IxriZaCore;

import java.util.HashMap;
import java.util.List;

public class SdkHttpUrlManager {
    /**
     * Tag keys into both URL maps. init matches configured names against these values exactly,
     * case included, so an entry must be spelled IdCardAuth, with a capital I, to reach
     * ID_CARD_AUTH.
     */
    public static final String SDK_COMMON = "sdkCommon";
    public static final String USER_CENTER = "userCenter";
    public static final String AD_REPORT = "adReport";
    public static final String PUSH = "push";
    public static final String COMMUNITY_H5 = "communityH5";
    public static final String FAQ_H5 = "faqH5";
    public static final String GAME_SUPPORT = "gameSupport";
    public static final String COMMUNITY = "community";
    public static final String FAQ = "faq";
    public static final String AVATAR = "avatar";
    public static final String VOICE = "voice";
    public static final String PAY = "pay";
    public static final String KAFKA_REPORT = "kafkaReport";
    public static final String DATA_REPORT = "dataReport";
    public static final String CTK_REPORT = "ctkReport";
    public static final String ID_CARD_AUTH = "IdCardAuth";

    /**
     * Current base URL per tag. It holds every tag from class load onward, and init only
     * overwrites existing entries, never adds new ones.
     */
    private static HashMap<String, String> baseUrlMap;
    /**
     * Retry host per tag. It stays empty until init runs in an environment other than DEV, DEBUG
     * and BETA, so retry lookups return "" before that.
     */
    private static HashMap<String, String> baseRetryUrlMap;

    static {
        baseUrlMap = new HashMap<>();
        baseRetryUrlMap = new HashMap<>();
    }

    /**
     * Defaults for the environment chosen at class load. They are only used to seed baseUrlMap and
     * are not read afterwards.
     */
    private static String DEFAULT_BASE_SDK_COMMON_URL;
    private static String DEFAULT_BASE_USER_CENTER_URL;
    private static String DEFAULT_BASE_AD_URL;
    private static String DEFAULT_BASE_PUSH_URL;
    private static String DEFAULT_BASE_COMMUNITY_H5_URL;
    private static String DEFAULT_BASE_FAQ_H5_URL;
    private static String DEFAULT_BASE_GAME_SUPPORT_URL;
    private static String DEFAULT_BASE_COMMUNITY_URL;
    private static String DEFAULT_BASE_FAQ_URL;
    private static String DEFAULT_BASE_AVATAR_URL;
    private static String DEFAULT_BASE_VOICE_URL;
    private static String DEFAULT_BASE_PAY_URL;
    private static String DEFAULT_BASE_KAFKA_REPORT_URL;
    private static String DEFAULT_BASE_DATA_REPORT_URL;
    private static String DEFAULT_BASE_CTK_REPORT_URL;

    static {
        // The environment is read once, when the class first loads, so it has to be set in
        // IxriZaCore before anything touches this class; changing it later does not change these
        // defaults.
        OneMTSDKHttpEnvironment environment = IxriZaCore.getHttpEnvironment();
        if (environment == OneMTSDKHttpEnvironment.DEV) { //DEV
            DEFAULT_BASE_SDK_COMMON_URL = "http://apisdkcommondev.sdk-services.example/";
            DEFAULT_BASE_USER_CENTER_URL = "http://apiucdev.app-platform.example/";
            DEFAULT_BASE_AD_URL = "https://addebug.app-platform.example/";
            DEFAULT_BASE_PUSH_URL = "https://apipushdebug.app-platform.example/";
            // In every environment the two H5 defaults have no trailing slash, unlike the other
            // entries, so code joining paths onto them must supply its own separator.
            DEFAULT_BASE_COMMUNITY_H5_URL = "http://apicosdkdev.sdk-services.example";
            DEFAULT_BASE_FAQ_H5_URL = "http://apicssdkdev.sdk-services.example";
            DEFAULT_BASE_GAME_SUPPORT_URL = "https://eventtest.sdk-services.example/";
            DEFAULT_BASE_COMMUNITY_URL = "http://apicosdkdev.sdk-services.example/";
            DEFAULT_BASE_FAQ_URL = "http://apicssdkdev.sdk-services.example/";
            DEFAULT_BASE_AVATAR_URL = "https://avatarapibeta.platform-alt.example/";
            DEFAULT_BASE_VOICE_URL = "https://fileuploadbeta.sdk-services.example/";
            DEFAULT_BASE_PAY_URL = "https://rechargetest.sdk-services.example/";
            DEFAULT_BASE_KAFKA_REPORT_URL = "https://gameapidebug.sdk-services.example/";
            DEFAULT_BASE_DATA_REPORT_URL = "https://datareporttest.sdk-services.example/";
            DEFAULT_BASE_CTK_REPORT_URL = "https://dgtest.sdk-services.example/";
        } else if (environment == OneMTSDKHttpEnvironment.DEBUG) { //DEBUG
            DEFAULT_BASE_SDK_COMMON_URL = "https://sdkcommondebug.app-platform.example/";
            DEFAULT_BASE_USER_CENTER_URL = "https://apiucdebug.app-platform.example/";
            DEFAULT_BASE_AD_URL = "https://addebug.app-platform.example/";
            DEFAULT_BASE_PUSH_URL = "https://apipushdebug.app-platform.example/";
            DEFAULT_BASE_COMMUNITY_H5_URL = "https://apicosdkdebug.sdk-services.example";
            DEFAULT_BASE_FAQ_H5_URL = "https://apicssdkdebug.sdk-services.example";
            DEFAULT_BASE_GAME_SUPPORT_URL = "https://eventtest.sdk-services.example/";
            DEFAULT_BASE_COMMUNITY_URL = "https://apicosdkdebug.sdk-services.example/";
            DEFAULT_BASE_FAQ_URL = "https://apicssdkdebug.sdk-services.example/";
            DEFAULT_BASE_AVATAR_URL = "https://avatarapibeta.platform-alt.example/";
            DEFAULT_BASE_VOICE_URL = "https://fileuploadbeta.sdk-services.example/";
            DEFAULT_BASE_PAY_URL = "https://rechargetest.sdk-services.example/";
            DEFAULT_BASE_KAFKA_REPORT_URL = "https://gameapidebug.sdk-services.example/";
            DEFAULT_BASE_DATA_REPORT_URL = "https://datareporttest.sdk-services.example/";
            DEFAULT_BASE_CTK_REPORT_URL = "https://dgtest.sdk-services.example/";
        } else if (environment == OneMTSDKHttpEnvironment.BETA) { //BETA
            DEFAULT_BASE_SDK_COMMON_URL = "https://sdkcommonbeta.app-platform.example/";
            DEFAULT_BASE_USER_CENTER_URL = "https://apiucbeta.app-platform.example/";
            DEFAULT_BASE_AD_URL = "https://adbeta.app-platform.example/";
            DEFAULT_BASE_PUSH_URL = "https://apipushbeta.app-platform.example/";
            DEFAULT_BASE_COMMUNITY_H5_URL = "https://apicosdkbeta.sdk-services.example";
            DEFAULT_BASE_FAQ_H5_URL = "https://apicssdkbeta.sdk-services.example";
            DEFAULT_BASE_GAME_SUPPORT_URL = "https://eventtest.sdk-services.example/";
            DEFAULT_BASE_COMMUNITY_URL = "https://apicosdkbeta.sdk-services.example/";
            DEFAULT_BASE_FAQ_URL = "https://apicssdkbeta.sdk-services.example/";
            DEFAULT_BASE_AVATAR_URL = "https://avatarapibeta.platform-alt.example/";
            DEFAULT_BASE_VOICE_URL = "https://fileuploadbeta.sdk-services.example/";
            DEFAULT_BASE_PAY_URL = "https://rechargetest.sdk-services.example/";
            DEFAULT_BASE_KAFKA_REPORT_URL = "https://gameapidebug.sdk-services.example/";
            DEFAULT_BASE_DATA_REPORT_URL = "https://datareporttest.sdk-services.example/";
            DEFAULT_BASE_CTK_REPORT_URL = "https://dgtest.sdk-services.example/";
        } else {
            DEFAULT_BASE_SDK_COMMON_URL = "https://sdkcommon.app-platform.example/";
            DEFAULT_BASE_USER_CENTER_URL = "https://apiuc.app-platform.example/";
            DEFAULT_BASE_AD_URL = "https://ad.app-platform.example/";
            DEFAULT_BASE_PUSH_URL = "https://api.push.app-platform.example/";
            DEFAULT_BASE_COMMUNITY_H5_URL = "https://apicosdk.sdk-services.example";
            DEFAULT_BASE_FAQ_H5_URL = "https://apicssdk.sdk-services.example";
            DEFAULT_BASE_GAME_SUPPORT_URL = "https://eventnotice.sdk-services.example/";
            DEFAULT_BASE_COMMUNITY_URL = "https://apicosdk.sdk-services.example/";
            DEFAULT_BASE_FAQ_URL = "https://apicssdk.sdk-services.example/";
            DEFAULT_BASE_AVATAR_URL = "https://avatarapi.app-platform.example/";
            DEFAULT_BASE_VOICE_URL = "https://fileupload.sdk-services.example/";
            DEFAULT_BASE_PAY_URL = "https://pay.sdk-services.example/";
            DEFAULT_BASE_KAFKA_REPORT_URL = "https://gameapi.sdk-services.example/";
            DEFAULT_BASE_DATA_REPORT_URL = "https://datareport.sdk-services.example/";
            DEFAULT_BASE_CTK_REPORT_URL = "https://dgapi.sdk-services.example/";
        }

        baseUrlMap.put(SDK_COMMON, DEFAULT_BASE_SDK_COMMON_URL);
        baseUrlMap.put(USER_CENTER, DEFAULT_BASE_USER_CENTER_URL);
        baseUrlMap.put(AD_REPORT, DEFAULT_BASE_AD_URL);
        baseUrlMap.put(PUSH, DEFAULT_BASE_PUSH_URL);
        baseUrlMap.put(COMMUNITY_H5, DEFAULT_BASE_COMMUNITY_H5_URL);
        baseUrlMap.put(FAQ_H5, DEFAULT_BASE_FAQ_H5_URL);
        baseUrlMap.put(GAME_SUPPORT, DEFAULT_BASE_GAME_SUPPORT_URL);
        baseUrlMap.put(COMMUNITY, DEFAULT_BASE_COMMUNITY_URL);
        baseUrlMap.put(FAQ, DEFAULT_BASE_FAQ_URL);
        baseUrlMap.put(AVATAR, DEFAULT_BASE_AVATAR_URL);
        baseUrlMap.put(VOICE, DEFAULT_BASE_VOICE_URL);
        baseUrlMap.put(PAY, DEFAULT_BASE_PAY_URL);
        baseUrlMap.put(KAFKA_REPORT, DEFAULT_BASE_KAFKA_REPORT_URL);
        baseUrlMap.put(DATA_REPORT, DEFAULT_BASE_DATA_REPORT_URL);
        baseUrlMap.put(CTK_REPORT, DEFAULT_BASE_CTK_REPORT_URL);
        // Unlike the branches above, this compares against RELEASE explicitly: every other
        // environment, whether DEV, DEBUG, BETA or any other value, gets the second address.
        baseUrlMap.put(ID_CARD_AUTH, environment == OneMTSDKHttpEnvironment.RELEASE ? "https://idcardsdk.example/" : "https://idcardsdkbeta.example/");
    }

    public static String getBaseUrl(String baseUrlTag) {
        // Returns "" rather than null for an unknown or empty tag, so callers can test the result
        // with TextUtils.isEmpty. The interceptor relies on this when a service method carries no
        // tag.
        return baseUrlMap.get(baseUrlTag) == null ? "" : baseUrlMap.get(baseUrlTag);
    }

    public static String getRetryBaseUrl(String baseUrlTag) {
        String retryBaseUrl = baseRetryUrlMap.get(baseUrlTag);
        // Uses the same empty-string convention: "" means no retry host is known for the tag,
        // which turns off the host switch in SdkUrlInterceptor.
        return retryBaseUrl == null ? "" : retryBaseUrl;
    }

    /**
     * Applies host configuration on top of the defaults. Entries are applied in list order, so
     * when two entries share a name the later non-empty value wins. Null entries, empty names and
     * names not already in baseUrlMap are skipped.
     */
    public static void init(List<SDKConfig.UrlHostConfig> hostConfigList) {
        if (hostConfigList == null || hostConfigList.size() <= 0) {
            return;
        }

        OneMTSDKHttpEnvironment environment = IxriZaCore.getHttpEnvironment();
        // In DEV the built-in defaults are final, and the whole list is ignored, retry URLs
        // included.
        if (environment == OneMTSDKHttpEnvironment.DEV) {
            return;
        }

        for (SDKConfig.UrlHostConfig urlConfig : hostConfigList) {
            if (urlConfig == null) {
                continue;
            }

            String name = urlConfig.name;
            if (TextUtils.isEmpty(name) ||
                    !baseUrlMap.containsKey(name)) {
                continue;
            }

            // DEBUG and BETA only swap the base host from their own field and never set a retry
            // host, so retries in those environments stay on the same host.
            if (environment == OneMTSDKHttpEnvironment.DEBUG) {
                if (!TextUtils.isEmpty(urlConfig.debugUrl)) {
                    baseUrlMap.put(name, urlConfig.debugUrl);
                }
                continue;
            }

            if (environment == OneMTSDKHttpEnvironment.BETA) {
                if (!TextUtils.isEmpty(urlConfig.betaUrl)) {
                    baseUrlMap.put(name, urlConfig.betaUrl);
                }
                continue;
            }

            // In this release path, url and retryUrl are applied independently. For example, an
            // entry for pay with only retryUrl set keeps the default base URL and still enables
            // the host switch.
            if (!TextUtils.isEmpty(urlConfig.url)) {
                baseUrlMap.put(name, urlConfig.url);
            }
            if (!TextUtils.isEmpty(urlConfig.retryUrl)) {
                baseRetryUrlMap.put(name, urlConfig.retryUrl);
            }
        }

    }
}
