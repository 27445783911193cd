/*
 * Chain handler for rows whose what-name is event; it posts them to the same event endpoint that
 * ClientEventReporter uses.
 */
package com.ixriza.ctk.http.report;

import com.ixriza.ctk.http.HttpResult;

import io.reactivex.Observable;

import okhttp3.RequestBody;

/**
 * Pairs the "event" what-name with the reportEvent endpoint.
 */
public class EventReportHandler extends ReportHandler {

    @Override
    public Observable<HttpResult> request(ReportApi api, RequestBody requestBody) {
        return api.reportEvent(requestBody);
    }

    @Override
    public String getWhatName() {
        return "event";
    }
}
