/*
 * Runs the login flows against the user server and reports their outcome to one callback listener,
 * the registered user instances and an EventBus event. login() uses device identifiers,
 * loginWithChannel() uses a channel code and channel user, and verifySessionId() checks a known
 * session id. When the request fails without a server error code, the first two fall back to the
 * persisted account if it matches. An expired session sets a persisted flag and shows a
 * non-cancelable dialog whose button reloads the game. The listener is shared state: each login
 * call replaces it.
 */
package com.ixriza.sdk.user.base;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import common.framework.app.event.account.UserLoginEvent;

import com.ixriza.sdk.component.http.IAsyncObservableGenerator;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.component.util.DeviceUtil;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.component.util.SharedPrefUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.SdkRequestBodyFactory;
import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.core.provider.EntryProvider;
import com.ixriza.sdk.core.provider.ReportProvider;
import com.ixriza.sdk.user.base.http.UserAccountSubscriber;
import com.ixriza.sdk.user.base.http.UserBaseApiServiceFactory;
import com.ixriza.sdk.user.base.model.AccountInfo;
import com.ixriza.sdk.user.base.model.ChannelInfo;
import com.ixriza.sdk.user.base.widget.TipDialog;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

public class LoginManager {

    private static final String TAG = LoginManager.class.getSimpleName();

    /**
     * A separate preferences file from AccountManager's. It holds only the flag that records
     * whether a registration has been reported.
     */
    private static final String SP_NAME = "SdkLoginInfo";
    private static final String SP_KEY_HAS_REGISTERED_GUEST_ACCOUNT = "HasRegisteredGuestAccount";

    private SharedPrefUtil sharedPrefUtil;
    /**
     * Set by login and loginWithChannel and read later by async callbacks and handleGameReload. A
     * newer login call therefore redirects the results of an earlier one still in flight.
     */
    private OnUserCallbackListener onUserCallbackListener;

    public static LoginManager getInstance() {
        return InstanceHolder.getInstance();
    }

    private LoginManager() {
        sharedPrefUtil = new SharedPrefUtil(IxriZaCore.getApplicationContext(), SP_NAME);
    }

    /**
     * reportLogin is true only after a fresh server login. Then a login is always reported, and a
     * registration is reported once until reset clears the flag. The callback reads
     * AccountManager's current account, not the argument, which is why the offline fallbacks call
     * setLoginedAccount before this.
     */
    private void handleRemoteLoginSuccess(AccountInfo accountInfo, boolean reportLogin) {
        if (reportLogin) {
            ReportProvider.reportLogin();
            if (!sharedPrefUtil.getBoolean(SP_KEY_HAS_REGISTERED_GUEST_ACCOUNT)) {
                ReportProvider.reportRegister();
                sharedPrefUtil.putBoolean(SP_KEY_HAS_REGISTERED_GUEST_ACCOUNT, true);
            }
        }
        EventBus.getDefault().post(new UserLoginEvent(accountInfo.getUserId(), accountInfo.getSessionId()));
        UserInstanceManager.getInstance().onRemoteLoginSuccess(accountInfo);
        if (onUserCallbackListener != null) {
            onUserCallbackListener.onUserLoginSuccess(AccountManager.getInstance().getIxriZaUserInfo());
        }
    }

    private void handleRemoteVerifySessionIdFailed(String account) {
        UserInstanceManager.getInstance().onRemoteVerifySessionIdFailed(account);
    }

    /**
     * Does nothing if no login has set a listener. Otherwise core state is released before the
     * host is asked to reload.
     */
    public void handleGameReload() {
        // 登录页面的过期提示框重启逻辑
        if (onUserCallbackListener != null) {
            IxriZaCore.release();
            onUserCallbackListener.onUserReload();
        }
    }


