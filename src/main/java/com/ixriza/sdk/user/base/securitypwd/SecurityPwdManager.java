/*
 * Manages an account's security password: it opens the dialogs for setting, verifying, changing
 * and closing it, sends the matching requests to the server, and keeps two local values in one
 * preference file, an on/off switch and a verification token. Most request methods build their
 * parameter map inside generateObservable and run it through IxriZaHttp.execute. An anonymous
 * SdkHttpResultObserver then passes start, complete and success to an optional
 * UserApiActionCallback, and shows a generic toast on server errors. When set, close or a status
 * fetch succeeds, the switch is written and SecurityPwdSwitchEvent is posted. When verification
 * succeeds, the token is stored and SecurityPwdVerifiedEvent is posted. isSecurityPwdEnable
 * decides whether the feature applies from login state, server config and the current game server
 * and VIP level, and isUserEnableSecurityPwd also requires the stored switch.
 */
package com.ixriza.sdk.user.base.securitypwd;

import android.app.Activity;
import android.text.TextUtils;

import sdk.user.base.event.securitypwd.SecurityPwdSwitchEvent;

import sdk.user.base.event.securitypwd.SecurityPwdVerifiedEvent;

import com.ixriza.sdk.component.http.IAsyncObservableGenerator;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.SharedPrefUtil;
import com.ixriza.sdk.component.util.ToastUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.SdkRequestBodyFactory;
import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.core.http.observer.SdkHttpResultObserver;
import com.ixriza.sdk.core.serverconfig.ServerConfig;
import com.ixriza.sdk.core.serverconfig.ServerConfigManager;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.R;
import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.ixriza.sdk.user.base.http.UserBaseApiServiceFactory;
import com.ixriza.sdk.user.base.model.AccountInfo;
import com.ixriza.sdk.user.base.securitypwd.ui.CloseSecurityPwdByEmailDialog;
import com.ixriza.sdk.user.base.securitypwd.ui.CloseSecurityPwdDialog;
import com.ixriza.sdk.user.base.securitypwd.ui.ModifySecurityPwdDialog;
import com.ixriza.sdk.user.base.securitypwd.ui.SetSecurityPwdDialog;
import com.ixriza.sdk.user.base.securitypwd.ui.VerifySecurityPwdDialog;
import com.ixriza.sdk.user.base.util.PwdUtil;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * A process-wide singleton reached through getInstance. Every instance method shares the single
 * prefUtil, so the switch and token are read and written in one preference file.
 */
public class SecurityPwdManager {

    private static final String logTag = "SecurityPwdManager";

    /**
     * Both switchStatusKey and tokenKey are stored in this one preference file.
     */
    private static final String prefFileName = "SdkSecurityPwd";
    /**
     * Boolean key holding whether the user has the security password on. saveSwitchStatus writes
     * it and isSecurityPwdSwitchChecked reads it.
     */
    private static String switchStatusKey = "SecurityPwdSwitchStatus";
    /**
     * String key holding the token returned by a successful verifySecurityPwd, which
     * getSecurityPwdToken reads back.
     */
    private static String tokenKey = "SecurityPwdToken";
    /**
     * This runs when the singleton is constructed and reads the application context at that
     * moment. The first getInstance call therefore needs IxriZaCore to already hold it.
     */
    private SharedPrefUtil prefUtil =
            new SharedPrefUtil(IxriZaCore.getApplicationContext(), prefFileName);

    /**
     * Initialization-on-demand holder. The JVM creates instance once, thread-safely, when this
     * nested class is first initialized. That happens on the first getInstance call, which is also
     * when prefUtil reads the application context.
     */
    public static class SecurityPwdHolder {

        private static final SecurityPwdManager instance = new SecurityPwdManager();

        private SecurityPwdHolder() {
        }

        /**
         * The holder is public, so this returns the same object as the outer getInstance.
         */
        public static SecurityPwdManager getInstance() {
            return instance;
        }
    }

    public static SecurityPwdManager getInstance() {
        return SecurityPwdHolder.getInstance();
    }

    /**
     * Private so the holder's field is the only instance.
     */
    private SecurityPwdManager() {

    }

