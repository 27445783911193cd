// Stand-in for the user-centre calls of the SDK's sign-in modules (Facebook, Google, WeChat, QQ, Instagram,
// email): sign in with a provider identity, bind it to the signed-in account, verify the email, mail a
// password-change link. Paths signin/<call> on the userCenter host.
package com.ixriza.sdk.user.standin;

import com.ixriza.sdk.core.http.SdkUrlInterceptor;
import com.ixriza.sdk.core.http.model.SdkHttpResult;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface SignInApiService {
    @SdkUrlInterceptor.UrlHostTagName(hostTagName = "userCenter")
    @POST("signin/login")
    Observable<SdkHttpResult> login(@Body RequestBody body);

    @SdkUrlInterceptor.UrlHostTagName(hostTagName = "userCenter")
    @POST("signin/bind")
    Observable<SdkHttpResult> bind(@Body RequestBody body);

    @SdkUrlInterceptor.UrlHostTagName(hostTagName = "userCenter")
    @POST("signin/verifyEmail")
    Observable<SdkHttpResult> verifyEmail(@Body RequestBody body);

    @SdkUrlInterceptor.UrlHostTagName(hostTagName = "userCenter")
    @POST("signin/resetEmailPwd")
    Observable<SdkHttpResult> resetEmailPwd(@Body RequestBody body);
}
