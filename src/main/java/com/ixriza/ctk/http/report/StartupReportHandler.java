/*
 * Supplies the type name "startup" and sends a prepared body through ReportApi.reportStartup;
 * ReportDispatcher links it as the second handler in its chain.
 */
package com.ixriza.ctk.http.report;

import com.ixriza.ctk.http.HttpResult;

import io.reactivex.Observable;

import okhttp3.RequestBody;

public class StartupReportHandler extends ReportHandler {

    @Override
    public Observable<HttpResult> request(ReportApi api, RequestBody requestBody) {
        return api.reportStartup(requestBody);
    }

    @Override
    public String getWhatName() {
        return "startup";
    }
}
