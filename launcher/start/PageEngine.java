/*
 * Records each URL a WebView is asked to load and acts it out later, when play is called, rather
 * than inside loadUrl. LOADS is the queue between the two, and PAGES holds the last page URL per
 * WebView; both are guarded by the LOADS monitor because loads can come from any thread. play
 * sends a page load through loadPage. loadPage calls onPageStarted, then fetch for the page and
 * each resource it names, then the title callback, and ends with onPageFinished. request reaches
 * the page's registered "social" object by reflection, on the calling thread.
 */
package start;

import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import localserver.LocalServer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The WebView engine's part in the start command. Robolectric's WebView loads nothing, so the host plays
 * the engine through the page's own clients and interfaces: each URL a WebView loads is asked of its
 * WebViewClient (shouldInterceptRequest: the page cache) or else fetched from the network, with the
 * scripts and style sheets the page names; then the page's title goes to its WebChromeClient and the
 * client is told that the page finished, or that it failed. A "javascript:" load is a call into the
 * page, printed as the page receives it. The host runs no page JavaScript.
 */
@Implements(WebView.class)
public class PageEngine extends ShadowWebView {

    /**
     * Pairs of {WebView, url} that loadUrl fills and play drains; its own monitor also guards
     * PAGES.
     */
    private static final List<Object[]> LOADS = new ArrayList<>();
    /**
     * Weak keys let a WebView that is no longer referenced drop out; the value is the last
     * non-javascript URL that play loaded for it.
     */
    private static final Map<WebView, String> PAGES = new WeakHashMap<>();
    private static final Pattern TITLE = Pattern.compile("<title>(.*?)</title>", Pattern.DOTALL);
    /**
     * Only double-quoted src or href values of script and link tags are taken; single-quoted or
     * unquoted attributes are not matched, so those resources are never fetched.
     */
    private static final Pattern RESOURCE = Pattern.compile("<(?:script|link)[^>]*?(?:src|href)=\"([^\"]+)\"");
    /**
     * Matches one call with a single single-quoted argument and a closing semicolon, such as
     * javascript:onResult('{"a":1}'); group 1 is the name, group 2 the raw literal.
     */
    private static final Pattern CALL = Pattern.compile("javascript:(\\w+)\\('(.*)'\\);", Pattern.DOTALL);

    @RealObject
    private WebView realWebView;

    @Override
    @Implementation
    protected void loadUrl(String url) {
        // Nothing is fetched here, so a load made inside a page callback is played in the next
        // play call, not in the current one.
        super.loadUrl(url);
        synchronized (LOADS) {
            LOADS.add(new Object[]{realWebView, url});
        }
    }

    /** The URL of the page that a WebView shows, or null. */
    static String pageUrl(WebView view) {
        synchronized (LOADS) {
            return PAGES.get(view);
        }
    }

    /** Plays every load since the last call; false when there was none. */
    static boolean play() {
        List<Object[]> loads;
        synchronized (LOADS) {
            // Copying and clearing under the lock means loads queued by callbacks during this walk
            // wait for the next call instead of changing the list being walked.
            loads = new ArrayList<>(LOADS);
            LOADS.clear();
        }
        for (Object[] load : loads) {
            WebView view = (WebView) load[0];
            String url = (String) load[1];
            // A view destroyed after its load was queued gets no callbacks at all.
            if (((ShadowWebView) Shadow.extract(view)).wasDestroyCalled()) {
                continue;
            }
            Matcher call = CALL.matcher(url);
            if (call.matches()) {
                System.out.println("page <- " + call.group(1) + " " + unescape(call.group(2)));
            } else if (url.startsWith("javascript:")) {
                System.out.println("page <- " + url);
            } else {
                synchronized (LOADS) {
                    // The URL is recorded before loading, so pageUrl already shows it while the
                    // page's callbacks run.
                    PAGES.put(view, url);
                }
                loadPage(view, url);
            }
        }
        // pump keeps running rounds while this returns true.
        return !loads.isEmpty();
    }

    /** window.social.request(method, json) as the page calls it, through the interface the page registered. */
    static void request(WebView view, String method, String json) throws Exception {
        Object social = ((ShadowWebView) Shadow.extract(view)).getJavascriptInterface("social");
        if (social == null) {
            throw new IllegalStateException("the page registered no \"social\" interface");
        }
        // Only a public request(String, String) is found; an exception thrown inside it reaches
        // the caller wrapped in InvocationTargetException.
        Method request = social.getClass().getMethod("request", String.class, String.class);
        request.invoke(social, method, json);
    }

    private static void loadPage(WebView view, String url) {
        ShadowWebView shadow = Shadow.extract(view);
        // A plain WebViewClient serves nothing and its callbacks do nothing, so a view without a
        // client loads everything from the network.
        WebViewClient client = shadow.getWebViewClient() != null ? shadow.getWebViewClient() : new WebViewClient();
        client.onPageStarted(view, url, null);
        try {
            String html = new String(fetch(view, client, url), StandardCharsets.UTF_8);
            Matcher resource = RESOURCE.matcher(html);
            while (resource.find()) {
                String sub = new URL(new URL(url), resource.group(1)).toString();
                try {
                    // A failing resource is only printed; the page still gets its title and its
                    // finished callback.
                    fetch(view, client, sub);
                } catch (IOException e) {
                    System.out.println("page <- " + sub + " failed: " + e);
                }
            }
            Matcher title = TITLE.matcher(html);
            WebChromeClient chrome = shadow.getWebChromeClient();
            // Only the first title tag counts, trimmed.
            if (title.find() && chrome != null) {
                chrome.onReceivedTitle(view, title.group(1).trim());
            }
        } catch (IOException e) {
            System.out.println("page <- " + url + " failed: " + e);
            // Any failure of the page itself is reported as ERROR_CONNECT, whatever its cause.
            client.onReceivedError(view, WebViewClient.ERROR_CONNECT, e.toString(), url);
        }
        // onPageFinished follows success and failure alike.
        client.onPageFinished(view, url);
    }

    /** A URL's content: from the client (the page cache) when it serves it, else from the network. */
    private static byte[] fetch(WebView view, WebViewClient client, String url) throws IOException {
        WebResourceResponse served = client.shouldInterceptRequest(view, url);
        // A response with null data counts as not served and falls through to the network.
        if (served != null && served.getData() != null) {
            System.out.println("page <- " + url + " (from the page cache)");
            return readAll(served.getData());
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        int status = connection.getResponseCode();
        System.out.println("page <- " + url + " (from the network, HTTP " + status + ")");
        // An error status still yields the error page's body; a missing body gives an empty page
        // instead of an exception.
        InputStream body = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
        return body == null ? new byte[0] : readAll(body);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream stream = in) {
            return LocalServer.readAll(stream);
        }
    }

    /** The text of a single-quoted JS string literal, as the page's engine reads it. */
    private static String unescape(String literal) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < literal.length(); i++) {
            char c = literal.charAt(i);
            // A backslash at the very end of the literal is kept as itself.
            if (c == '\\' && i + 1 < literal.length()) {
                char n = literal.charAt(++i);
                if (n == 'u' && i + 4 < literal.length()) {
                    out.append((char) Integer.parseInt(literal.substring(i + 1, i + 5), 16));
                    i += 4;
                } else {
                    out.append(n == 'n' ? '\n' : n == 'r' ? '\r' : n);
                }
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }
}
