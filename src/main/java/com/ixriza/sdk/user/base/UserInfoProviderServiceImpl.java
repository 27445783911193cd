/*
 * Answers each id query by reading AccountManager at call time, so callers see the current login
 * and nothing is cached here.
 */
package com.ixriza.sdk.user.base;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixriza.sdk.service.provider.UserInfoProviderService;

/**
 * Routed service that hands the logged-in account's ids to other modules, so that every signed
 * request carries them. init does nothing.
 */
@Route(path = "/user/info")
public class UserInfoProviderServiceImpl implements UserInfoProviderService {

    /**
     * No setup is needed because every getter reads AccountManager directly.
     */
    @Override
    public void init(Context context) {

    }

    @Override
    public String getSessionId() {
        return AccountManager.getInstance().getSessionId();
    }

    @Override
    public String getUserId() {
        return AccountManager.getInstance().getUserId();
    }
}
