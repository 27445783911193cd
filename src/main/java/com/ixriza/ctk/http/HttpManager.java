/*
 * Sends CTK requests through one Retrofit API built from CTKLibrary's base URL. A request supplies
 * the observable through createObservable or sendRequest. Every reply, good or bad, ends in
 * deliver, which turns the envelope into onSuccess with the data text or onError with a
 * ServerBusinessException. execute and requestAsync run the call on an RxJava io thread;
 * requestSync blocks the caller.
 */
package com.ixriza.ctk.http;

import com.ixriza.ctk.CTKLibrary;
import com.ixriza.ctk.http.report.ReportApi;
import com.ixriza.ctk.util.CtkLog;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Sends CTK requests to the CTK server at CTKLibrary's base URL. Results are delivered on the
 * thread that ran the request.
 */
public class HttpManager {

    private static final HttpManager instance = new HttpManager();

    /**
     * Base URL the current api was built for; both fields are read and written only inside the
     * synchronized api().
     */
    private String apiBaseUrl;
    private ReportApi api;

    public static HttpManager getInstance() {
        return instance;
    }

    private HttpManager() {
    }

    /**
     * The API for the current base URL, built again when the URL changes.
     */
    private synchronized ReportApi api() {
        String baseUrl = CTKLibrary.getInstance().getBaseUrl();
        // The base URL is read on every call, so a changed URL takes effect on the next request
        // without a restart.
        if (api == null || !baseUrl.equals(apiBaseUrl)) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .build();
            api = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(ReportApi.class);
            apiBaseUrl = baseUrl;
        }
        return api;
    }

    /**
     * Config-type request, on an io thread.
     */
    public void execute(HttpRequest request, HttpCallback callback) {
        try {
            // Anything thrown while building goes to onError instead of the caller, including the
            // null observable of a request that does not override createObservable.
            subscribe(request.createObservable(api()).subscribeOn(Schedulers.io()), callback);
        } catch (Throwable t) {
            callback.onError(t);
        }
    }

    /**
     * Upload, on an io thread.
     */
    public void requestAsync(HttpRequest request, HttpCallback callback) {
        try {
            subscribe(request.sendRequest(api()).subscribeOn(Schedulers.io()), callback);
        } catch (Throwable t) {
            callback.onError(t);
        }
    }

    /**
     * Upload on the calling thread, which waits for the result.
     */
    public void requestSync(HttpRequest request, HttpCallback callback) {
        HttpResult result;
        try {
            // blockingFirst rethrows a failed call and throws when the observable ends without an
            // item, so both reach onError. A throw from the callback inside deliver happens after
            // the try, so it goes to the caller.
            result = request.sendRequest(api()).blockingFirst();
        } catch (Throwable t) {
            callback.onError(t);
            return;
        }
        deliver(result, callback);
    }

    private <T extends HttpResult> void subscribe(Observable<T> observable, final HttpCallback callback) {
        observable.subscribe(new Consumer<T>() {
            @Override
            public void accept(T result) {
                // A callback that throws must not be told of an error as well.
                try {
                    deliver(result, callback);
                } catch (Throwable t) {
                    CtkLog.error("callback failed: " + t);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                // Transport failures arrive here; a reply with a failure code goes through deliver
                // instead.
                callback.onError(throwable);
            }
        });
    }

    private static void deliver(HttpResult result, HttpCallback callback) {
        if (result == null || !result.isSuccess()) {
            callback.onError(result == null
                    ? new ServerBusinessException(-1, "empty reply")
                    : new ServerBusinessException(result.getCode(), result.getMsg()));
            return;
        }
        // For a reply whose data is {"a":1}, onSuccess gets the text {"a":1}; data that is missing
        // or JSON null gives null.
        callback.onSuccess(result.getData() == null || result.getData().isJsonNull() ? null : result.getData().toString());
    }
}
