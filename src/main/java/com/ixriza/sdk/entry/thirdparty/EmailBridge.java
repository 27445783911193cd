/*
 * Forwards email account dialog requests and release to a manager object found at run time, so
 * callers compile without a direct reference to its class. Each public method fetches the shared
 * cached instance through getManager, then calls the same-named method by reflection with an
 * explicit parameter-type array. Any exception is printed and swallowed, including the
 * NullPointerException raised when the lookup failed and manager is null, so these calls always
 * return normally.
 */
package com.ixriza.sdk.entry.thirdparty;

import android.app.Activity;

import com.ixriza.sdk.core.util.Reflection;

public class EmailBridge {

    /**
     * Cached instance shared by every method; it is null until a getInstance lookup succeeds, so a
     * failed lookup is tried again on the next call.
     */
    private static Object manager;

    // Looks up the EmailManager singleton by reflection; stays null if the lookup fails.
    private static Object getManager() {
        if (null == manager) {
            try {
                manager = Reflection.invokeStaticMethod("com.ixriza.sdk.user.email.EmailManager", "getInstance", null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return manager;
    }

    public static void showModifyEmailPwdDialog(Activity activity) {
        Object manager = getManager();
        try {
            // The target is named only by this string, so renaming the manager method without
            // updating it makes the call fail at run time, and the catch below only prints the
            // error.
            Reflection.invokeMethod(manager.getClass(), "showModifyEmailPwdDialog", manager, new Class[]{Activity.class}, activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showStartNewGameDialog(Activity activity) {
        Object manager = getManager();
        try {
            Reflection.invokeMethod(manager.getClass(), "showStartNewGameDialog", manager, new Class[]{Activity.class}, activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showSwitchEmailDialog(Activity activity) {
        Object manager = getManager();
        try {
            Reflection.invokeMethod(manager.getClass(), "showSwitchEmailDialog", manager, new Class[]{Activity.class}, activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showVerifyEmailDialog(Activity activity) {
        Object manager = getManager();
        try {
            Reflection.invokeMethod(manager.getClass(), "showVerifyEmailDialog", manager, new Class[]{Activity.class}, activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void release() {
        Object manager = getManager();
        try {
            // release takes no arguments, so null is passed as the parameter-type array and no
            // argument values follow.
            Reflection.invokeMethod(manager.getClass(), "release", manager, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showLoginEmailDialog(Activity activity, boolean forceLogin) {
        Object manager = getManager();
        try {
            // forceLogin is listed as boolean.class, matching a primitive parameter on the
            // manager side rather than Boolean.
            Reflection.invokeMethod(manager.getClass(), "showLoginEmailDialog", manager, new Class[]{Activity.class, boolean.class}, activity, forceLogin);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showBindEmailDialog(Activity activity) {
        Object manager = getManager();
        try {
            Reflection.invokeMethod(manager.getClass(), "showBindEmailDialog", manager, new Class[]{Activity.class}, activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
