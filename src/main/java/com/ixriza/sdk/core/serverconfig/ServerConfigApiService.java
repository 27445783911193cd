/*
 * Retrofit declaration of the server config fetch. It POSTs a body built by the caller, carries
 * the sdkCommon host tag for SdkUrlInterceptor, and replies with the generic SDK result wrapper as
 * an RxJava Observable.
 */
package com.ixriza.sdk.core.serverconfig;

import com.ixriza.sdk.core.http.SdkUrlInterceptor;
import com.ixriza.sdk.core.http.model.SdkHttpResult;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ServerConfigApiService {

    @SdkUrlInterceptor.UrlHostTagName(hostTagName = "sdkCommon")
    @POST("v1/sdk/serverConfig")
    Observable<SdkHttpResult> getServerConfig(@Body RequestBody body);
}
