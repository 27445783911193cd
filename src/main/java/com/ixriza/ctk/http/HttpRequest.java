/*
 * Base for a CTK request: a subclass overrides the one observable factory that matches how it is
 * sent, and getParams gives the body fields.
 */
package com.ixriza.ctk.http;

import com.ixriza.ctk.http.report.ReportApi;

import java.util.Map;

import io.reactivex.Observable;

/**
 * One CTK request. Config-type requests override createObservable (sent by HttpManager.execute),
 * uploads override sendRequest (sent by requestAsync / requestSync).
 */
public abstract class HttpRequest {

    /**
     * Both defaults return null, which HttpManager turns into an error for the callback.
     */
    public Observable<HttpResult> createObservable(ReportApi api) {
        return null;
    }

    public Observable<HttpResult> sendRequest(ReportApi api) {
        return null;
    }

    public abstract Map<String, Object> getParams();
}
