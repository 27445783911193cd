/*
 * Callbacks for login stages: before login, remote login failure or success with the account, and
 * a failed session-id check for an account.
 */
package com.ixriza.sdk.user.base;

import com.ixriza.sdk.user.base.model.AccountInfo;

/**
 * A party told of login events through UserInstanceManager.
 */
public interface IUserInstance {
    void onBeforeLogin();

    void onRemoteLoginFailed();

    void onRemoteLoginSuccess(AccountInfo accountInfo);

    void onRemoteVerifySessionIdFailed(String account);
}