    /**
     * Expects to run on a thread where the dialog can be shown, because handleServerError builds a
     * TipDialog on the given activity.
     */
    public void login(final Activity activity, final OnUserCallbackListener callbackListener) {
        onUserCallbackListener = callbackListener;
        UserInstanceManager.getInstance().onBeforeLogin();
        // After an earlier session loss, the device request is skipped and the third-party login
        // page opens. No listener method is called on this path.
        if(AccountManager.getInstance().getV3LoginBusinessError()){
            EntryProvider.openThirdPartyLoginActivity(false);
            return;
        }
        // The persisted account is read before the request. It is what the error and offline
        // branches below act on.
        final AccountInfo accountInfo = AccountManager.getInstance().getAccountFromSp();
        try {
            IAsyncObservableGenerator<SdkHttpResult> observableGenerator = new IAsyncObservableGenerator<SdkHttpResult>() {
                @Override
                public Observable<SdkHttpResult> generateObservable() {
                    Context context = activity.getApplicationContext();
                    Map<String, Object> map = new HashMap<>();
                    map.put("imei", DeviceUtil.getImei(context));
                    map.put("sn", DeviceUtil.getSerialNumber(context));
                    map.put("androidid", DeviceUtil.getAndroidId(context));
                    return UserBaseApiServiceFactory.getUserBaseApiService().login(SdkRequestBodyFactory.createRequestBody(map));
                }
            };

            IxriZaHttp.execute(observableGenerator, new UserAccountSubscriber(false) {
                @Override
                public boolean handleServerError(String code) {
                    // The flag survives restarts and makes the next login() go to the third-party
                    // page until updateAccount clears it.
                    AccountManager.getInstance().saveV3LoginBusinessError(true);
                    if (accountInfo != null) {
                        // Disabling auto-login is persisted here, not just set on the local copy.
                        accountInfo.setCanAutoLogin(false);
                        AccountManager.getInstance().saveAccountToSp(accountInfo);
                        handleRemoteVerifySessionIdFailed(accountInfo.getName());
                    }

                    // 失败后统一弹提示提醒玩家重新登录
                    TipDialog.Builder builder = new TipDialog.Builder(activity);
                    // The dialog can't be dismissed except through its button, which closes the
                    // keyboard and triggers handleGameReload.
                    builder.setMessage(R.string.sdk_session_expired_tooltip);
                    builder.setPositiveButton(R.string.sdk_ok_button, new TipDialog.OnPositiveButtonClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppUtil.closeInputMethod(activity.getWindow().getDecorView());
                            handleGameReload();
                        }
                    });
                    builder.setCancelable(false);
                    builder.show();
                    return true;
                }

                @Override
                public void onFailed(Throwable e) {
                    // Offline fallback: a stored account with a non-empty session id counts as
                    // logged in. It reports neither login nor registration, because reportLogin is
                    // false.
                    if (accountInfo != null && !TextUtils.isEmpty(accountInfo.getSessionId())) {
                        AccountManager.getInstance().setLoginedAccount(accountInfo);
                        handleRemoteLoginSuccess(accountInfo, false);
                    } else {
                        // Without a usable stored account, user instances are told first, then the
                        // listener.
                        UserInstanceManager.getInstance().onRemoteLoginFailed();
                        if (onUserCallbackListener != null) {
                            onUserCallbackListener.onUserLoginFailed();
                        }
                    }
                }

                @Override
                public void onParseAccountSuccess(AccountInfo accountInfo) {
                    handleRemoteLoginSuccess(accountInfo, true);
                }

                @Override
                public boolean handleNetworkUnavailableError(Throwable e) {
                    return false;
                }
            });


        } catch (Throwable e) {
            // Catches anything thrown while building or starting the request, so the listener
            // still hears of the failure.
            IxriZaLogger.logError(e);
            if (onUserCallbackListener != null) {
                onUserCallbackListener.onUserLoginFailed();
            }
        }
    }

    /**
     * Unlike login(), this path doesn't check the session-loss flag, and a server error ends in a
     * plain failure with no dialog.
     */
    public void loginWithChannel(final Activity activity, final String channelCode, final String channelUser, final OnUserCallbackListener callbackListener) {
        onUserCallbackListener = callbackListener;
        UserInstanceManager.getInstance().onBeforeLogin();

        try {
            IAsyncObservableGenerator<SdkHttpResult> observableGenerator = new IAsyncObservableGenerator<SdkHttpResult>() {
                @Override
                public Observable<SdkHttpResult> generateObservable() {
                    Context context = activity.getApplicationContext();
                    Map<String, Object> map = new HashMap<>();
                    map.put("channelcode", channelCode);
                    map.put("channeluser", channelUser);
                    map.put("imei", DeviceUtil.getImei(context));
                    map.put("sn", DeviceUtil.getSerialNumber(context));

                    return UserBaseApiServiceFactory.getUserBaseApiService().loginWithChannel(SdkRequestBodyFactory.createRequestBody(map));
                }
            };

            IxriZaHttp.execute(observableGenerator, new UserAccountSubscriber(false) {
                @Override
                public boolean handleServerError(String code) {
                    // Any server error code is treated as a login failure. The persisted account
                    // and the flag are left unchanged.
                    UserInstanceManager.getInstance().onRemoteLoginFailed();
                    if (onUserCallbackListener != null) {
                        onUserCallbackListener.onUserLoginFailed();
                    }
                    return true;
                }


                @Override
                public void onFailed(Throwable e) {
                    // Falls back only when the stored channel pair equals the requested one and
                    // both stored records name the same non-empty user id. For example, a stored
                    // channel ("g", "u1", user 42) and a stored account with user 42 succeed
                    // offline for a request ("g", "u1"), but not for ("g", "u2").
                    ChannelInfo channelInfo = AccountManager.getInstance().getChannelInfoFromSp();
                    AccountInfo accountInfo = AccountManager.getInstance().getAccountFromSp();

                    if (channelInfo != null && accountInfo != null) {
                        String savedChannelCode = channelInfo.getChannelCode();
                        String savedChannelUser = channelInfo.getChannelUser();
                        if (channelCode.equals(savedChannelCode) && channelUser.equals(savedChannelUser)) {
                            String userId = channelInfo.getUserId();
                            if (!TextUtils.isEmpty(userId) && userId.equals(accountInfo.getUserId())) {
                                AccountManager.getInstance().setLoginedAccount(accountInfo);
                                handleRemoteLoginSuccess(accountInfo, false);
                                return;
                            }
                        }
                    }
                    UserInstanceManager.getInstance().onRemoteLoginFailed();
                    if (onUserCallbackListener != null) {
                        onUserCallbackListener.onUserLoginFailed();
                    }
                }

                @Override
                public void onParseAccountSuccess(AccountInfo accountInfo) {
                    // Binds the channel pair to the returned user id. onFailed later checks this
                    // binding before reusing the stored account offline.
                    AccountManager.getInstance().saveChannelInfo(accountInfo.getUserId(), channelCode, channelUser);
                    handleRemoteLoginSuccess(accountInfo, true);
                }

                @Override
                public boolean handleNetworkUnavailableError(Throwable e) {
                    return false;
                }
            });
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
            if (onUserCallbackListener != null) {
                onUserCallbackListener.onUserLoginFailed();
            }
        }
    }

    /**
     * Makes the next fresh login report a registration again.
     */
    public void reset() {
        sharedPrefUtil.putBoolean(SP_KEY_HAS_REGISTERED_GUEST_ACCOUNT, false);
    }

    /**
     * An empty session id returns at once, and no callback method runs. account is passed on to
     * onRemoteVerifySessionIdFailed.
     */
    public void verifySessionId(final Activity activity, final String account, final String userId, final String sessionId, final boolean passive, final boolean reportLogin, final UserApiActionCallback callback) {

        if (TextUtils.isEmpty(sessionId)) {
            LogUtil.d("SessionId不能为空！");
            return;
        }

        // The request carries the user id in its body and the session id through
        // createRequestBodyWithSessionId. This is the only one of the three requests that sends a
        // session id.
        IAsyncObservableGenerator<SdkHttpResult> observableGenerator = new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                Map<String, Object> map = new HashMap<>();
                map.put("userid", userId);

                return UserBaseApiServiceFactory.getUserBaseApiService().getInfo(UserBaseApiServiceFactory.createRequestBodyWithSessionId(map, sessionId));
            }
        };


        // passive is passed straight to UserAccountSubscriber, whose handling of it is not in this
        // class.
        IxriZaHttp.execute(observableGenerator, new UserAccountSubscriber(passive) {
            @Override
            public void onFailed(Throwable e) {
                // The superclass handling runs first, then user instances are told. The
                // OnUserCallbackListener is not told.
                super.onFailed(e);
                UserInstanceManager.getInstance().onRemoteLoginFailed();
            }

            @Override
            public void onGetServerReturnedAccount(AccountInfo accountInfo) {
                // Puts the session id used for this request on the account the server returned.
                accountInfo.setSessionId(sessionId);
            }

            @Override
            public void onParseAccountSuccess(AccountInfo accountInfo) {

                // Unlike handleRemoteLoginSuccess, this path posts no EventBus event, never
                // reports a registration, and doesn't notify the OnUserCallbackListener.
                if (reportLogin)
                    ReportProvider.reportLogin();


                if (callback != null) {
                    callback.onSuccess();
                }

                UserInstanceManager.getInstance().onRemoteLoginSuccess(accountInfo);
            }

            @Override
            public void doOnComplete() {
                super.doOnComplete();
                if (callback != null) {
                    callback.onComplete();
                }
            }

            @Override
            public void doOnStart() {
                super.doOnStart();
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public boolean handleServerError(String code) {
                // Only this code gets special handling. For any other code the method just returns
                // false.
                if ("INVALID_AUTHFAIL".equals(code)) {
                    final AccountInfo accountInfo = AccountManager.getInstance().getLoginedAccount();
                    // Auto-login is disabled only when the in-memory account belongs to the user
                    // being verified. The instances and the dialog are triggered either way.
                    if(accountInfo != null && accountInfo.getUserId().equals(userId)){
                        accountInfo.setCanAutoLogin(false);
                        AccountManager.getInstance().saveAccountToSp(accountInfo);
                    }
                    handleRemoteVerifySessionIdFailed(account);

                    TipDialog.Builder builder = new TipDialog.Builder(activity);
                    builder.setMessage(R.string.sdk_session_expired_tooltip);
                    builder.setPositiveButton(R.string.sdk_ok_button, new TipDialog.OnPositiveButtonClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppUtil.closeInputMethod(activity.getWindow().getDecorView());
                            // Goes through the singleton, so the reload uses whichever listener
                            // the latest login set.
                            LoginManager.getInstance().handleGameReload();
                        }
                    });
                    builder.setCancelable(false);
                    builder.show();
                }
                return false;
            }
        });
    }

    /**
     * Holder idiom: the instance is created on first use, under the JVM's class-initialization
     * lock.
     */
    public static class InstanceHolder {

        private static final LoginManager instance = new LoginManager();

        private InstanceHolder() {}

        public static LoginManager getInstance() {
            return instance;
        }
    }
}
