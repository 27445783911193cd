/*
 * Turns string parameters and raw image bytes into one multipart request and returns it as an
 * Observable of the SDK result. Text values become text/plain parts, and the bytes become one
 * image/jpeg part whatever they hold. The service is created for the URL's origin and then given
 * the full URL.
 */
package com.ixriza.sdk.social.web.upload;

import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.core.http.model.SdkHttpResult;

import io.reactivex.Observable;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Url;

import java.util.HashMap;
import java.util.Map;

/**
 * Uploads an image that a page chose to the URL the page gives: a multipart POST of the page's
 * parameters and the JPEG as part "file". The reply is in the SDK envelope.
 */
public class WebUploadFileUtil {

    interface UploadService {
        @Multipart
        @POST
        Observable<SdkHttpResult> upload(@Url String url, @PartMap Map<String, RequestBody> params, @Part MultipartBody.Part file);
    }

    public static Observable<SdkHttpResult> uploadFile(String url, Map<String, String> params, byte[] bytes) {
        // HttpUrl.get throws IllegalArgumentException for a malformed or non-http(s) URL, before
        // any request is built.
        HttpUrl httpUrl = HttpUrl.get(url);
        Map<String, RequestBody> parts = new HashMap<>();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // Entries with a null key or value are skipped rather than sent as empty parts.
                if (param.getKey() != null && param.getValue() != null) {
                    parts.put(param.getKey(), RequestBody.create(MediaType.get("text/plain"), param.getValue()));
                }
            }
        }
        MultipartBody.Part file = MultipartBody.Part.createFormData("file", "image.jpg",
                RequestBody.create(MediaType.get("image/jpeg"), bytes));
        // resolve("/") keeps scheme, host and port and drops path and query, giving a base URL for
        // the service; the full url passed to upload then overrides it.
        return IxriZaHttp.getApiService(httpUrl.resolve("/").toString(), UploadService.class).upload(url, parts, file);
    }
}
