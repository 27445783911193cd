package com.ixriza.sdk.user.base;

import com.ixriza.sdk.user.base.model.IxriZaUserInfo;

/**
 * Receives login results. onUserReload is called right after IxriZaCore.release() in
 * handleGameReload.
 */
public interface OnUserCallbackListener {
    void onUserLoginFailed();
    void onUserLoginSuccess(IxriZaUserInfo ixriZaUserInfo);
    void onUserReload();
}
