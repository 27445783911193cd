/*
 * Declares the two id-card endpoints for Retrofit: each POSTs the given request body to its own
 * path and returns an Observable of SdkHttpResult, and both carry the "IdCardAuth" host tag.
 */
package app.ixriza.idcard.api;

import com.ixriza.sdk.core.http.SdkUrlInterceptor;
import com.ixriza.sdk.core.http.model.SdkHttpResult;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface IdCardApi {
    @SdkUrlInterceptor.UrlHostTagName(hostTagName = "IdCardAuth")
    @POST("/idcard/check")
    Observable<SdkHttpResult> checkIdCard(@Body RequestBody body);

    @SdkUrlInterceptor.UrlHostTagName(hostTagName = "IdCardAuth")
    @POST("/idcard/queryStatus")
    Observable<SdkHttpResult> queryStatus(@Body RequestBody body);
}
