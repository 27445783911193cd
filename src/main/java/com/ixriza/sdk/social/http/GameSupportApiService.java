package com.ixriza.sdk.social.http;

import com.ixriza.sdk.core.http.SdkUrlInterceptor;
import com.ixriza.sdk.core.http.model.SdkHttpResult;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface GameSupportApiService {

    @SdkUrlInterceptor.UrlHostTagName(hostTagName = "gameSupport")
    @POST("v1/eventNotice/message/unreadCount")
    Observable<SdkHttpResult> getUnreadMessageCount(@Body RequestBody body);
}
