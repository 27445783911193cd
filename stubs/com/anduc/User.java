// Stand-in for the channel SDK's (com.anduc) account: one channel user id kept per install (made at the
// first login), a fresh token per login; results go to the hooks the game registers, on the main thread.
// switchAccount stands for the channel's own account-switch screen (tests and the start command use it).
// The role that the game hands over is printed.
package com.anduc;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.anduc.entity.GameRoleInfo;

import java.util.UUID;

public class User {

    private static final User INSTANCE = new User();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private BaseCallBack loginCallBack;
    private BaseCallBack logoutCallBack;
    private BaseCallBack switchCallBack;
    private String loggedInUid;
    private GameRoleInfo roleInfo;
    private boolean roleCreate;

    public static User getInstance() {
        return INSTANCE;
    }

    public void setLoginCallBack(BaseCallBack callBack) {
        loginCallBack = callBack;
    }

    public void setLogoutCallBack(BaseCallBack callBack) {
        logoutCallBack = callBack;
    }

    public void setSwitchAccountCallBack(BaseCallBack callBack) {
        switchCallBack = callBack;
    }

    /** Logs the install's channel user in; the login hook gets (uid, token). */
    public void login(Activity activity) {
        SharedPreferences prefs = prefs(activity);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = newUid();
            prefs.edit().putString("uid", uid).apply();
        }
        signIn(uid, loginCallBack);
    }

    /** Logs the channel user out; the logout hook is told. */
    public void logout(Activity activity) {
        loggedInUid = null;
        post(logoutCallBack);
    }

    /** The channel's account-switch screen: another channel user becomes this install's user. */
    public void switchAccount(Activity activity) {
        String uid = newUid();
        prefs(activity).edit().putString("uid", uid).apply();
        signIn(uid, switchCallBack);
    }

    public void setGameRoleInfo(Activity activity, GameRoleInfo info, boolean create) {
        roleInfo = info;
        roleCreate = create;
        System.out.println("channel <- role " + (create ? "create " : "login ") + info);
    }

    /** The logged-in channel user id, or null. */
    public String getLoggedInUid() {
        return loggedInUid;
    }

    public GameRoleInfo getRoleInfo() {
        return roleInfo;
    }

    public boolean isRoleCreate() {
        return roleCreate;
    }

    private void signIn(String uid, BaseCallBack callBack) {
        loggedInUid = uid;
        post(callBack, uid, UUID.randomUUID().toString().replace("-", ""));
    }

    private static void post(final BaseCallBack callBack, final Object... args) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.onSuccess(args);
                }
            }
        });
    }

    private static String newUid() {
        return "ch" + Long.toString(UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE, 36);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("anduc_user", Context.MODE_PRIVATE);
    }
}
