/*
 * Router provider contract, found by its path constant, that supplies the push token.
 */
package com.ixriza.sdk.service.provider;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * 推送token提供者接口
 *
 */

public interface PushTokenProviderService extends IProvider {

    String PUSH_TOKEN_PATH = "/push/token";

    String getPushToken();
}
