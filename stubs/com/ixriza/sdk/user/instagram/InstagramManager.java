// Stand-in for the SDK's Instagram sign-in module and Instagram's authorization page: authorize grants at once
// with an auth code for this install's Instagram identity; the user centre does the rest (SignInStandIn).
package com.ixriza.sdk.user.instagram;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ixriza.sdk.component.util.ToastUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.ixriza.sdk.user.standin.SignInStandIn;

import java.util.UUID;

import app.sdk.build.user.instagram.InstagramAuthListener;

/**
 * Unlike Instagram's page, which can be denied, authorize only ever reports success, and does
 * nothing without a listener; a sign-in accepts only the last issued code, once, and any other
 * code ends with a toast and onComplete alone.
 */
public class InstagramManager {

    private static final InstagramManager INSTANCE = new InstagramManager();

    private InstagramAuthListener authListener;
    private String issuedCode;
    private SignInStandIn.Call call;

    public static InstagramManager getInstance() {
        return INSTANCE;
    }

    /** A screen starts using Instagram: no authorization of an earlier screen counts. */
    public void init(Activity activity) {
        authListener = null;
        issuedCode = null;
    }

    public void setAuthListener(InstagramAuthListener listener) {
        authListener = listener;
    }

    /** Instagram's authorization page grants at once; the listener gets the auth code on the main thread. */
    public void authorize(Activity activity) {
        final InstagramAuthListener listener = authListener;
        if (listener == null) {
            return;
        }
        issuedCode = UUID.randomUUID().toString().replace("-", "");
        final String code = issuedCode;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(code);
            }
        });
    }

    public void loginWithInstagram(Activity activity, String authCode, UserApiActionCallback callback) {
        signIn(SignInStandIn.LOGIN, authCode, null, callback);
    }

    public void registerWithInstagram(Activity activity, String authCode, UserApiActionCallback callback) {
        signIn(SignInStandIn.REGISTER, authCode, null, callback);
    }

    /** The callers pass the auth code first, then the user id. */
    public void bindWithInstagram(Activity activity, String authCode, String userId, UserApiActionCallback callback) {
        signIn(SignInStandIn.BIND, authCode, userId, callback);
    }

    private void signIn(int mode, String authCode, String userId, UserApiActionCallback callback) {
        if (issuedCode == null || !issuedCode.equals(authCode)) {
            ToastUtil.showToastShort(IxriZaCore.getApplicationContext(), "Instagram authorization failed");
            if (callback != null) {
                callback.onComplete();
            }
            return;
        }
        issuedCode = null;
        call = SignInStandIn.signIn(mode, "instagram", SignInStandIn.identity("instagram", "Instagram user"), userId, callback);
    }

    /** The screen that asked is going: its listener and callback are no longer told. */
    public void release() {
        authListener = null;
        if (call != null) {
            call.cancel();
            call = null;
        }
    }
}
