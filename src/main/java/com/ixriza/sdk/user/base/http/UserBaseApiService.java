/*
 * Declares the Retrofit endpoints for login, channel login and user info; each posts a
 * caller-built body, returns an RxJava Observable of SdkHttpResult, and carries the "userCenter"
 * host tag through SdkUrlInterceptor's annotation.
 */
package com.ixriza.sdk.user.base.http;

import com.ixriza.sdk.core.http.SdkUrlInterceptor;
import com.ixriza.sdk.core.http.model.SdkHttpResult;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The channel login path starts with a slash, so Retrofit resolves it from the host root rather
 * than under any path in the base URL.
 */
public interface UserBaseApiService {
    /**
     * 登录
     */
    @SdkUrlInterceptor.UrlHostTagName(hostTagName = "userCenter")
    @POST("v3/core/login")
    Observable<SdkHttpResult> login(@Body RequestBody body);

    /**
     * 渠道登录
     */
    @SdkUrlInterceptor.UrlHostTagName(hostTagName = "userCenter")
    @POST("/v3/channel/login")
    Observable<SdkHttpResult> loginWithChannel(@Body RequestBody body);
    /**
     * Get user information
     */
    @SdkUrlInterceptor.UrlHostTagName(hostTagName = "userCenter")
    @POST("user/getInfo")
    Observable<SdkHttpResult> getInfo(@Body RequestBody body);
}
