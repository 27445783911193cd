/*
 * OkHttp interceptor that retries failed calls and, when a retry host is configured for the call's
 * service tag, moves retries onto that host. The tag comes from the UrlHostTagName annotation on
 * the Retrofit service method, read through the request's Invocation tag, and is looked up in
 * SdkHttpUrlManager. The retry count and delay come from GlobalHttpConfig.
 */
package com.ixriza.sdk.core.http;

import android.os.SystemClock;
import android.text.TextUtils;

import com.ixriza.sdk.component.http.config.GlobalHttpConfig;

import java.io.IOException;
import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Method;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Invocation;

public class SdkUrlInterceptor implements Interceptor {

    private static final String TAG = "SdkUrlInterceptor";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request oldRequest = chain.request();

        // Requires the request to come from Retrofit, which attaches the Invocation tag naming the
        // service method.
        Method method = oldRequest.tag(Invocation.class).method();
        UrlHostTagName urlHostTagNameAnnotation = method.getAnnotation(UrlHostTagName.class);
        String urlHostTagName = urlHostTagNameAnnotation != null ? urlHostTagNameAnnotation.hostTagName() : null;
        if (urlHostTagName == null) {
            urlHostTagName = "";
        }

        String baseUrl = SdkHttpUrlManager.getBaseUrl(urlHostTagName);
        String retryBaseUrl = SdkHttpUrlManager.getRetryBaseUrl(urlHostTagName);
        boolean canRetry = !TextUtils.isEmpty(urlHostTagName) &&
                !TextUtils.isEmpty(baseUrl) &&
                !TextUtils.isEmpty(retryBaseUrl);
        // A usable retry host adds one attempt on top of the configured count. For example, a
        // configured count of 2 gives 3 attempts: the original host, then the retry host twice.
        int extraRetryCount = canRetry ? 1 : 0;
        int retryCount = GlobalHttpConfig.getInstance().getRetryCount() + extraRetryCount;
        long retryDelayMillis = GlobalHttpConfig.getInstance().getRetryDelay();

        Request newRequest = oldRequest;
        Response response = null;
        IOException exception = null;
        try {
            response = chain.proceed(newRequest);
        } catch (IOException e) {
            exception = e;
        }

        int i = 1;
        // The first attempt is made before the loop, so retryCount is the total number of
        // attempts. A response outside 200 to 299 counts as a failure, just like an IOException.
        while (i < retryCount && (response == null || !response.isSuccessful())) {
            SystemClock.sleep(retryDelayMillis);
            i++;

            // the first retry switches to the configured retry host
            if (canRetry && i == 2) {
                // Every occurrence of the base URL text in the full URL is replaced. If the
                // request URL does not contain the current base URL, it is left unchanged and the
                // retry goes to the same host.
                HttpUrl httpUrl = HttpUrl.parse(newRequest.url().toString().replace(baseUrl, retryBaseUrl));
                if (httpUrl == null) {
                    // When the rewritten URL does not parse, this attempt is used up without
                    // sending a request, and the previous result stands.
                    continue;
                }

                newRequest = newRequest.newBuilder().url(httpUrl).build();
            }
            try {
                if (response != null) {
                    // The previous failed response is closed before the next attempt so its
                    // connection is released.
                    response.close();
                }
                response = chain.proceed(newRequest);
                exception = null;
            } catch (IOException e) {
                exception = e;
            }
        }

        if (exception != null) {
            // Only the last attempt's IOException is thrown, because a successful later attempt
            // clears any earlier one.
            throw exception;
        }

        return response;
    }

    @Documented
    @Target({ElementType.METHOD})
    @Retention(RetentionPolicy.RUNTIME)
    public @interface UrlHostTagName {
        // Must equal one of the tag constants in SdkHttpUrlManager; otherwise both lookups return
        // "" and no host switch happens.
        String hostTagName();
    }
}
