/*
 * Forwards init, authorization, listener setup, register, login, bind, activity results and
 * release to a manager singleton reached by reflection. Register, login and bind each carry an
 * auth code string, which this class passes through without checking it. getManager caches the
 * instance in a static field, and each public method invokes the same-named manager method with a
 * matching Class array. Any exception is printed and the call returns normally, including the
 * NullPointerException from a null manager.
 */
package com.ixriza.sdk.entry.thirdparty;

import android.app.Activity;
import android.content.Intent;

import com.ixriza.sdk.core.util.Reflection;
import com.ixriza.sdk.user.base.UserApiActionCallback;

import app.sdk.build.user.instagram.InstagramAuthListener;

public class InstagramBridge {

    /**
     * Cached manager shared by all methods; it is null until getInstance succeeds and is looked up
     * again on every call while null.
     */
    private static Object manager = null;

    // Looks up the InstagramManager singleton by reflection; stays null if the lookup fails.
    private static Object getManager() {
        if (null == manager) {
            try {
                manager = Reflection.invokeStaticMethod("com.ixriza.sdk.user.instagram.InstagramManager", "getInstance", null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return manager;
    }

    public static void init(Activity activity) {
        Object mgr = getManager();
        try {
            // Only the method name and Activity.class identify the target; a mismatch with the
            // manager's signature surfaces as a printed exception, not a thrown one.
            Reflection.invokeMethod(mgr.getClass(), "init", mgr,
                    new Class[]{Activity.class}, activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void release() {
        Object mgr = getManager();
        try {
            // With no parameters, null is given as the type array and no argument values follow.
            Reflection.invokeMethod(mgr.getClass(), "release", mgr,null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setAuthListener(InstagramAuthListener listener) {
        Object mgr = getManager();
        try {
            // InstagramAuthListener.class is named explicitly so that the call matches the
            // declared interface parameter, whatever class the listener instance has.
            Reflection.invokeMethod(mgr.getClass(), "setAuthListener", mgr,
                    new Class[]{InstagramAuthListener.class}, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other bridges, register and login here also take an auth code, listed as
     * String.class between the activity and the callback.
     */
    public static void registerWithInstagram(Activity activity, String authCode,UserApiActionCallback callback) {
        Object mgr = getManager();
        try {
            Reflection.invokeMethod(mgr.getClass(), "registerWithInstagram", mgr,
                    new Class[]{Activity.class, String.class , UserApiActionCallback.class}, activity, authCode,callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loginWithInstagram(Activity activity, String authCode,UserApiActionCallback callback) {
        Object mgr = getManager();
        try {
            Reflection.invokeMethod(mgr.getClass(), "loginWithInstagram", mgr,
                    new Class[]{Activity.class, String.class ,UserApiActionCallback.class}, activity, authCode,callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void authorize(Activity activity) {
        Object mgr = getManager();
        try {
            Reflection.invokeMethod(mgr.getClass(), "authorize", mgr,
                    new Class[]{Activity.class}, activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Object mgr = getManager();
        try {
            // The int codes are boxed for the varargs call, and int.class in the type array
            // matches primitive parameters; data is forwarded as given, with no null check here.
            Reflection.invokeMethod(mgr.getClass(), "onActivityResult", mgr,
                    new Class[]{int.class, int.class, Intent.class}, requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * authCode and userId are both String. Swapping them in the argument list would still match
     * the type array, and the call would silently pass the values in the wrong order.
     */
    public static void bindWithInstagram(Activity activity,String authCode, String userId,UserApiActionCallback callback) {
        Object mgr = getManager();
        try {
            Reflection.invokeMethod(mgr.getClass(), "bindWithInstagram", mgr,
                    new Class[]{Activity.class, String.class, String.class, UserApiActionCallback.class}, activity, authCode, userId, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
