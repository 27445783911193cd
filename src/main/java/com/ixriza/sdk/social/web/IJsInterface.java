/*
 * Contract for a page's JS bridge: bound to an activity and its web view, later unbound, given
 * that activity's results, and exposed under its own name.
 */
package com.ixriza.sdk.social.web;

import android.app.Activity;
import android.content.Intent;

/**
 * A JS bridge that a page of SocialWebViewActivity talks to under getJsInterfaceName().
 */
public interface IJsInterface {
    void bind(Activity activity, SocialWebView webView);

    void unbind();

    void onActivityResult(int requestCode, int resultCode, Intent intent);

    String getJsInterfaceName();
}
