/*
 * Creates Retrofit API services over one shared OkHttp client and runs request Observables off the
 * main thread. Every service lookup compares the global interceptor list with the list the client
 * was built from. On a change it builds a new client and drops all cached Retrofit objects, while
 * services created earlier keep using the old client. execute builds each request inside defer, so
 * its setup runs on the network scheduler.
 */
package com.ixriza.sdk.component.http;

import android.app.Activity;
import android.content.Context;

import com.ixriza.sdk.component.http.config.GlobalHttpConfig;
import com.ixriza.sdk.component.http.interceptor.UserAgentInterceptor;
import com.ixriza.sdk.component.http.util.HttpRxSchedulerHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit facade of the SDK. All API services share one OkHttp client that carries the
 * interceptors of {@link GlobalHttpConfig}; the client is rebuilt when interceptors were added
 * since it was made, so later services see them.
 */
public class IxriZaHttp {
    private static final long CONNECT_TIMEOUT_SECONDS = 15;
    private static final long READ_TIMEOUT_SECONDS = 30;
    private static final long WRITE_TIMEOUT_SECONDS = 30;

    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile IxriZaHttp instance;

    private volatile Context context;
    private OkHttpClient client;
    /**
     * Copy of the global interceptors the current client was built with; equal lists, meaning the
     * same interceptors in the same order, skip the rebuild.
     */
    private List<Interceptor> clientInterceptors = Collections.emptyList();
    /**
     * One Retrofit per normalized base URL, all bound to the current client; it is only touched
     * inside the synchronized retrofit method.
     */
    private final Map<String, Retrofit> retrofits = new HashMap<>();

    private IxriZaHttp() {
    }

    public static IxriZaHttp getInstance() {
        if (instance == null) {
            synchronized (IxriZaHttp.class) {
                if (instance == null) {
                    instance = new IxriZaHttp();
                }
            }
        }
        return instance;
    }

    /**
     * Keeps the application context; UserAgentInterceptor reads the WebView user agent with it.
     */
    public IxriZaHttp init(Context context) {
        // A null context keeps any earlier one; when getApplicationContext returns null, the given
        // context is stored instead.
        if (context != null) {
            Context appContext = context.getApplicationContext();
            this.context = appContext != null ? appContext : context;
        }
        return this;
    }

    public GlobalHttpConfig config() {
        return GlobalHttpConfig.getInstance();
    }

    /**
     * The context given to init, or null before it.
     */
    public static Context getContext() {
        return getInstance().context;
    }

    public static <T> T getApiService(String baseUrl, Class<T> service) {
        return getInstance().retrofit(baseUrl).create(service);
    }

    /**
     * The generator runs when the request is subscribed, on the network scheduler; the observer
     * gets its results on the main thread.
     */
    public static <T> void execute(final IAsyncObservableGenerator<T> generator, Observer<T> observer) {
        // Without defer, generateObservable would run on the calling thread before subscribeOn
        // could move the work.
        Observable.defer(new Callable<ObservableSource<T>>() {
            @Override
            public ObservableSource<T> call() {
                return generator.generateObservable();
            }
        })
                .subscribeOn(HttpRxSchedulerHelper.networkScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Same as {@link #execute(IAsyncObservableGenerator, Observer)}; the activity is the caller's
     * screen, which its observer uses for toasts and dialogs.
     */
    public static <T> void execute(Activity activity, IAsyncObservableGenerator<T> generator, Observer<T> observer) {
        execute(generator, observer);
    }

    private synchronized Retrofit retrofit(String baseUrl) {
        List<Interceptor> interceptors = config().getInterceptors();
        // Example: after GlobalHttpConfig gains one interceptor, the fresh copy has one entry
        // while clientInterceptors has none. The lists differ, so a client with
        // UserAgentInterceptor followed by that interceptor replaces the old one.
        if (client == null || !interceptors.equals(clientInterceptors)) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .readTimeout(READ_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .writeTimeout(WRITE_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .addInterceptor(new UserAgentInterceptor());
            for (Interceptor interceptor : interceptors) {
                builder.addInterceptor(interceptor);
            }
            // A rebuilt client shares the old one's connection pool and dispatcher.
            client = client == null ? builder.build() : rebuild(builder, client);
            clientInterceptors = interceptors;
            // Cached Retrofits still point at the old client, so the next lookup for each URL
            // builds a new one.
            retrofits.clear();
        }
        // Retrofit needs a base URL that ends in "/" when it has a path.
        String url = baseUrl != null && !baseUrl.endsWith("/") ? baseUrl + "/" : baseUrl;
        // Normalizing before the lookup lets base URLs ending in "/api" and "/api/" share one
        // entry; a null baseUrl stays null and Retrofit.Builder rejects it.
        Retrofit retrofit = retrofits.get(url);
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(url)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
            retrofits.put(url, retrofit);
        }
        return retrofit;
    }

    private static OkHttpClient rebuild(OkHttpClient.Builder builder, OkHttpClient old) {
        // Reusing the pool and dispatcher keeps idle connections and the call thread pool shared
        // between the old and new clients.
        return builder.connectionPool(old.connectionPool())
                .dispatcher(old.dispatcher())
                .build();
    }
}
