/*
 * Supplies the type name "launch" and sends a prepared body through ReportApi.reportLaunch;
 * ReportDispatcher makes it the head of its handler chain.
 */
package com.ixriza.ctk.http.report;

import com.ixriza.ctk.http.HttpResult;

import io.reactivex.Observable;

import okhttp3.RequestBody;

public class LaunchReportHandler extends ReportHandler {

    @Override
    public Observable<HttpResult> request(ReportApi api, RequestBody requestBody) {
        return api.reportLaunch(requestBody);
    }

    @Override
    public String getWhatName() {
        return "launch";
    }
}
