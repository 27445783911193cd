package com.ixriza.ctk.http.report;

import com.ixriza.ctk.http.HttpResult;

import io.reactivex.Observable;

import okhttp3.RequestBody;

/**
 * Pairs the "error" what-name with the reportError endpoint.
 */
public class ErrorReportHandler extends ReportHandler {

    @Override
    public Observable<HttpResult> request(ReportApi api, RequestBody requestBody) {
        return api.reportError(requestBody);
    }

    @Override
    public String getWhatName() {
        return "error";
    }
}
