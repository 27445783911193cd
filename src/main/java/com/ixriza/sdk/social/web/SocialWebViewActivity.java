/*
 * Shows an H5 page given by the intent URL, with a lottery or social JS interface bound, and loads
 * it through a sonic session when one is available. A status container is shown and the web
 * container stays invisible until loading ends. When the page finishes, mErrorLoad decides between
 * the error view and the success path. The success path reads the page's ixriza-sdk-field
 * attributes to decide whether the native header is visible. That result comes back through
 * evaluateJavascript from KITKAT on, or through the ixriza_html_header_meta bridge on older
 * versions. A 3000 ms timer shows the page anyway if no result arrives.
 */
package com.ixriza.sdk.social.web;

import android.annotation.SuppressLint;
import android.arch.lifecycle.Lifecycle;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.preload.SonicEngine;
import com.ixriza.sdk.component.preload.SonicSession;
import com.ixriza.sdk.component.util.BitmapUtil;
import com.ixriza.sdk.component.util.StringUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.serverconfig.ServerConfig;
import com.ixriza.sdk.core.serverconfig.ServerConfigManager;
import com.ixriza.sdk.core.util.GsonUtil;
import com.ixriza.sdk.core.util.LanguageUtil;
import com.ixriza.sdk.core.widget.activity.BaseActivity;
import com.ixriza.sdk.social.R;
import com.ixriza.sdk.social.helper.KeyboardAdjuster;
import com.ixriza.sdk.social.gamesupport.lottery.LotteryJsInterface;
import com.ixriza.sdk.social.web.model.OmtHtmlHeaderMetaModel;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 用于展示H5页面的Activity，统一在此类中处理H5页面的逻辑：
 * 1:配置WebView相关的逻辑
 * 2:JS接口的绑定
 */