    /**
     * Only opens the dialog. The request itself is made by setSecurityPwd.
     */
    public void showSetSecurityPwdDialog(Activity activity) {
        SetSecurityPwdDialog.create(activity).show();
    }

    /**
     * Turns the security password on for the logged-in user. The plain password is passed through
     * PwdUtil.encryptSDKPwd before it goes into the request body. The user id is read when
     * generateObservable runs, not when this method is called.
     */
    public void setSecurityPwd(final Activity activity,
                               final String password, final UserApiActionCallback actionCallback) {
        IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
                    @Override
                    public Observable<SdkHttpResult> generateObservable() {
                        Map<String, Object> params = new HashMap<>();
                        params.put("userid", AccountManager.getInstance().getUserId());
                        params.put("safepassword", PwdUtil.encryptSDKPwd(password));


                        return UserBaseApiServiceFactory.getSecurityPwdApiService().setUserSafePass(
                                SdkRequestBodyFactory.createRequestBody(params));
                    }
                },
                new SdkHttpResultObserver() {
                    // Every error code gets the same generic toast. The code itself is not
                    // inspected.
                    @Override
                    public boolean handleServerError(String errorCode) {
                        ToastUtil.showToastShort(activity, R.string.sdk_server_error_tooltip);
                        return false;
                    }

                    @Override
                    public void doOnComplete() {
                        // The base class's handling runs first, then the optional callback is told
                        // the request finished.
                        super.doOnComplete();
                        if (actionCallback != null) {
                            actionCallback.onComplete();
                        }
                    }

                    @Override
                    public void doOnStart() {
                        // The base class's start handling runs before the caller's onStart, and a
                        // null callback is skipped.
                        super.doOnStart();
                        if (actionCallback != null) {
                            actionCallback.onStart();
                        }
                    }

                    @Override
                    public void onSuccess(String data) {
                        // The response body is ignored. The switch is saved and the event posted
                        // before the toast and the callback, so a callback that checks
                        // isSecurityPwdSwitchChecked already sees true.
                        saveSwitchStatus(true);
                        ToastUtil.showToastShort(activity,
                                R.string.sdk_set_security_pwd_success_message);
                        if (actionCallback != null) {
                            actionCallback.onSuccess();
                        }
                    }
                });
    }

    /**
     * Turns the security password off by proving the current password. The flow matches
     * setSecurityPwd except for the endpoint and the switch value saved on success.
     */
    public void closeSecurityPwd(final Activity activity,
                                 final String password, final UserApiActionCallback actionCallback) {
        IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
                    @Override
                    public Observable<SdkHttpResult> generateObservable() {
                        Map<String, Object> params = new HashMap<>();
                        params.put("userid", AccountManager.getInstance().getUserId());
                        params.put("safepassword", PwdUtil.encryptSDKPwd(password));


                        return UserBaseApiServiceFactory.getSecurityPwdApiService()
                                .closeBySafePass(
                                SdkRequestBodyFactory.createRequestBody(params));
                    }
                },
                new SdkHttpResultObserver() {
                    @Override
                    public boolean handleServerError(String errorCode) {
                        ToastUtil.showToastShort(activity, R.string.sdk_server_error_tooltip);
                        return false;
                    }

                    @Override
                    public void doOnComplete() {
                        super.doOnComplete();
                        if (actionCallback != null) {
                            actionCallback.onComplete();
                        }
                    }

                    @Override
                    public void doOnStart() {
                        super.doOnStart();
                        if (actionCallback != null) {
                            actionCallback.onStart();
                        }
                    }

                    @Override
                    public void onSuccess(String data) {
                        // Success stores false and posts SecurityPwdSwitchEvent. The saved token
                        // is not touched.
                        saveSwitchStatus(false);
                        ToastUtil.showToastShort(activity,
                                R.string.sdk_close_security_pwd_success_message);
                        if (actionCallback != null) {
                            actionCallback.onSuccess();
                        }
                    }
                });
    }

    /**
     * Another way to turn the password off, using an email verification code instead of the
     * password. The code is sent exactly as given, without passing through PwdUtil.
     */
    public void closeSecurityPwdByEmailVC(final Activity activity,
                                 final String emailCode, final UserApiActionCallback actionCallback) {
        IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
                    @Override
                    public Observable<SdkHttpResult> generateObservable() {
                        Map<String, Object> params = new HashMap<>();
                        params.put("userid", AccountManager.getInstance().getUserId());
                        params.put("emailvc", emailCode);


                        return UserBaseApiServiceFactory.getSecurityPwdApiService()
                                .closeByEmailVc(
                                        SdkRequestBodyFactory.createRequestBody(params));
                    }
                },
                new SdkHttpResultObserver() {
                    @Override
                    public boolean handleServerError(String errorCode) {
                        ToastUtil.showToastShort(activity, R.string.sdk_server_error_tooltip);
                        return false;
                    }

                    @Override
                    public void doOnComplete() {
                        super.doOnComplete();
                        if (actionCallback != null) {
                            actionCallback.onComplete();
                        }
                    }

                    @Override
                    public void doOnStart() {
                        super.doOnStart();
                        if (actionCallback != null) {
                            actionCallback.onStart();
                        }
                    }

                    @Override
                    public void onSuccess(String data) {
                        // Ends with the same local state as closeSecurityPwd: the switch is false
                        // and a switch event is posted.
                        saveSwitchStatus(false);
                        ToastUtil.showToastShort(activity,
                                R.string.sdk_close_security_pwd_success_message);
                        if (actionCallback != null) {
                            actionCallback.onSuccess();
                        }
                    }
                });
    }

    /**
     * Asks the server to send an email code for closeSecurityPwdByEmailVC. Only the user id is
     * sent.
     */
    public void getSecurityPwdEmailVC(final Activity activity,
                                          final UserApiActionCallback actionCallback) {
        IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
                    @Override
                    public Observable<SdkHttpResult> generateObservable() {
                        Map<String, Object> params = new HashMap<>();
                        params.put("userid", AccountManager.getInstance().getUserId());

                        return UserBaseApiServiceFactory.getSecurityPwdApiService()
                                .getEmailVc(SdkRequestBodyFactory.createRequestBody(params));
                    }
                },
                new SdkHttpResultObserver() {
                    @Override
                    public boolean handleServerError(String errorCode) {
                        ToastUtil.showToastShort(activity, R.string.sdk_server_error_tooltip);
                        return false;
                    }

                    @Override
                    public void doOnComplete() {
                        super.doOnComplete();
                        if (actionCallback != null) {
                            actionCallback.onComplete();
                        }
                    }

                    @Override
                    public void doOnStart() {
                        super.doOnStart();
                        if (actionCallback != null) {
                            actionCallback.onStart();
                        }
                    }

                    // Nothing is stored and no toast is shown. Only the callback is told, so the
                    // caller decides how to report that the code was sent.
                    @Override
                    public void onSuccess(String data) {
                        if (actionCallback != null) {
                            actionCallback.onSuccess();
                        }
                    }
                });
    }

    /**
     * Asks the server whether a check is required for the current game server id and VIP level.
     * Both are read at request time, and only the listener gets the answer. There is no
     * UserApiActionCallback, so no start or complete notice reaches the caller.
     */
    @Deprecated
    public void isSecurityPwdNeedCheck(final Activity activity,
                                       final OnNeedCheckSecurityPwdListener checkListener) {
        IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
                    @Override
                    public Observable<SdkHttpResult> generateObservable() {
                        Map<String, Object> params = new HashMap<>();
                        params.put("userid", AccountManager.getInstance().getUserId());
                        params.put("serverid", getGameServerId());
                        params.put("paylevel", getGameVipLevel());

                        return UserBaseApiServiceFactory.getSecurityPwdApiService().isNeedSpCheck(
                                SdkRequestBodyFactory.createRequestBody(params));
                    }
                },
                new SdkHttpResultObserver() {
                    @Override
                    public boolean handleServerError(String errorCode) {
                        ToastUtil.showToastShort(activity, R.string.sdk_server_error_tooltip);
                        return false;
                    }

                    @Override
                    public void onSuccess(String data) {
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            // getBoolean throws if the body is not JSON or needspcheck is missing
                            // or not a boolean. In that case the listener is never called and the
                            // catch below runs.
                            boolean needSpCheck = jsonObject.getBoolean("needspcheck");
                            if (checkListener != null) {
                                checkListener.onResult(needSpCheck);
                            }
                        } catch (Exception ex) {
                            // The inner catch keeps a failure while logging from escaping
                            // onSuccess, so the error toast below still shows.
                            try {
                                Map<String, String> dataMap = new HashMap<>();
                                // The where, what and exception entries record the method and the
                                // raw response that failed to parse.
                                dataMap.put("where","SecurityPwdManager|isSecurityPwdNeedCheck|onSuccess");
                                dataMap.put("what",data);
                                dataMap.put("exception",android.util.Log.getStackTraceString(ex));
                                IxriZaLogger.logInfo("serverApiParseError", dataMap);
                            } catch (Throwable thr) {
                                thr.printStackTrace();
                            }

                            ToastUtil.showToastShort(activity, R.string.sdk_server_error_tooltip);
                        }
                    }
                });
    }

    /**
     * Decides locally, with no request, whether the feature applies to the current player. Any
     * failed check returns false, in this order: no logged-in or guest account, missing config or
     * safe-pass off, an empty server or VIP list, an empty entry in either list, an empty game
     * server id or VIP level, and finally a failed membership test.
     */
    public boolean isSecurityPwdEnable() {
        AccountInfo accountInfo = AccountManager.getInstance().getLoginedAccount();
        if ((accountInfo == null) || accountInfo.isGuest()) {
            return false;
        }

        ServerConfig serverCfg = ServerConfigManager.getInstance().getServerConfig();

        if ((serverCfg == null) || !serverCfg.isSafePass()) {
            return false;
        }

        List<String> serverList = serverCfg.getSafePassServerList();
        if (serverList == null || serverList.size() == 0) {
            return false;
        }
        // A single empty or null entry disables the feature entirely, even if another entry would
        // match. For example, the server list ["all", ""] returns false here.
        for (String svr:serverList) {
            if (TextUtils.isEmpty(svr)){
                return false;
            }
        }

        List<String> vipList = serverCfg.getSafePassVipList();
        if (vipList == null || vipList.size() == 0) {
            return false;
        }
        for (String vip:vipList) {
            if (TextUtils.isEmpty(vip)){
                return false;
            }
        }


        String gameServerId = getGameServerId();
        String gameVipLevel = getGameVipLevel();
        // Even with "all" in both lists, an empty game server id or VIP level disables the
        // feature. Both values are read fresh from IxriZaCore on each call.
        if ((TextUtils.isEmpty(gameServerId)) || (TextUtils.isEmpty(gameVipLevel))) {
            return false;
        }

        boolean isServerEnable = false;
        boolean isVipLevelEnable = false;

        // Matching is exact, case-sensitive string equality through List.contains. Take serverList
        // ["s1","s2"], vipList ["all"], server "s2" and any non-empty VIP: the result is true.
        // Server "S2" fails.
        if (serverList.contains("all")) {
            isServerEnable = true;
        } else if (serverList.contains(gameServerId)) {
            isServerEnable = true;

        }
        // Returns early, so the VIP list is only checked once the server has passed.
        if (!isServerEnable) {
            return false;
        }

        // For example, vipList ["3","5"] with VIP "5" returns true, while "05" or "4" returns
        // false, because the level is compared as text.
        if (vipList.contains("all")) {
            isVipLevelEnable = true;
        } else if (vipList.contains(gameVipLevel)) {
            isVipLevelEnable = true;
        }

        return isVipLevelEnable;
    }

    /**
     * The stored switch only counts when the config and player also qualify, so a true preference
     * can still give false here.
     */
    public boolean isUserEnableSecurityPwd() {
        return isSecurityPwdEnable()&&(isSecurityPwdSwitchChecked());
    }

    /**
     * Callback for isSecurityPwdNeedCheck. It runs only when the response parsed successfully.
     */
    public interface OnNeedCheckSecurityPwdListener {
        void onResult(boolean isSecurityPwdNeedCheck);
    }

    /**
     * This is not cached; it delegates to IxriZaCore on every call.
     */
    public String getGameServerId() {
        return IxriZaCore.getGameServerId();
    }

    /**
     * Read fresh on every call like the server id. isSecurityPwdEnable compares it as a string
     * against the configured VIP list entries.
     */
    public String getGameVipLevel() {
        return IxriZaCore.getGamePlayerVipLevel();
    }

    /**
     * The preference is written before the event is posted on the event bus, so anything that reads
     * isSecurityPwdSwitchChecked after the event sees the new value.
     */
    private void saveSwitchStatus(boolean isChecked) {
        prefUtil.putBoolean(switchStatusKey, isChecked);
        // The event carries no data. Subscribers must call isSecurityPwdSwitchChecked to learn the
        // new state.
        EventBus.getDefault().post(new SecurityPwdSwitchEvent());
    }

    /**
     * Only opens the dialog. The request and token storage happen in verifySecurityPwd.
     */
    public void showVerifySecurityPwdDialog(Activity activity) {
        VerifySecurityPwdDialog.create(activity).show();
    }

    /**
     * Syncs the local switch with the server's stored status. It takes no Activity and no
     * callback, so it shows no UI and gives nothing back to the caller. Results are seen only
     * through the preference and SecurityPwdSwitchEvent.
     */
    public void fetchSecurityPwdStatusFromServer() {
        IxriZaHttp.execute(new IAsyncObservableGenerator<SdkHttpResult>() {
                    @Override
                    public Observable<SdkHttpResult> generateObservable() {
                        Map<String, Object> params = new HashMap<>();
                        params.put("userid", AccountManager.getInstance().getUserId());

                        return UserBaseApiServiceFactory.getSecurityPwdApiService()
                                .getUserSafePassStatus(SdkRequestBodyFactory.createRequestBody(params));
                    }
                },
                new SdkHttpResultObserver(false) {

                    @Override
                    public void onSuccess(String data) {
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            String status = jsonObject.getString("status");
                            // Only the exact string "enable" stores true. Any other status, such
                            // as "disable" or "Enable", stores false and still posts the switch
                            // event.
                            saveSwitchStatus(status.equals
                                    ("enable"));
                        } catch (Exception ex) {
                            // A body that is not JSON, or one with no status, is only logged. The
                            // preference stays as it was, and no toast is shown because there is
                            // no Activity.
                            try {
                                Map<String, String> dataMap = new HashMap<>();
                                dataMap.put("where","SecurityPwdManager|fetchSecurityPwdStatusFromServer|onSuccess");
                                dataMap.put("what",data);
                                dataMap.put("exception",android.util.Log.getStackTraceString(ex));
                                IxriZaLogger.logInfo("serverApiParseError", dataMap);
                            } catch (Throwable thr) {
                                thr.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Returns whatever set, close, close-by-email or the status fetch last wrote. This may differ
     * from the server until fetchSecurityPwdStatusFromServer runs.
     */
    public boolean isSecurityPwdSwitchChecked() {
        return prefUtil.getBoolean(switchStatusKey);
    }

    public void showCloseSecurityPwdDialog(Activity activity) {
        CloseSecurityPwdDialog.create(activity).show();
    }

    public void showCloseSecurityPwdByEmailDialog(Activity activity) {
        CloseSecurityPwdByEmailDialog.create(activity).show();
    }

    /**
     * Only opens the dialog. The request is made by modifySecurityPwd.
     */
    public void showModifySecurityPwdDialog(Activity activity) {
        ModifySecurityPwdDialog.create(activity).show();
    }

    /**
     * Changes the password while leaving it enabled. Both the old and the new password pass
     * through PwdUtil.encryptSDKPwd.
     */
    public void modifySecurityPwd(final Activity activity, final String oldPwd,
                                  final String newPwd,
                                  final UserApiActionCallback actionCallback) {
        IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
                    @Override
                    public Observable<SdkHttpResult> generateObservable() {

                        Map<String, Object> params = new HashMap<>();
                        params.put("userid", AccountManager.getInstance().getUserId());
                        params.put("oldpassword", PwdUtil.encryptSDKPwd(oldPwd));
                        params.put("newpassword", PwdUtil.encryptSDKPwd(newPwd));

                        return UserBaseApiServiceFactory.getSecurityPwdApiService()
                                .modifySafePassword(
                                SdkRequestBodyFactory.createRequestBody(params));
                    }
                },
                new SdkHttpResultObserver() {
                    @Override
                    public boolean handleServerError(String errorCode) {
                        ToastUtil.showToastShort(activity, R.string.sdk_server_error_tooltip);
                        return false;
                    }

                    @Override
                    public void doOnComplete() {
                        super.doOnComplete();
                        if (actionCallback != null) {
                            actionCallback.onComplete();
                        }
                    }

                    @Override
                    public void doOnStart() {
                        super.doOnStart();
                        if (actionCallback != null) {
                            actionCallback.onStart();
                        }
                    }

                    @Override
                    public void onSuccess(String data) {
                        // The switch and token are left unchanged, so the feature stays on and no
                        // switch event is posted.
                        ToastUtil.showToastShort(activity,
                                R.string.sdk_modify_security_pwd_success_message);
                        if (actionCallback != null) {
                            actionCallback.onSuccess();
                        }
                    }
                });
    }

    /**
     * Checks the password with the server. On success it stores the returned token, which
     * getSecurityPwdToken later exposes.
     */
    public void verifySecurityPwd(final Activity activity,
                                  final String password,
                                  final UserApiActionCallback actionCallback) {
        IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
                    @Override
                    public Observable<SdkHttpResult> generateObservable() {
                        Map<String, Object> params = new HashMap<>();
                        params.put("userid", AccountManager.getInstance().getUserId());
                        params.put("safepassword", PwdUtil.encryptSDKPwd(password));

                        return UserBaseApiServiceFactory.getSecurityPwdApiService()
                                .checkSafePassword(SdkRequestBodyFactory.createRequestBody(params));
                    }
                },
                new SdkHttpResultObserver() {
                    @Override
                    public void doOnComplete() {
                        super.doOnComplete();
                        if (actionCallback != null) {
                            actionCallback.onComplete();
                        }
                    }

                    @Override
                    public void doOnStart() {
                        super.doOnStart();
                        if (actionCallback != null) {
                            actionCallback.onStart();
                        }
                    }

                    @Override
                    public boolean handleServerError(String errorCode) {
                        ToastUtil.showToastShort(activity, R.string.sdk_server_error_tooltip);
                        return false;
                    }

                    @Override
                    public void onSuccess(String data) {
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            // A missing sptoken throws before anything is stored. The token
                            // preference, the verified event and onSuccess are then all skipped,
                            // and only the error toast appears.
                            String token = jsonObject.getString("sptoken");
                            prefUtil.putString(
                                    tokenKey, token);

                            // The token is written before the event and the callback, so either of
                            // them can read it through getSecurityPwdToken.
                            EventBus.getDefault().post(new SecurityPwdVerifiedEvent());
                            if (actionCallback != null) {
                                actionCallback.onSuccess();
                            }
                        } catch (Exception ex) {
                            try {
                                Map<String, String> dataMap = new HashMap<>();
                                dataMap.put("where",
                                        "SecurityPwdManager|verifySecurityPwd|onSuccess");
                                dataMap.put("what", data);
                                dataMap.put("exception", android.util.Log.getStackTraceString(ex));
                                IxriZaLogger.logInfo("serverApiParseError", dataMap);
                            } catch (Throwable thr) {
                                thr.printStackTrace();
                            }

                            ToastUtil.showToastShort(activity, R.string.sdk_server_error_tooltip);
                        }
                    }
                });
    }

    /**
     * Returns the token from the last successful verifySecurityPwd. No method in this class
     * removes it, so it remains after the password is closed.
     */
    public String getSecurityPwdToken() {
        return prefUtil.getString(tokenKey);
    }

}
