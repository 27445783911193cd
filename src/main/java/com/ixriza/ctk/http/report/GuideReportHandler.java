/*
 * Supplies the type name "guide" and sends a prepared body through ReportApi.reportGuide;
 * ReportDispatcher links it as the fifth handler in its chain.
 */
package com.ixriza.ctk.http.report;

import com.ixriza.ctk.http.HttpResult;

import io.reactivex.Observable;

import okhttp3.RequestBody;

public class GuideReportHandler extends ReportHandler {

    @Override
    public Observable<HttpResult> request(ReportApi api, RequestBody requestBody) {
        return api.reportGuide(requestBody);
    }

    @Override
    public String getWhatName() {
        return "guide";
    }
}
