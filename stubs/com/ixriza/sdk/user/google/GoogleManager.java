// Stand-in for the SDK's Google sign-in module and Google Play games sign-in: Google signs in this install's
// Google identity at once (no account picker); the user centre does the rest (SignInStandIn).
package com.ixriza.sdk.user.google;

import android.app.Activity;
import android.content.Intent;

import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.ixriza.sdk.user.standin.SignInStandIn;

/**
 * The Activity and switchAccount are ignored and no picker or cancel ever happens; a bind always
 * targets AccountManager's current user id.
 */
public class GoogleManager {

    private static final GoogleManager INSTANCE = new GoogleManager();

    private SignInStandIn.Call call;

    public static GoogleManager getInstance() {
        return INSTANCE;
    }

    public void loginWithGoogleGames(Activity activity, UserApiActionCallback callback) {
        signIn(SignInStandIn.LOGIN, null, callback);
    }

    public void registerWithGoogleGames(Activity activity, UserApiActionCallback callback) {
        signIn(SignInStandIn.REGISTER, null, callback);
    }

    /**
     * Binds to the signed-in account. switchAccount asks Google to offer its account picker again; the
     * stand-in's picker has the one identity of this install.
     */
    public void bindWithGoogleGames(Activity activity, boolean switchAccount, UserApiActionCallback callback) {
        signIn(SignInStandIn.BIND, AccountManager.getInstance().getUserId(), callback);
    }

    private void signIn(int mode, String userId, UserApiActionCallback callback) {
        call = SignInStandIn.signIn(mode, "google", SignInStandIn.identity("google", "Google player"), userId, callback);
    }

    /** Google's sign-in screen is not shown by the stand-in, so no activity result is Google's. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** The screen that asked is going: its callback is no longer told. */
    public void release() {
        if (call != null) {
            call.cancel();
            call = null;
        }
    }
}
