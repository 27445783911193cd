// Stand-in for the SDK's Facebook sign-in module and the Facebook SDK: Facebook signs in this install's
// Facebook identity at once (no login screen) and keeps its session until logout; the user centre does the rest
// (SignInStandIn).
package com.ixriza.sdk.user.facebook;

import android.app.Activity;
import android.content.Intent;

import com.ixriza.sdk.component.util.SharedPrefUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.ixriza.sdk.user.standin.SignInStandIn;

import lib.user.base.state.notify.StatusNotifier;

/**
 * Every sign-in here uses one stored Facebook identity and ignores the Activity, so, unlike the
 * Facebook SDK, the user can't cancel or pick another account; the session flag is set before the
 * user centre answers.
 */
public class FacebookManager {

    private static final FacebookManager INSTANCE = new FacebookManager();
    private static final String SESSION_KEY = "facebookSession";

    private SignInStandIn.Call call;

    public static FacebookManager getInstance() {
        return INSTANCE;
    }

    public void loginWithFacebook(Activity activity, UserApiActionCallback callback) {
        signIn(SignInStandIn.LOGIN, null, callback);
    }

    public void registerWithFacebook(Activity activity, UserApiActionCallback callback) {
        signIn(SignInStandIn.REGISTER, null, callback);
    }

    public void bindWithFacebook(Activity activity, String userId, UserApiActionCallback callback) {
        signIn(SignInStandIn.BIND, userId, callback);
    }

    private void signIn(int mode, String userId, UserApiActionCallback callback) {
        prefs().putBoolean(SESSION_KEY, true);
        call = SignInStandIn.signIn(mode, "facebook", SignInStandIn.identity("facebook", "Facebook user"), userId, callback);
    }

    /** Whether a Facebook session is open on this install. */
    public boolean isLogin() {
        return prefs().getBoolean(SESSION_KEY);
    }

    /** Ends the Facebook session and tells the screens that show it. */
    public void logout() {
        prefs().putBoolean(SESSION_KEY, false);
        StatusNotifier.getInstance().notifyStatusChanged();
    }

    /** Facebook's login screen is not shown by the stand-in, so no activity result is Facebook's. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** The screen that asked is going: its callback is no longer told. The session stays. */
    public void release() {
        if (call != null) {
            call.cancel();
            call = null;
        }
    }

    private static SharedPrefUtil prefs() {
        return new SharedPrefUtil(IxriZaCore.getApplicationContext(), "SignInStandIn");
    }
}
