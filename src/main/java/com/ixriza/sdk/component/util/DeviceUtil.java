/*
 * Static readers of device facts: Android ID, language, model, IMEI, OS name and version, screen
 * size, user agent and a root check. getUserAgent uses the Context stored by setContext, so
 * setContext must run before it; the other methods that need a Context take one as an argument.
 * Most failures are caught and fall back to another source or return "".
 */
package com.ixriza.sdk.component.util;

import android.Manifest;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.RequiresPermission;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.WebSettings;

import java.io.File;
import java.util.Locale;

public class DeviceUtil {
    /**
     * Read only by getUserAgent.
     */
    private static Context context;

    /**
     * android id for device
     */
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceLanguage() {
        String language = null;
        try{
            // From API 24 the first entry of the system locale list is used; older versions read
            // the single locale field.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                language = Resources.getSystem().getConfiguration().getLocales().get(0).getLanguage();
            }else{
                language = Resources.getSystem().getConfiguration().locale.getLanguage();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // An empty or failed lookup falls back to the JVM default locale.
        if (TextUtils.isEmpty(language)) {
            language = Locale.getDefault().getLanguage();
        }

        // Java's Locale uses the old code "in" for Indonesian, so it is reported as "id".
        if (language != null && language.equals("in")) {
            language = "id";
        }

        return language;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * International Mobile Equipment Identity
     */
    @RequiresPermission(Manifest.permission.READ_PHONE_STATE)
    public static String getImei(Context context) {
        try {
            // Any Throwable, such as a missing phone permission, is logged and "" is returned.
            return IMEIUtil.getImei(context);
        } catch (Throwable e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
        return "";
    }

    public static String getOS() {
        return "android";
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * get screen height
     */
    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Pixel size of the default display, read the same way as in getScreenWidth.
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * get screen width
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    @RequiresPermission(Manifest.permission.READ_PHONE_STATE)
    public static String getSerialNumber(Context context) {
        // Always returns "", whatever context is passed.
        return "";
    }

    public static String getUserAgent() {
        try {
            String userAgent = "";
            // API 17 and later ask WebSettings for the default agent, and fall back to the
            // http.agent property if that throws.
            if (Build.VERSION.SDK_INT >= 17) {
                try {
                    userAgent = WebSettings.getDefaultUserAgent(context);
                } catch (Exception e) {
                    userAgent = System.getProperty("http.agent");
                }
            } else {
                userAgent = System.getProperty("http.agent");
            }
            StringBuilder sb = new StringBuilder();
            for (int i = 0, length = userAgent.length(); i < length; i++) {
                char c = userAgent.charAt(i);
                if (c <= '\u001f' || c >= '\177') {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            return sb.toString();
        } catch (Throwable e) {
            LogUtil.e("获取UserAgent失败！");
        }
        return "";
    }

    /**
     * 1 是root 设备
     */
    public static String isJailbreak() {
        try {
            String[] ROOT_PATH = {"/system/bin/", "/system/xbin/", "/system/sbin/", "/sbin/",
                    "/vendor/bin/"};
            for (String aROOT_PATH : ROOT_PATH) {
                File file = new File(aROOT_PATH + "su");
                if (file.exists()) {
                    return "1";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0";
    }

    /**
     * Must be called before getUserAgent.
     */
    public static void setContext(Context context) {
        DeviceUtil.context = context;
    }
}
