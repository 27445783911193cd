/*
 * Supplies the type name "login" and sends a prepared body through ReportApi.reportLogin;
 * ReportDispatcher links it as the third handler in its chain.
 */
package com.ixriza.ctk.http.report;

import com.ixriza.ctk.http.HttpResult;

import io.reactivex.Observable;

import okhttp3.RequestBody;

public class LoginReportHandler extends ReportHandler {

    @Override
    public Observable<HttpResult> request(ReportApi api, RequestBody requestBody) {
        return api.reportLogin(requestBody);
    }

    @Override
    public String getWhatName() {
        return "login";
    }
}
