package com.ixriza.sdk.report.ctk;

import android.app.Activity;
import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixriza.ctk.CTKLibrary;
import com.ixriza.sdk.config.IModuleService;
import com.ixriza.sdk.config.SDKConfig;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;
import com.ixriza.sdk.report.base.ReportManager;

/**
 * Starts the CTK library with the SDK's app id, key and the "ctkReport" host, and registers the
 * CTK report platform with ReportManager. Listed after "/sdk_core/init", which sets the id, key and
 * hosts.
 */
@Route(path = "/sdk_report_ctk/init")
public class ReportCtkModuleService implements IModuleService {

    private static final CtkReportInstance reportInstance = new CtkReportInstance();

    @Override
    public void init(Context context) {
    }

    @Override
    public void initModule(Activity activity, SDKConfig sdkConfig) {
        CTKLibrary.getInstance().init(activity, IxriZaCore.getGameAppId(), IxriZaCore.getGameAppKey(),
                SdkHttpUrlManager.getBaseUrl(SdkHttpUrlManager.CTK_REPORT), IxriZaCore.isLogEnabled());
        ReportManager.getInstance().registerReportInstance(reportInstance);
    }
}