public class SocialWebViewActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Intent extra keys. Callers must use these exact strings, including the spelling of
     * "IsLotterry".
     */
    public static final String KEY_URL = "Url";

    public static final String KEY_IS_LOTTERY = "IsLotterry";

    private static final String TAG = SocialWebViewActivity.class.getSimpleName();

    //抽奖页面请求码
    public static int LOTTERY_REQUEST_CODE = 11;
    //游戏应对处理返回码
    public static int GAME_ACTION_RESULT_CODE = 22;

    /**
     * Time in milliseconds to wait for the meta result before the success view is forced.
     */
    private static int META_JS_PARSE_WATCHER_INTERVAL_TIME = 3000;

    public String mUrl;

    /**
     * Read by getJsInterface, so it must be set from the intent before the interface is created.
     */
    private boolean mIsLottery = false;

    /**
     * Set by a failing title or a load error. It is reset only in onCreateActivity, so once set it
     * stays set for later page finishes in the same activity.
     */
    private boolean mErrorLoad = false;

    /**
     * Set by the first handleFinalLoadSuccessView call and never cleared. A timer that fires after
     * a result has arrived does nothing.
     */
    private boolean mMetaJsParseFinished = false;

    /**
     * 加载状态：加载中和加载错误的容器
     */
    private ViewGroup mLoadStatusContainer;

    private ImageView mLoadErrorImg;
    private ProgressBar mLoadProgressBar;
    private TextView mLoadStatusText;


    /**
     * WebView容器
     */
    private ViewGroup mWebViewContainer;

    /**
     * WebView头部容器
     */
    private ViewGroup mWebViewHeaderContainer;
    private TextView mWebViewHeaderTitle;

    /**
     * Stays null when the engine throws, and then only social-web-image requests are intercepted.
     */
    private SonicSession sonicSession;
    /**
     * 内部持有WebView
     */
    private SocialWebView mWebView;

    /**
     * 内部设置javascript处理接口
     */
    public IJsInterface mJsInterface;

    private WebChromeClient mWebChromeClient = new WebChromeClient(){
        @Override
        public void onProgressChanged(WebView view, int newProgress) {

        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            if(StringUtil.isEmpty(title)){
                return;
            }
            // A title containing "available" or "error" marks the load as failed and is not shown.
            // The check is case-sensitive, so "Page not available" marks an error but "Error 404"
            // becomes the title.
            if(title.contains("available") || title.contains("error")){
                mErrorLoad = true;
            }else {
                setTitle(title);
            }
        }
    };

    private WebViewClient mWebViewClient = new WebViewClient(){

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The outcome is decided only here, from whatever mErrorLoad holds when the page
            // finishes.
            doOnPageFinished();
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            super.onReceivedError(webView, errorCode, description, failingUrl);
            // This legacy callback sets the error flag, and the flag is read at page finish.
            mErrorLoad = true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link is loaded in this same WebView. Returning true stops the system from
            // handling the URL again.
            view.loadUrl(url);
            return true;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
            return doShouldInterceptRequest(webView, url);
        }

    };

    /**
     * Runs on every page finish, including later navigations within the same activity.
     */
    public void doOnPageFinished() {

        if (mErrorLoad) {
            loadErrorView();
        } else {
            loadSuccessView();
        }
    }

    public WebResourceResponse doShouldInterceptRequest(WebView webView, String url) {
        if (!TextUtils.isEmpty(url) && url.startsWith("social-web-image://")) {
            String filePath = url.substring(19).trim();
            // Only paths accepted by SocialJsInterface.isImagePath are served. Any other path
            // returns null, which leaves the request to the WebView.
            if (!SocialJsInterface.isImagePath(filePath)) {
                return null;
            }
            byte[] data;
            try {
                // BitmapUtil is passed 1280 by 1280 as the size limits. Any failure is logged and
                // returns null instead of a response.
                data = BitmapUtil.getBytes(SocialWebViewActivity.this, filePath, 1280, 1280);
                InputStream inputStream = new ByteArrayInputStream(data);
                return new WebResourceResponse("image/jpg", "UTF-8", inputStream);
            } catch (Exception e) {
                IxriZaLogger.logError(e);
                return null;
            }
        }
        // All other requests go to the sonic session when one exists, and it may return null.
        if (sonicSession != null){
            return sonicSession.requestResource(url);
        }
        return null;
    }

    /**
     * The status container stays visible while the progress bar is swapped for the error image and
     * text. The web container stays invisible.
     */
    private void loadErrorView(){
        mLoadProgressBar.setVisibility(View.GONE);
        mLoadErrorImg.setVisibility(View.VISIBLE);
        mLoadStatusText.setText(R.string.sdk_web_page_load_error_info);
    }

    /**
     * 网页正常加载展示所有View
     */
    private void loadSuccessView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The script maps each element's ixriza-sdk-field to its ixriza-sdk-value, or '' when
            // the value is missing, and returns that map as a JSON string.
            mWebView.evaluateJavascript("(function () { \n" +
                    "    var data = {}; \n" +
                    "    var $sdkMetas = document.querySelectorAll('[ixriza-sdk-field]'); \n" +
                    "    for (var i = 0; i  < $sdkMetas.length; i++) { \n" +
                    "        data[$sdkMetas[i].getAttribute('ixriza-sdk-field')] = $sdkMetas[i].getAttribute('ixriza-sdk-value') || ''; \n" +
                    "    }; \n" +
                    "    return JSON.stringify(data); \n" +
                    "})();",
                    new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            String retValue = "";
                            // evaluateJavascript JSON-encodes the result, so the map arrives as a
                            // quoted string literal that nextString unwraps once. A result of
                            // null, or a token that is not a string, leaves retValue empty.
                            JsonReader reader = new JsonReader(new StringReader(value));
                            reader.setLenient(true);
                            try {
                                if (reader.peek() != JsonToken.NULL){
                                    if(reader.peek() == JsonToken.STRING) {
                                        retValue = reader.nextString();
                                    }
                                }
                            } catch (IOException e) {
                                Map<String, String> extra = new HashMap<String, String>();
                                extra.put("parse ixriza html header meta info: ", value);
                                IxriZaLogger.logError(e, extra);
                            } finally {
                                try {
                                    reader.close();
                                } catch (IOException e) {
                                }

                                // In finally, so the success view is always reached, even when
                                // parsing fails. In that case it is called with "".
                                handleFinalLoadSuccessView(retValue);
                            }
                        }
                    });
        } else {
            // Before KITKAT the script result is passed to the bridge method, which calls
            // handleFinalLoadSuccessView on the UI thread.
            mWebView.loadUrl("javascript:window.ixriza_html_header_meta.parseHtmlHeaderMetaData(" +
                    "(function () { \n" +
                    "    var data = {}; \n" +
                    "    var $sdkMetas = document.querySelectorAll('[ixriza-sdk-field]'); \n" +
                    "    for (var i = 0; i  < $sdkMetas.length; i++) { \n" +
                    "        data[$sdkMetas[i].getAttribute('ixriza-sdk-field')] = $sdkMetas[i].getAttribute('ixriza-sdk-value') || ''; \n" +
                    "    }; \n" +
                    "    return JSON.stringify(data); \n" +
                    "})() \n" +
                    ");");
        }

        // Waits on the io scheduler, delivers on the main thread and is disposed on ON_DESTROY, so
        // it never touches views after the activity has been destroyed.
        Observable.timer(META_JS_PARSE_WATCHER_INTERVAL_TIME, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())//调用线程
                .observeOn(AndroidSchedulers.mainThread())//回调
                .as(AutoDispose.autoDisposable(
                        AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)
                ))
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        // Forces the success view only when no meta result arrived within the 3000
                        // ms.
                        if (!mMetaJsParseFinished) {
                            handleFinalLoadSuccessView(null);
                        }
                    }
                });
    }

    /**
     * 根据读取的数据，判断是否显示页面头部
     */
    private void handleFinalLoadSuccessView(String value) {
        // Setting this first stops a pending timer from running the method a second time. A meta
        // result that arrives after the timer has fired still applies its header choice.
        mMetaJsParseFinished = true;
        // When no model comes back, as with a null or empty value, the header visibility stays as
        // it was.
        OmtHtmlHeaderMetaModel model = GsonUtil.fromJson(value, OmtHtmlHeaderMetaModel.class);
        if (model != null) {
            if (model.isWithHeader()) {
                mWebViewHeaderContainer.setVisibility(View.VISIBLE);
            } else {
                mWebViewHeaderContainer.setVisibility(View.GONE);
            }
        }

        //显示WebView容器，隐藏加载状态
        mWebViewContainer.setVisibility(View.VISIBLE);
        // Reached on every success path, so the page is shown even when no header decision was
        // made.
        mLoadStatusContainer.setVisibility(View.GONE);
    }

    /**
     * Creates a new instance on each call. It is called once, in onCreateActivity, after
     * mIsLottery has been read.
     */
    public IJsInterface getJsInterface(){
        if (mIsLottery){
            return new LotteryJsInterface();
        }else {
            return new SocialJsInterface();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mJsInterface != null) {
            // Results are passed to the bound interface so that its onActivityResult override can
            // handle them.
            mJsInterface.onActivityResult(requestCode,resultCode,data);
        }
    }

    /**
     * Both setTitle overrides write to the header TextView instead of the window title. They need
     * mWebViewHeaderTitle, which onCreateActivity sets.
     */
    @Override
    public void setTitle(CharSequence title) {
        mWebViewHeaderTitle.setText(title);
    }

    @Override
    public void setTitle(int titleId) {
        mWebViewHeaderTitle.setText(titleId);
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page history first and closes the activity only when there is no
        // earlier page.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else{
            super.onBackPressed();
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.load_status_back_btn ) {
            finish();
        } else if (v.getId() == R.id.header_back_btn) { //返回
            onBackPressed();
        } else if (v.getId() == R.id.header_close_btn) { //关闭
            finish();
        }
    }

    @Override
    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    public void onCreateActivity(Bundle savedInstanceState) {

        // The game language is applied before setContentView so that the inflated layout's strings
        // use it.
        LanguageUtil.updateLanguage(this, IxriZaCore.getGameLanguage());
        setContentView(R.layout.ixriza_social_webview_activity);

        Intent intent = getIntent();

        mUrl = intent.getStringExtra(KEY_URL);
        mIsLottery = intent.getBooleanExtra(KEY_IS_LOTTERY, false);
        KeyboardAdjuster.attach(this);
        mLoadStatusContainer = (ViewGroup) findViewById(R.id.webview_load_status_container);
        mLoadProgressBar = (ProgressBar) findViewById(R.id.load_progress_bar);
        mLoadErrorImg = (ImageView) findViewById(R.id.load_error_img);
        mLoadStatusText = (TextView) findViewById(R.id.load_status_text);
        findViewById(R.id.load_status_back_btn).setOnClickListener(this);
        ((TextView) findViewById(R.id.load_status_back_text)).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        mWebViewContainer = (ViewGroup) findViewById(R.id.webview_container);
        // INVISIBLE instead of GONE keeps the web container in the layout while the page loads.
        mWebViewContainer.setVisibility(View.INVISIBLE);
        mWebViewHeaderContainer = (ViewGroup) findViewById(R.id.webview_header_container);
        findViewById(R.id.header_back_btn).setOnClickListener(this);
        mWebViewHeaderTitle = (TextView) findViewById(R.id.header_title);
        findViewById(R.id.header_close_btn).setOnClickListener(this);
        mWebView = findViewById(R.id.web_view);
        mWebView.setWebChromeClient(mWebChromeClient);
        mWebView.setWebViewClient(mWebViewClient);

        // Bound before loadUrl, so the page can use the bridge from its first script.
        mJsInterface = getJsInterface();
        if (mJsInterface != null) {
            mJsInterface.bind(this, mWebView);
        }

        /**
         * 仅在Android4.4之前的系统使用，后面的版本使用evaluateJavascript
         * JS中的全局变量名：ixriza_html_header_meta
         */

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // This bridge is registered only when evaluateJavascript is unavailable, and it
            // receives the meta result from loadSuccessView.
            mWebView.addJavascriptInterface(new OmtHtmlHeaderMetaJsInterface(), OmtHtmlHeaderMetaJsInterface.JS_INTERFACE_NAME);
        }
        WebSettings webSettings = mWebView.getSettings();
        ServerConfig serverConfig = ServerConfigManager.getInstance().getServerConfig();
        // Caching is turned off unless a server config exists and allows H5 caching. A missing
        // config also turns it off.
        if(serverConfig == null || !serverConfig.isH5LoadCache()) {
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        mErrorLoad = false;
        try {
            // The session is looked up for the same URL that is loaded below. Any exception falls
            // back to plain loading without a session.
            sonicSession = SonicEngine.getInstance().getSession(mUrl);
        } catch (Exception e){
            e.printStackTrace();
            sonicSession = null;
        }


        mWebView.loadUrl(mUrl);
    }

    @Override
    public void onDestroy() {
        // Both bridges are removed before the WebView is destroyed.
        super.onDestroy();
        if (mJsInterface != null) {
            mJsInterface.unbind();
        }
        if (mWebView != null) {
            mWebView.removeJavascriptInterface(OmtHtmlHeaderMetaJsInterface.JS_INTERFACE_NAME);
            mWebView.destroy();
        }
    }


    /**
     * Bridge for the meta result, created by the activity only before KITKAT.
     */
    public class OmtHtmlHeaderMetaJsInterface {

        public static final String JS_INTERFACE_NAME = "ixriza_html_header_meta";

        private OmtHtmlHeaderMetaJsInterface() {
        }

        @JavascriptInterface
        public void parseHtmlHeaderMetaData(final String metaValue){
            // Bridge methods run off the UI thread, so the view update is posted to it.
            SocialWebViewActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleFinalLoadSuccessView(metaValue);
                }
            });
        }

    }

}
