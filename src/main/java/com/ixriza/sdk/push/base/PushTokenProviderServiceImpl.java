/*
 * Registered with ARouter under the push token path, so other modules can ask for the token
 * through PushTokenProviderService. Each call reads PushManager's current token.
 */
package com.ixriza.sdk.push.base;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixriza.sdk.service.provider.PushTokenProviderService;

/**
 * Routed service that gives other modules the current push token ("" until one is known).
 */
@Route(path = PushTokenProviderService.PUSH_TOKEN_PATH)
public class PushTokenProviderServiceImpl implements PushTokenProviderService {

    /**
     * Nothing to set up here; the token is held by PushManager.
     */
    @Override
    public void init(Context context) {

    }

    @Override
    public String getPushToken() {
        return PushManager.getInstance().getToken();
    }
}
