/*
 * ARouter-routed implementation of ReportProviderService under "/report/report" that only
 * delegates. Business data goes to the BusinessReporter singleton, either the generic API form or
 * the per-partner table form. Register, login, online and share events go to ReportManager, which
 * fans them out to every registered report instance. Its init does nothing.
 */
package com.ixriza.sdk.report.base;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixriza.sdk.service.provider.ReportProviderService;

import java.util.Map;

@Route(path = "/report/report")
public class ReportProviderServiceImpl implements ReportProviderService {

    @Override
    public void init(Context context) {

    }

    @Override
    public void reportBusinessData(String apiName, Map<String, Object> eventInfo) {
        BusinessReporter.getInstance().reportBusinessData(apiName, eventInfo);
    }

    @Override
    public void reportBusinessDataToKafka(String partner, String tableName, Map<String, Object> data) {
        // Partner, table name and data map are passed on as given, with no checks here.
        BusinessReporter.getInstance().reportBusinessDataToKafka(partner, tableName, data);
    }

    @Override
    public void reportRegister() {
        // Goes through ReportManager, so the "Register" counting record is sent as well.
        ReportManager.getInstance().reportRegister();
    }

    @Override
    public void reportLogin() {
        ReportManager.getInstance().reportLogin();
    }

    @Override
    public void reportOnline() {
        ReportManager.getInstance().reportOnline();
    }

    @Override
    public void reportShare() {
        ReportManager.getInstance().reportShare();
    }
}
