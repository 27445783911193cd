/*
 * Base for single-use HTTP readers: open(url) must run before getStream and fills the public
 * stream field. close releases the stream and, when a subclass set one, the connection, printing
 * close errors rather than throwing them.
 */
package app.ixriza.preload;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;

public abstract class HttpFetcher {
    public BufferedInputStream stream;
    public HttpURLConnection connection;

    public HttpFetcher() {

    }

    public void close() {
        if (null != stream) {
            try {
                stream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (null != connection) {
            connection.disconnect();
        }
    }

    public abstract void open(String url) throws IOException;

    public BufferedInputStream getStream() {
        return stream;
    }
}
