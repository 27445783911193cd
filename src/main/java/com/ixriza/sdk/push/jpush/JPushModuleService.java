/*
 * Entry point that the module loader finds through its ARouter path. At module start it sets up
 * the JPush-backed push singleton and hands it to PushManager. The context-only init step does
 * nothing.
 */
package com.ixriza.sdk.push.jpush;

import android.app.Activity;
import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixriza.sdk.config.IModuleService;
import com.ixriza.sdk.config.SDKConfig;
import com.ixriza.sdk.push.base.PushManager;

@Route(path = "/sdk_push_jiguang/init/")
public class JPushModuleService implements IModuleService {

    @Override
    public void init(Context context) {
    }

    @Override
    public void initModule(Activity activity, SDKConfig sdkConfig) {
        JPushPush push = JPushPush.getInstance();
        // Passes the application context so the long-lived singleton never keeps a reference to
        // the activity.
        push.initialize(activity.getApplicationContext());
        PushManager.getInstance().registerPushInstance(push);
    }
}
