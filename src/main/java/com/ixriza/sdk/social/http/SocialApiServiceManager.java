package com.ixriza.sdk.social.http;

import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;

/**
 * API services of the social module, each on the base URL of its host tag.
 */
public class SocialApiServiceManager {

    public static CommunityApiService getCommunityApiService() {
        return IxriZaHttp.getApiService(SdkHttpUrlManager.getBaseUrl(SdkHttpUrlManager.COMMUNITY), CommunityApiService.class);
    }

    public static SupportApiService getSupportApiService() {
        return IxriZaHttp.getApiService(SdkHttpUrlManager.getBaseUrl(SdkHttpUrlManager.FAQ), SupportApiService.class);
    }

    public static GameSupportApiService getGameSupportApiService() {
        return IxriZaHttp.getApiService(SdkHttpUrlManager.getBaseUrl(SdkHttpUrlManager.GAME_SUPPORT), GameSupportApiService.class);
    }
}
