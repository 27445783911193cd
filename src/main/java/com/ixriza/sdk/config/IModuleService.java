/*
 * ARouter provider contract; each configured module is started through initModule with an activity
 * and the loaded config.
 */
package com.ixriza.sdk.config;

import android.app.Activity;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * Start contract of an SDK module, reached by its route path from the SDK config's module list.
 */
public interface IModuleService extends IProvider {

    void initModule(Activity activity, SDKConfig sdkConfig);
}
