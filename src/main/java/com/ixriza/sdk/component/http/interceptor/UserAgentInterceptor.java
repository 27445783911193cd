/*
 * Sets the User-Agent header on each outgoing OkHttp request. On API 17 and above the value comes
 * from the WebView default user agent; if that call throws, or on older devices, it comes from the
 * http.agent system property. Characters not allowed in a header are escaped first, and the result
 * is cached in a static field that is reused once it is non-empty.
 */
package com.ixriza.sdk.component.http.interceptor;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebSettings;

import com.ixriza.sdk.component.http.IxriZaHttp;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class UserAgentInterceptor implements Interceptor {

    private static final String USER_AGENT_HEADER_NAME = "User-Agent";
    /**
     * Holds the escaped value. intercept fills it lazily and computes it again whenever it is
     * still null or empty.
     */
    private static String USER_AGENT_VALUE;

    private static String getUserAgent(){
        String userAgent;
        if (Build.VERSION.SDK_INT >= 17){
            try{
                userAgent = WebSettings.getDefaultUserAgent(IxriZaHttp.getContext());
            } catch( Exception e ){
                userAgent = System.getProperty("http.agent");
            }
        }else{
            userAgent = System.getProperty("http.agent");
        }
        // Escape control and non-ASCII characters, which are not allowed in header values
        StringBuilder sb = new StringBuilder();
        for( int i=0,length = userAgent.length(); i<length; i++ ){
            char c = userAgent.charAt(i);
            if( c <= '\u001f' || c >= '\u007f' ){
                sb.append(String.format("\\u%04x", (int) c));
            }else{
                sb.append(c);
            }
        }
        return sb.toString();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        final Request originalRequest = chain.request();
        if (TextUtils.isEmpty(USER_AGENT_VALUE)) {
            USER_AGENT_VALUE = getUserAgent();
        }
        // Removing the header before adding it replaces any User-Agent the caller set, so the
        // request never carries two.
        Request requestWithUserAgent = originalRequest.newBuilder()
                .removeHeader(USER_AGENT_HEADER_NAME)
                .addHeader(USER_AGENT_HEADER_NAME, USER_AGENT_VALUE)
                .build();
        return chain.proceed(requestWithUserAgent);
    }
}
