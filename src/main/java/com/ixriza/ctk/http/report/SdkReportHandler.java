/*
 * Supplies the type name "sdk" and sends a prepared body through ReportApi.reportSdk;
 * ReportDispatcher links it as the seventh handler in its chain.
 */
package com.ixriza.ctk.http.report;

import com.ixriza.ctk.http.HttpResult;

import io.reactivex.Observable;

import okhttp3.RequestBody;

public class SdkReportHandler extends ReportHandler {

    @Override
    public Observable<HttpResult> request(ReportApi api, RequestBody requestBody) {
        return api.reportSdk(requestBody);
    }

    @Override
    public String getWhatName() {
        return "sdk";
    }
}
