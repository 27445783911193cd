/*
 * Reads the current user id and session id from the UserInfoProviderService found through
 * ServiceManager. Each getter looks up the service on its own call. When the service is missing or
 * yields null, it returns an empty string, never null, so callers can test the result with an
 * empty check alone.
 */
package com.ixriza.sdk.core.provider;

import app.router.api.service.launcher.ServiceManager;

import com.ixriza.sdk.service.provider.UserInfoProviderService;

public class UserProvider {
    /**
     * 获取用户id
     *
     * @return String userId
     */
    public static String getUserId() {
        UserInfoProviderService service = ServiceManager.getInstance().getService(UserInfoProviderService.class);
        String userId = "";
        if(service!=null){
            userId = service.getUserId();
        }
        return userId!=null?userId:"";
    }

    /**
     * 获取sessionId
     *
     * @return String sessionId
     */
    public static String getSessionId() {
        UserInfoProviderService service = ServiceManager.getInstance().getService(UserInfoProviderService.class);
        String sessionId = "";
        if(service!=null){
            sessionId = service.getSessionId();
        }
        return sessionId!=null?sessionId:"";
    }
}
