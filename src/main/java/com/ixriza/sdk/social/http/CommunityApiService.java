package com.ixriza.sdk.social.http;

import com.ixriza.sdk.core.http.SdkUrlInterceptor;
import com.ixriza.sdk.core.http.model.SdkHttpResult;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface CommunityApiService {

    @SdkUrlInterceptor.UrlHostTagName(hostTagName = "community")
    @POST("v1/community/user/updateGameUser")
    Observable<SdkHttpResult> updateGameUser(@Body RequestBody body);

    @SdkUrlInterceptor.UrlHostTagName(hostTagName = "community")
    @POST("v1/community/message/unreadCount")
    Observable<SdkHttpResult> getUnreadMessageCount(@Body RequestBody body);
}
