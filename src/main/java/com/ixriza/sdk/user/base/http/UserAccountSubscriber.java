package com.ixriza.sdk.user.base.http;

import android.text.TextUtils;

import com.ixriza.sdk.core.http.observer.SdkHttpResultObserver;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.model.AccountInfo;
import com.ixriza.sdk.user.base.securitypwd.SecurityPwdManager;

/**
 * Base observer for responses whose data is an account. It parses the account, merges it into
 * AccountManager, and passes the stored result (not the raw server copy) to subclasses.
 */
public abstract class UserAccountSubscriber extends SdkHttpResultObserver {

    public UserAccountSubscriber() {
    }

    public UserAccountSubscriber(boolean needShowLoading) {
        super(needShowLoading);
    }

    @Override
    public void onSuccess(String dataJsonStr) throws Exception {
        AccountInfo info = AccountInfo.parseAccountInfo(dataJsonStr);
        // Bad JSON makes parseAccountInfo return null, and so does an empty or null body. Throwing
        // sends the response down the failure path, so onParseAccountSuccess never sees null.
        if (info == null) {
            throw new Exception("Server returned account info is null.");
        }

        // Runs before the merge, so overrides see the server's copy as sent.
        onGetServerReturnedAccount(info);

        AccountInfo updatedAccountInfo = AccountManager.getInstance().updateAccount(info);

        // Only normal (type 02) accounts with a user ID fetch security-password status. Guest and
        // channel accounts skip it.
        if (updatedAccountInfo.isNormalUser() && !TextUtils.isEmpty(updatedAccountInfo.getUserId())) {
            SecurityPwdManager.getInstance().fetchSecurityPwdStatusFromServer();
        }

        onParseAccountSuccess(updatedAccountInfo);
    }

    /**
     * Get the account information returned by the server
     *
     * @param serverAccount The account information returned by the server
     */
    public void onGetServerReturnedAccount(AccountInfo serverAccount) {
    }

    /**
     * The method of parsing user information successfully
     * @param updatedAccount The updated account information
     */
    public abstract void onParseAccountSuccess(AccountInfo updatedAccount);
}
