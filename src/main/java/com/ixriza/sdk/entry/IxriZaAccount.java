/*
 * Static entry points for the game. Each call passes straight to LoginManager, ActivityLauncher,
 * AccountManager or GoogleBridge, and only isAccountBound adds logic of its own.
 */
package com.ixriza.sdk.entry;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.ixriza.sdk.entry.activity.ActivityLauncher;
import com.ixriza.sdk.entry.thirdparty.GoogleBridge;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.LoginManager;
import com.ixriza.sdk.user.base.OnUserCallbackListener;
import com.ixriza.sdk.user.base.model.AccountInfo;

/**
 * Account facade for the game: channel login, the account centre and the bound-account query.
 */
public class IxriZaAccount {

    public static void loginWithChannel(Activity activity, String channelCode, String channelUser, OnUserCallbackListener listener) {
        // The outcome arrives through the listener, not as a return value.
        LoginManager.getInstance().loginWithChannel(activity, channelCode, channelUser, listener);
    }

    public static void showSwitchAccountView(Activity activity) {
        // Launches the user centre screen from the given activity.
        ActivityLauncher.launchUserCenter(activity);
    }

    /**
     * True when an account is logged in that is not a guest and has an email or a provider bound,
     * the same test the account centre uses for its "secured" line.
     */
    public static boolean isAccountBound() {
        AccountInfo account = AccountManager.getInstance().getLoginedAccount();
        // No login, or a guest login, counts as unbound whatever fields the account holds.
        if (account == null || account.isGuest()) {
            return false;
        }
        // One non-empty field is enough. For example, a non-guest account with only a Google name
        // gives true, while six empty or null fields give false.
        return !TextUtils.isEmpty(account.getEmail()) || !TextUtils.isEmpty(account.getFacebookName())
                || !TextUtils.isEmpty(account.getGoogleName()) || !TextUtils.isEmpty(account.getInstagramName())
                || !TextUtils.isEmpty(account.getWechatName()) || !TextUtils.isEmpty(account.getQqName());
    }

    public static void onGoogleLoginResult(int requestCode, int resultCode, Intent data) {
        // Takes the host activity's onActivityResult arguments and passes them unchanged to
        // GoogleBridge.
        GoogleBridge.onActivityResult(requestCode, resultCode, data);
    }
}
