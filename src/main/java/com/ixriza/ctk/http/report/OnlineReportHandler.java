/*
 * Supplies the type name "online" and sends a prepared body through ReportApi.reportOnline;
 * ReportDispatcher links it as the fourth handler in its chain.
 */
package com.ixriza.ctk.http.report;

import com.ixriza.ctk.http.HttpResult;

import io.reactivex.Observable;

import okhttp3.RequestBody;

public class OnlineReportHandler extends ReportHandler {

    @Override
    public Observable<HttpResult> request(ReportApi api, RequestBody requestBody) {
        return api.reportOnline(requestBody);
    }

    @Override
    public String getWhatName() {
        return "online";
    }
}
