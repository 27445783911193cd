/*
 * Supplies user-center request bodies and API proxies. createRequestBodyWithSessionId collects
 * fixed client and device parameters and passes them, with the caller's map, to
 * SdkRequestBodyFactory. The getters ask IxriZaHttp for services bound to the user-center base
 * URL, for account and security-password calls.
 */
package com.ixriza.sdk.user.base.http;

import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;
import com.ixriza.sdk.core.http.SdkRequestBodyFactory;
import com.ixriza.sdk.identifier.IxriZaIdentifier;
import com.ixriza.sdk.user.base.securitypwd.SecurityPwdApiService;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

public class UserBaseApiServiceFactory {

    public static RequestBody createRequestBodyWithSessionId(Map<String, Object> paramsMap, String sessionId) {
        // A new base map is built on every call; how it combines with paramsMap when a key appears
        // in both is decided by SdkRequestBodyFactory.
        Map<String, Object> baseParams = new HashMap<>();
        baseParams.put("clientversion", IxriZaCore.getSdkVersion());
        baseParams.put("sessionid", sessionId);
        baseParams.put("originalid", IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext()).getSdId());
        baseParams.put("deviceid", IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext()).getDeviceId());
        baseParams.put("gameversion", IxriZaCore.getAppVersion());
        return SdkRequestBodyFactory.createRequestBody(baseParams, paramsMap);
    }

    /**
     * Both getters use the same USER_CENTER base URL and differ only in the interface type they
     * request from IxriZaHttp.
     */
    public static UserBaseApiService getUserBaseApiService() {
        return IxriZaHttp.getApiService(
                SdkHttpUrlManager.getBaseUrl(SdkHttpUrlManager.USER_CENTER),
                UserBaseApiService.class
        );
    }

    public static SecurityPwdApiService getSecurityPwdApiService() {
        return IxriZaHttp.getApiService(
                SdkHttpUrlManager.getBaseUrl(SdkHttpUrlManager.USER_CENTER),
                SecurityPwdApiService.class
        );
    }
}
