/*
 * WebView that gives every instance the same settings profile, whichever constructor is used. It
 * also adds a shortcut for loading HTML text with UTF-8 text/html defaults, and runJs, which calls
 * a page function by building a javascript: URL with quoted and escaped arguments.
 */
package com.ixriza.sdk.social.web;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * SDK封装的WebView 统一设置配置
 *
 */

public class SocialWebView extends WebView {

    public static final String DEFAULT_ENCODING = "UTF-8";

    public static final String DEFAULT_MIME_TYPE = "text/html";

    public SocialWebView(Context context) {
        super(context);
        // Every constructor ends with initWebView, so views built in code and views inflated from
        // layout get the same settings.
        initWebView();
    }

    public SocialWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebView();
    }

    public SocialWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWebView();
    }


    /**
     * This constructor uses the defStyleRes form, which needs API 21.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SocialWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initWebView();
    }

    public SocialWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
        initWebView();
    }



    @Override
    public void destroy() {
        // Child views are removed after the parent destroy, which leaves no attached children on a
        // destroyed view.
        super.destroy();
        removeAllViews();
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void initWebView(){
        WebSettings settings = getSettings();
        // Passwords and form data are not stored, while JavaScript, DOM storage, the database and
        // the app cache are turned on for the H5 pages. Callers such as the activity can still
        // change the cache mode afterwards.
        settings.setSavePassword(false);
        settings.setSaveFormData(false);
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setUseWideViewPort(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // HTTP resources are blocked on HTTPS pages. The setting exists only from API 21, so
            // older devices keep their default.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
    }

    /**
     * 将html文件加载到webView上
     * @param baseUrl   根路径
     * @param data      数据
     */
    public void loadDataWithBaseURL(String baseUrl, String data) {
        // Uses text/html and UTF-8, with an empty history URL.
        loadDataWithBaseURL(baseUrl,data, DEFAULT_MIME_TYPE, DEFAULT_ENCODING, "");
    }



    /**
     * 执行对应javascript
     * @param methodName
     * @param args
     */
    public void runJs(String methodName, Object... args) {
        // Example: runJs("cb", "a'b", 3, null) produces javascript:cb('a\'b',3,null);. Strings are
        // quoted and escaped, and other values are written with their string form.
        StringBuilder sb = new StringBuilder();
        sb.append("javascript:");
        sb.append(methodName);
        sb.append("(");
        if (args != null && args.length > 0){
            for (int i = 0; i < args.length; i++) {
                Object arg = args[i];
                // A null argument is passed as null, so the others keep their positions.
                sb.append(arg instanceof String ? "'" + escapeJs((String) arg) + "'" : arg);
                if (i != args.length - 1) {
                    sb.append(",");
                }
            }
        }
        sb.append(");");

        // Loading a javascript: URL runs the call in the current page instead of navigating away
        // from it.
        this.loadUrl(sb.toString());

    }

    /**
     * Escapes text for a single-quoted JS string literal, so the page receives it unchanged.
     */
    private static String escapeJs(String text) {
        // The backslash is doubled first so the backslashes added by the later replacements are
        // not doubled again. For example a\b'c becomes a\\b\'c. Line breaks and the U+2028/U+2029
        // separators are escaped because they would end a JavaScript string literal.
        return text.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r")
                .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }
}
