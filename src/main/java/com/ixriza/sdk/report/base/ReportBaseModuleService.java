/*
 * ARouter-routed module entry for the report base. Its context init does nothing, and module start
 * calls reportActivate on the ReportManager singleton.
 */
package com.ixriza.sdk.report.base;

import android.app.Activity;
import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixriza.sdk.config.IModuleService;
import com.ixriza.sdk.config.SDKConfig;

@Route(path = "/sdk_report_base/init")
public class ReportBaseModuleService implements IModuleService {
    @Override
    public void init(Context context) {
    }

    @Override
    public void initModule(Activity activity, SDKConfig sdkConfig) {
        com.ixriza.sdk.report.base.ReportManager.getInstance().reportActivate();
    }
}
