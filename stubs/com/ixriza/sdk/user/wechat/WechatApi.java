// Stand-in for the WeChat OpenSDK login (SendAuth) and the WeChat app: doLogin asks WeChat, which authorizes this
// install's WeChat identity at once and answers at <package>.wxapi.WXEntryActivity with the auth response;
// handleLoginResult reads it and completes the parked sign-in through the user centre (SignInStandIn).
package com.ixriza.sdk.user.wechat;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.ixriza.sdk.user.standin.SignInStandIn;

import java.util.UUID;

public class WechatApi {

    /** Extras of a WeChat response (OpenSDK names). */
    static final String EXTRA_COMMAND_TYPE = "_wxapi_command_type";
    static final String EXTRA_ERROR_CODE = "_wxapi_baseresp_errcode";
    static final String EXTRA_AUTH_CODE = "_wxapi_sendauth_resp_token";
    static final String EXTRA_AUTH_STATE = "_wxapi_sendauth_resp_state";
    static final int COMMAND_SENDAUTH = 1;
    static final int ERR_OK = 0;

    private static final WechatApi INSTANCE = new WechatApi();

    private int mode;
    private String userId;
    private UserApiActionCallback callback;
    private boolean parked;
    private String state;

    public static WechatApi getInstance() {
        return INSTANCE;
    }

    /** The sign-in that the next WeChat authorization completes. */
    synchronized void park(int mode, String userId, UserApiActionCallback callback) {
        this.mode = mode;
        this.userId = userId;
        this.callback = callback;
        this.parked = true;
        this.state = null;
    }

    /** Sends the auth request to WeChat; WeChat answers at the WXEntryActivity alias. */
    public synchronized void doLogin(final Activity activity) {
        if (!parked) {
            return;
        }
        state = UUID.randomUUID().toString().replace("-", "");
        // Unlike WeChat, where the user can refuse or cancel, this answer always carries ERR_OK
        // and a fresh random auth code, and echoes the state just issued so handleLoginResult
        // accepts it.
        final Intent answer = new Intent()
                .setClassName(activity.getPackageName(), activity.getPackageName() + ".wxapi.WXEntryActivity")
                .putExtra(EXTRA_COMMAND_TYPE, COMMAND_SENDAUTH)
                .putExtra(EXTRA_ERROR_CODE, ERR_OK)
                .putExtra(EXTRA_AUTH_CODE, UUID.randomUUID().toString().replace("-", ""))
                .putExtra(EXTRA_AUTH_STATE, state);
        System.out.println("wechat -> authorize");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                activity.startActivity(answer);
            }
        });
    }

    /**
     * Reads WeChat's auth response from the intent, whatever the codes; an intent without the answer to
     * the request sent is not WeChat's and is ignored. A refused authorization ends the sign-in.
     */
    public void handleLoginResult(int requestCode, int resultCode, Intent intent) {
        int signInMode;
        String signInUserId;
        UserApiActionCallback signInCallback;
        synchronized (this) {
            if (intent == null || !parked || state == null
                    || intent.getIntExtra(EXTRA_COMMAND_TYPE, 0) != COMMAND_SENDAUTH
                    || !state.equals(intent.getStringExtra(EXTRA_AUTH_STATE))) {
                return;
            }
            parked = false;
            state = null;
            signInMode = mode;
            signInUserId = userId;
            signInCallback = callback;
            callback = null;
        }
        if (intent.getIntExtra(EXTRA_ERROR_CODE, -1) != ERR_OK) {
            return;
        }
        SignInStandIn.signIn(signInMode, "wechat", SignInStandIn.identity("wechat", "WeChat user"), signInUserId, signInCallback);
    }
}
