/*
 * Reads the push token from the PushTokenProviderService found through ServiceManager. It returns
 * an empty string instead of null when the service is missing or gives no token.
 */
package com.ixriza.sdk.core.provider;

import app.router.api.service.launcher.ServiceManager;

import com.ixriza.sdk.service.provider.PushTokenProviderService;

public class PushProvider {

    /**
     * 获取pushToken
     *
     * @return String pushToken
     */
    public static String getPushToken() {
        PushTokenProviderService service = ServiceManager.getInstance().getService(PushTokenProviderService.class);
        String pushToken = "";
        if(service!=null){
            pushToken = service.getPushToken();
        }
        return pushToken!=null?pushToken:"";
    }

}
