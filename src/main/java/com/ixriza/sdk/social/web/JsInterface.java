/*
 * Base class for JavaScript bridges that keep an Activity and a SocialWebView and register
 * themselves on that view under getJsInterfaceName(). bind always calls unbind first, so binding a
 * second time drops the old registration before the new one is made. hasBind is true only between
 * bind and unbind.
 */
package com.ixriza.sdk.social.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;

/**
 * JS接口的基础类
 *
 */

public abstract class JsInterface implements IJsInterface{

    public Activity mActivity;

    public SocialWebView mWebView;

    @SuppressLint({"AddJavascriptInterface", "JavascriptInterface"})
    @Override
    public void bind(Activity activity, SocialWebView webView) {
        // Both arguments are required, and a null one throws before any existing binding is
        // touched.
        if (activity == null || webView == null){
            throw new IllegalArgumentException("参数不能为空");
        }

        //先释放
        unbind();

        this.mActivity = activity;
        this.mWebView = webView;
        // The interface is removed by this same name in unbind, so getJsInterfaceName() must
        // return the same value for the whole lifetime of the object.
        this.mWebView.addJavascriptInterface(this,getJsInterfaceName());
    }

    public boolean hasBind() {
        return this.mActivity != null && this.mWebView != null;
    }

    @Override
    public void unbind() {
        // Safe to call when nothing is bound. Clearing the fields afterwards makes hasBind()
        // return false.
        if (mWebView != null) {
            mWebView.removeJavascriptInterface(getJsInterfaceName());
        }
        this.mWebView = null;
        this.mActivity = null;
    }

    /**
     * The default does nothing. Subclasses that start activities override this to receive their
     * results.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

    }
}
