/*
 * Retrofit declarations of eight POST calls, each taking a request body built entirely by the
 * caller and returning the SDK envelope as an Observable. Paths are relative, and every method
 * carries the same userCenter host tag for SdkUrlInterceptor.
 */
package com.ixriza.sdk.user.base.securitypwd;

import com.ixriza.sdk.core.http.SdkUrlInterceptor;
import com.ixriza.sdk.core.http.model.SdkHttpResult;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Security-password endpoints on the "userCenter" host.
 */
public interface SecurityPwdApiService {
    /**
     * Retrofit's RxJava adapter sends the request only when the Observable is subscribed, and
     * again on each new subscription.
     */
    @SdkUrlInterceptor.UrlHostTagName(hostTagName = "userCenter")
    @POST("safepass/setUserSafePass")
    Observable<SdkHttpResult> setUserSafePass(@Body RequestBody body);

    @SdkUrlInterceptor.UrlHostTagName(hostTagName = "userCenter")
    @POST("safepass/closeBySafePass")
    Observable<SdkHttpResult> closeBySafePass(@Body RequestBody body);

    @SdkUrlInterceptor.UrlHostTagName(hostTagName = "userCenter")
    @POST("safepass/closeByEmailVc")
    Observable<SdkHttpResult> closeByEmailVc(@Body RequestBody body);

    @SdkUrlInterceptor.UrlHostTagName(hostTagName = "userCenter")
    @POST("safepass/getEmailVc")
    Observable<SdkHttpResult> getEmailVc(@Body RequestBody body);

    @SdkUrlInterceptor.UrlHostTagName(hostTagName = "userCenter")
    @POST("safepass/isNeedSpCheck")
    Observable<SdkHttpResult> isNeedSpCheck(@Body RequestBody body);

    @SdkUrlInterceptor.UrlHostTagName(hostTagName = "userCenter")
    @POST("safepass/getUserSafePassStatus")
    Observable<SdkHttpResult> getUserSafePassStatus(@Body RequestBody body);

    @SdkUrlInterceptor.UrlHostTagName(hostTagName = "userCenter")
    @POST("safepass/modifySafePassword")
    Observable<SdkHttpResult> modifySafePassword(@Body RequestBody body);

    @SdkUrlInterceptor.UrlHostTagName(hostTagName = "userCenter")
    @POST("safepass/checkSafePassword")
    Observable<SdkHttpResult> checkSafePassword(@Body RequestBody body);
}
