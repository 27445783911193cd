/*
 * Builds one OkHttp client with a 30-second connect timeout and shares it with every fetcher it
 * creates, so they reuse its connection pool.
 */
package app.ixriza.preload;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class OkHttpFetcherFactory implements FetcherFactory {
    private OkHttpClient client;

    public OkHttpFetcherFactory() {
        client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    @Override
    public HttpFetcher create() {
        return new OkHttpFetcher(client);
    }
}
