// Stand-in for the SDK's WeChat sign-in module: a sign-in is parked with WechatApi and goes through the SDK's
// WeChat entry screen (WechatCallbackActivity, type 1), which asks WeChat; WeChat's answer completes it.
package com.ixriza.sdk.user.wechat;

import android.app.Activity;

import com.ixriza.sdk.config.WechatConfig;
import com.ixriza.sdk.entry.activity.WechatCallbackActivity;
import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.ixriza.sdk.user.standin.SignInStandIn;

public class WechatManager {

    private static final WechatManager INSTANCE = new WechatManager();

    public static WechatManager getInstance() {
        return INSTANCE;
    }

    public void loginWithWechat(Activity activity, UserApiActionCallback callback) {
        signIn(activity, SignInStandIn.LOGIN, null, callback);
    }

    public void registerWithWechat(Activity activity, UserApiActionCallback callback) {
        signIn(activity, SignInStandIn.REGISTER, null, callback);
    }

    public void bindWithWechat(Activity activity, String userId, UserApiActionCallback callback) {
        signIn(activity, SignInStandIn.BIND, userId, callback);
    }

    private void signIn(Activity activity, int mode, String userId, UserApiActionCallback callback) {
        WechatApi.getInstance().park(mode, userId, callback);
        activity.startActivity(WechatCallbackActivity.newIntent(activity, WechatConfig.CALLBACK_TYPE_LOGIN));
    }
}
