// Stand-in for the SDK's QQ sign-in module and the Tencent QQ SDK: QQ signs in this install's QQ identity at
// once; the user centre does the rest (SignInStandIn).
package com.ixriza.sdk.user.qq;

import android.app.Activity;

import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.ixriza.sdk.user.standin.SignInStandIn;

/**
 * The Activity is ignored and no QQ authorization appears, so the user can't cancel or switch
 * account.
 */
public class QQManager {

    private static final QQManager INSTANCE = new QQManager();

    public static QQManager getInstance() {
        return INSTANCE;
    }

    public void loginWithQQ(Activity activity, UserApiActionCallback callback) {
        signIn(SignInStandIn.LOGIN, null, callback);
    }

    public void registerWithQQ(Activity activity, UserApiActionCallback callback) {
        signIn(SignInStandIn.REGISTER, null, callback);
    }

    public void bindWithQQ(Activity activity, String userId, UserApiActionCallback callback) {
        signIn(SignInStandIn.BIND, userId, callback);
    }

    private void signIn(int mode, String userId, UserApiActionCallback callback) {
        SignInStandIn.signIn(mode, "qq", SignInStandIn.identity("qq", "QQ user"), userId, callback);
    }
}
