/*
 * Chain handler for rows of the launch what-name, posted to the launch endpoint.
 */
package com.ixriza.ctk.http.report;

import com.ixriza.ctk.http.HttpResult;

import io.reactivex.Observable;

import okhttp3.RequestBody;

/**
 * Metric rows: sent as "launch" rows, which the launch endpoint takes and the dispatcher chain serves.
 */
public class MetricReportHandler extends ReportHandler {

    @Override
    public Observable<HttpResult> request(ReportApi api, RequestBody requestBody) {
        return api.reportLaunch(requestBody);
    }

    @Override
    public String getWhatName() {
        // Must equal the what-name stored on the rows, since handle compares the two with equals.
        return "launch";
    }
}
