/*
 * Retrofit interface for the CTK server; each method posts a body that is already built and
 * returns the reply envelope as an Observable.
 */
package com.ixriza.ctk.http.report;

import com.ixriza.ctk.http.HttpResult;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The CTK server. Every call posts a signed JSON body (RequestBodyFactory).
 */
public interface ReportApi {

    /**
     * The paths have no leading slash, so Retrofit resolves them under the base URL's path.
     */
    @POST("ctk/config/sync")
    Observable<HttpResult> syncEventConfig(@Body RequestBody body);

    @POST("ctk/time/sync")
    Observable<HttpResult> syncTimeOffset(@Body RequestBody body);

    @POST("ctk/ip/sync")
    Observable<HttpResult> syncIpList(@Body RequestBody body);

    /**
     * Takes both the client events of ClientEventReporter and the event rows of
     * EventReportHandler.
     */
    @POST("ctk/report/event")
    Observable<HttpResult> reportEvent(@Body RequestBody body);

    @POST("ctk/report/error")
    Observable<HttpResult> reportError(@Body RequestBody body);

    @POST("ctk/report/guide")
    Observable<HttpResult> reportGuide(@Body RequestBody body);

    /**
     * Takes the launch rows of MetricReportHandler.
     */
    @POST("ctk/report/launch")
    Observable<HttpResult> reportLaunch(@Body RequestBody body);

    @POST("ctk/report/login")
    Observable<HttpResult> reportLogin(@Body RequestBody body);

    @POST("ctk/report/online")
    Observable<HttpResult> reportOnline(@Body RequestBody body);

    @POST("ctk/report/sdk")
    Observable<HttpResult> reportSdk(@Body RequestBody body);

    @POST("ctk/report/startup")
    Observable<HttpResult> reportStartup(@Body RequestBody body);
}
