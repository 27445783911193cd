/*
 * Implements open with a blocking OkHttp GET on the calling thread. A non-2xx reply is closed and
 * becomes an IOException such as "HTTP 404 for <url>". Otherwise the response body's byte stream
 * is buffered into stream, which the base close later shuts.
 */
package app.ixriza.preload;

import java.io.BufferedInputStream;
import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpFetcher extends HttpFetcher{

    private OkHttpClient client;

    public OkHttpFetcher(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public void open(String url) throws IOException {
        Request request = new Request.Builder().url(url).build();
        Response response = client.newCall(request).execute();
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("HTTP " + response.code() + " for " + url);
        }
        stream = new BufferedInputStream(response.body().byteStream());
    }
}
