package com.ixriza.sdk.push.base.http;

import com.ixriza.sdk.core.http.SdkUrlInterceptor;
import com.ixriza.sdk.core.http.model.SdkHttpResult;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Endpoints on the "push" host.
 */
public interface PushApiService {
    /**
     * Registers the device's push token for a user.
     */
    @SdkUrlInterceptor.UrlHostTagName(hostTagName = "push")
    @POST("v1/push/registerDevice")
    Observable<SdkHttpResult> registerDevice(@Body RequestBody body);

    /**
     * Reports that the user opened a push message.
     */
    @SdkUrlInterceptor.UrlHostTagName(hostTagName = "push")
    @POST("v1/push/messageOpen")
    Observable<SdkHttpResult> messageOpen(@Body RequestBody body);
}
