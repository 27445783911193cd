/*
 * Process-wide singleton holding the logged-in account in memory and persisting accounts, channel
 * bindings and a login-error flag in a private SharedPreferences file. Reads of the user id and
 * session id fall back to the persisted account while no account is held in memory. updateAccount
 * is the main write path: it merges the session id, stamps the account, persists it and notifies
 * registered listeners. Methods that touch the in-memory or persisted account are synchronized on
 * the instance.
 */
package com.ixriza.sdk.user.base;

import android.text.TextUtils;

import com.ixriza.sdk.component.util.SharedPrefUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.identifier.IxriZaIdentifier;
import com.ixriza.sdk.user.base.model.AccountInfo;
import com.ixriza.sdk.user.base.model.ChannelInfo;
import com.ixriza.sdk.user.base.model.IxriZaUserInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AccountManager {

    /**
     * These strings name entries already persisted on devices. Changing one makes data saved under
     * the old name unreachable.
     */
    private static final String SP_NAME = "SdkAccount";
    private static final String SP_KEY_ACCOUNT_INFO = "AccountInfo";
    private static final String SP_KEY_CHANNEL = "ChanelInfo";

    private static String SP_KEY_V3_LOGIN_BUSINESS_ERROR = "V3LoginBusinessError";

    /**
     * Null means no account is held in memory yet. This is not the same as nothing being
     * persisted.
     */
    private AccountInfo loginedAccount;

    /**
     * Copy-on-write lets updateAccount iterate the listeners while others register or unregister,
     * without a ConcurrentModificationException.
     */
    private List<OnAccountInfoChangedListener> accountInfoChangedListenerList = new CopyOnWriteArrayList<>();
    private SharedPrefUtil sharedPrefUtil;

    public static AccountManager getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * The constructor reads IxriZaCore's application context when the holder class first creates
     * the instance. That context must therefore be available before the first getInstance call.
     */
    private AccountManager() {
        sharedPrefUtil = new SharedPrefUtil(IxriZaCore.getApplicationContext(), SP_NAME);
    }

    /**
     * Drops only the in-memory account. The persisted copy stays, so getSessionId and getUserId
     * keep returning the stored values.
     */
    public void clear() {
        loginedAccount = null;
    }

    /**
     * The account is built but neither stored in memory nor persisted. The device id doubles as
     * the user id, and text fields are empty rather than null.
     */
    public AccountInfo createGuestAccount() {
        AccountInfo accountInfo = new AccountInfo();
        accountInfo.setUserType(AccountInfo.TYPE_GUEST);
        String userId = IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext()).getDeviceIdSync();
        accountInfo.setUserId(userId);
        accountInfo.setSessionId("");
        accountInfo.setEmail("");
        accountInfo.setName("");
        accountInfo.setImage("");
        accountInfo.setLastLoginTime(System.currentTimeMillis());
        accountInfo.setCanAutoLogin(true);
        return accountInfo;
    }

    public synchronized AccountInfo getAccountFromSp() {
        return AccountInfo.parseAccountInfo(sharedPrefUtil.getString(SP_KEY_ACCOUNT_INFO));
    }

    public ChannelInfo getChannelInfoFromSp(){
        return ChannelInfo.parseChannelInfo(sharedPrefUtil.getString(SP_KEY_CHANNEL, ""));
    }

    /**
     * Returns a clone, so callers can't change the held account without going through
     * updateAccount or setLoginedAccount.
     */
    public synchronized AccountInfo getLoginedAccount() {
        return loginedAccount == null ? null : loginedAccount.clone();
    }

    public IxriZaUserInfo getIxriZaUserInfo() {
        if (loginedAccount == null) {
            return new IxriZaUserInfo();
        }
        return IxriZaUserInfo.parse(loginedAccount);
    }

    /**
     * With no account in memory, the stored session id is used. If none is stored, or it is empty,
     * the result is "" rather than null.
     */
    public synchronized String getSessionId() {
        if (loginedAccount == null) {
            AccountInfo accountFromSp = getAccountFromSp();
            if (accountFromSp != null) {
                String sessionId = accountFromSp.getSessionId();
                if(!TextUtils.isEmpty(sessionId)) {
                    return sessionId;
                }
            }
            return "";
        } else {
            return loginedAccount.getSessionId();
        }
    }

    public synchronized String getUserId() {
        if (loginedAccount == null) {
            AccountInfo accountFromSp = getAccountFromSp();
            if (accountFromSp != null) {
                String userId = accountFromSp.getUserId();
                if(!TextUtils.isEmpty(userId)) {
                    return userId;
                }
            }
            return "";
        } else {
            return loginedAccount.getUserId();
        }
    }

    // 用于检测 V3版本中曾经发生过登录态丢失的错误，需要重新拉起登陆页面
    public boolean getV3LoginBusinessError() {
        return sharedPrefUtil.getBoolean(SP_KEY_V3_LOGIN_BUSINESS_ERROR);
    }

    /**
     * Null and already-registered listeners are ignored, so each listener is notified at most once
     * per update.
     */
    public void registerAccountInfoChangedListener(OnAccountInfoChangedListener accountInfoChangedListener) {
        if (accountInfoChangedListener != null && !accountInfoChangedListenerList.contains(accountInfoChangedListener)) {
            accountInfoChangedListenerList.add(accountInfoChangedListener);
        }
    }

    /**
     * Clears the memory copy, then overwrites the stored account with whatever
     * parseAccountInfoToJsonStr produces for null.
     */
    public void reset() {
        clear();
        saveAccountToSp(null);
    }

    public synchronized void saveAccountToSp(AccountInfo accountInfo) {
        sharedPrefUtil.putString(SP_KEY_ACCOUNT_INFO, AccountInfo.parseAccountInfoToJsonStr(accountInfo));
    }

    public void saveChannelInfo(String userId, String channelCode, String channelUser) {
        ChannelInfo channelInfo = new ChannelInfo();
        channelInfo.setUserId(userId);
        channelInfo.setChannelCode(channelCode);
        channelInfo.setChannelUser(channelUser);

        sharedPrefUtil.putString(SP_KEY_CHANNEL, ChannelInfo.parseChannelInfoToJsonStr(channelInfo));
    }

    public void saveV3LoginBusinessError(boolean error) {
        sharedPrefUtil.putBoolean(SP_KEY_V3_LOGIN_BUSINESS_ERROR, error);
    }

    public synchronized void setLoginedAccount(AccountInfo loginedAccount) {
        this.loginedAccount = loginedAccount;
    }

    public void unregisterAccountInfoChangedListener(OnAccountInfoChangedListener accountInfoChangedListener) {
        if (accountInfoChangedListener != null && accountInfoChangedListenerList.contains(accountInfoChangedListener)) {
            accountInfoChangedListenerList.remove(accountInfoChangedListener);
        }
    }

    /**
     * A null argument changes nothing and returns a copy of the current account, or null if there
     * is none.
     */
    public synchronized AccountInfo updateAccount(AccountInfo accountInfo) {
        if (accountInfo == null) {
            return loginedAccount == null ? null : loginedAccount.clone();
        }
        // An update without a session id keeps the previous one. For example, if the held account
        // has session "s1" and the update has "", the saved account still has "s1".
        if (loginedAccount != null && TextUtils.isEmpty(accountInfo.getSessionId())) {
            accountInfo.setSessionId(loginedAccount.getSessionId());
        }
        setLoginedAccount(accountInfo);
        loginedAccount.setLastLoginTime(System.currentTimeMillis());
        loginedAccount.setCanAutoLogin(true);
        // A successful update clears the flag that makes login() send the user straight to the
        // third-party login page.
        saveV3LoginBusinessError(false);
        saveAccountToSp(loginedAccount);
        // Listeners get the held instance itself, not a clone. Only the caller gets a copy.
        for (OnAccountInfoChangedListener accountInfoChangedListener : accountInfoChangedListenerList) {
            if (accountInfoChangedListener != null) {
                accountInfoChangedListener.onAccountInfoChanged(loginedAccount);
            }
        }
        return loginedAccount.clone();
    }

    /**
     * Holder idiom: the static field is initialized when this class is first used, which the JVM
     * performs once, under its class-initialization lock.
     */
    public static final class InstanceHolder {

        private static final AccountManager instance = new AccountManager();

        private InstanceHolder() {}

        public static AccountManager getInstance() {
            return instance;
        }
    }

    public interface OnAccountInfoChangedListener {
        void onAccountInfoChanged(AccountInfo accountInfo);
    }
}
