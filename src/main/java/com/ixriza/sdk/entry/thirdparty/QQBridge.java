/*
 * Forwards register, login, bind, logout, login-state and activity-result calls to a manager
 * singleton obtained by reflection, so callers need no compile-time link to its class. getManager
 * caches the first successful getInstance result in a static field that all methods read. Every
 * call is wrapped so that any exception is printed and dropped, a missing manager included;
 * isLogin then reports false.
 */
package com.ixriza.sdk.entry.thirdparty;

import android.app.Activity;
import android.content.Intent;

import com.ixriza.sdk.core.util.Reflection;
import com.ixriza.sdk.user.base.UserApiActionCallback;

public class QQBridge {

    /**
     * Shared cache; null means no lookup has succeeded yet, so getManager tries again.
     */
    private static Object manager = null;
    // Looks up the QQManager singleton by reflection; stays null if the lookup fails.
    private static Object getManager() {
        if (null == manager) {
            try {
                manager = Reflection.invokeStaticMethod("com.ixriza.sdk.user.qq.QQManager", "getInstance", null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return manager;
    }

    public static void registerWithQQ(Activity activity, UserApiActionCallback callback) {
        Object mgr = getManager();
        try {
            Reflection.invokeMethod(mgr.getClass(), "registerWithQQ", mgr,
                    new Class[]{Activity.class, UserApiActionCallback.class}, activity, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void  logout() {
        Object mgr = getManager();
        try {
            Reflection.invokeMethod(mgr.getClass(), "logout", mgr, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void release() {
        Object mgr = getManager();
        try {
            Reflection.invokeMethod(mgr.getClass(), "release", mgr, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isLogin() {
        Object mgr = getManager();
        try {
            // Unboxing the Object result throws on null or on a non-Boolean value; the exception
            // is caught and control reaches the return false below.
            return (boolean) Reflection.invokeMethod(mgr.getClass(), "isLogin", mgr, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void loginWithQQ(Activity activity, UserApiActionCallback callback) {
        Object mgr = getManager();
        try {
            Reflection.invokeMethod(mgr.getClass(), "loginWithQQ", mgr,
                    new Class[]{Activity.class, UserApiActionCallback.class}, activity, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Object mgr = getManager();
        try {
            // requestCode and resultCode travel as boxed Integers but are described as int.class,
            // matching primitive parameters on the manager.
            Reflection.invokeMethod(mgr.getClass(), "onActivityResult", mgr,
                    new Class[]{int.class, int.class, Intent.class}, requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void bindWithQQ(Activity activity, String userId, UserApiActionCallback callback) {
        Object mgr = getManager();
        try {
            // userId is forwarded as given, between the activity and the callback, in the order
            // the type array lists.
            Reflection.invokeMethod(mgr.getClass(), "bindWithQQ", mgr,
                    new Class[]{Activity.class, String.class, UserApiActionCallback.class}, activity, userId, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
