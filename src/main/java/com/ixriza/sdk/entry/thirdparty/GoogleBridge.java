/*
 * Exposes account login, registration and binding, plus achievement and video overlay calls for
 * one game service, by forwarding each to a manager singleton looked up by reflection. All methods
 * share the cached instance returned by getManager and invoke a method of the same name with a
 * Class array describing its parameters. Every failure is printed and swallowed, including one
 * caused by a null manager; isLoginByGoogle then yields false.
 */
package com.ixriza.sdk.entry.thirdparty;

import android.app.Activity;
import android.content.Intent;

import com.ixriza.sdk.core.util.Reflection;
import com.ixriza.sdk.user.base.UserApiActionCallback;

import app.sdk.build.user.google.OnGoogleBindListener;
import app.sdk.build.user.google.OnGoogleLoginListener;

public class GoogleBridge {

    /**
     * Static cache shared by all methods; it stays null and is looked up again on each call until
     * getInstance succeeds.
     */
    private static Object manager = null;
    // Looks up the GoogleManager singleton by reflection; stays null if the lookup fails.
    private static Object getManager() {
        if (null == manager) {
            try {
                manager = Reflection.invokeStaticMethod("com.ixriza.sdk.user.google.GoogleManager", "getInstance", null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return manager;
    }

    public static boolean isLoginByGoogle() {
        Object mgr = getManager();
        try {
            // Unboxes the reflective result; if it is null or not a Boolean, the exception is
            // caught and false is returned, so false can mean either not logged in or no manager.
            return (boolean) Reflection.invokeMethod(mgr.getClass(), "isLoginByGoogle", mgr, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void release() {
        Object mgr = getManager();
        try {
            Reflection.invokeMethod(mgr.getClass(), "release", mgr, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showVideoOverlay() {
        Object mgr = getManager();
        try {
            // No arguments are needed, so null is passed as the type array and no values follow.
            Reflection.invokeMethod(mgr.getClass(), "showVideoOverlay", mgr, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void displayAchievement() {
        Object mgr = getManager();
        try {
            Reflection.invokeMethod(mgr.getClass(), "displayAchievement", mgr, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void registerWithGoogleGames(Activity activity, UserApiActionCallback callback) {
        Object mgr = getManager();
        try {
            Reflection.invokeMethod(mgr.getClass(), "registerWithGoogleGames", mgr,
                    new Class[]{Activity.class, UserApiActionCallback.class}, activity, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setOnGoogleBindListener(OnGoogleBindListener listener) {
        Object mgr = getManager();
        try {
            // The interface type, not the listener's runtime class, is given in the type array,
            // matching a parameter declared with that interface.
            Reflection.invokeMethod(mgr.getClass(), "setOnGoogleBindListener", mgr,
                    new Class[]{OnGoogleBindListener.class}, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setOnGoogleLoginListener(OnGoogleLoginListener listener) {
        Object mgr = getManager();
        try {
            Reflection.invokeMethod(mgr.getClass(), "setOnGoogleLoginListener", mgr,
                    new Class[]{OnGoogleLoginListener.class}, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Object mgr = getManager();
        try {
            Reflection.invokeMethod(mgr.getClass(), "onActivityResult", mgr,
                    new Class[]{int.class, int.class, Intent.class}, requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void unlockAchievement(String achievementId) {
        Object mgr = getManager();
        try {
            Reflection.invokeMethod(mgr.getClass(), "unlockAchievement", mgr,
                    new Class[]{String.class}, achievementId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void incrementAchievement(String achievementId, int numSteps) {
        Object mgr = getManager();
        try {
            // numSteps is boxed to Integer for the varargs call while int.class names the
            // parameter type; the value is forwarded unchanged, so no range check is done here.
            Reflection.invokeMethod(mgr.getClass(), "incrementAchievement", mgr,
                    new Class[]{String.class, int.class}, achievementId, numSteps);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loginWithGoogleGames(Activity activity, UserApiActionCallback callback) {
        Object mgr = getManager();
        try {
            Reflection.invokeMethod(mgr.getClass(), "loginWithGoogleGames", mgr,
                    new Class[]{Activity.class, UserApiActionCallback.class}, activity, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void bindWithGoogleGames(Activity activity, boolean switchAccount, UserApiActionCallback callback) {
        Object mgr = getManager();
        try {
            // switchAccount sits between the activity and the callback as a primitive boolean; the
            // values must follow the type array's order.
            Reflection.invokeMethod(mgr.getClass(), "bindWithGoogleGames", mgr,
                    new Class[]{Activity.class, boolean.class, UserApiActionCallback.class}, activity, switchAccount, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
