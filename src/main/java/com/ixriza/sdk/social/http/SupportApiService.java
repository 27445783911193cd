package com.ixriza.sdk.social.http;

import com.ixriza.sdk.core.http.SdkUrlInterceptor;
import com.ixriza.sdk.core.http.model.SdkHttpResult;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface SupportApiService {

    @SdkUrlInterceptor.UrlHostTagName(hostTagName = "faq")
    @POST("v1/support/aid/isShowAid")
    Observable<SdkHttpResult> isShowAid(@Body RequestBody body);

    @SdkUrlInterceptor.UrlHostTagName(hostTagName = "faq")
    @POST("v1/support/action/audit")
    Observable<SdkHttpResult> actionAudit(@Body RequestBody body);

    @SdkUrlInterceptor.UrlHostTagName(hostTagName = "faq")
    @POST("v1/support/message/unreadCount")
    Observable<SdkHttpResult> getUnreadMessageCount(@Body RequestBody body);
}
