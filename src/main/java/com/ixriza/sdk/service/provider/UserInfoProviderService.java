/*
 * Router provider contract, found by its path constant, that exposes the current session id and
 * user id.
 */
package com.ixriza.sdk.service.provider;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface UserInfoProviderService extends IProvider {
    String USER_INFO_PATH = "/user/info";

    String getSessionId();

    String getUserId();
}
