/*
 * Device checks that choose the notification layout, done by running getprop for a system property
 * and by comparing Build.BRAND.
 */
package com.ixriza.sdk.push.base;

import android.os.Build;
import android.text.TextUtils;

import com.ixriza.sdk.component.logger.IxriZaLogger;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class PushUtil {

    private final static String TAG = "PushUtil";

    /**
     * Returns the first line printed by "getprop <propName>", or null if starting the process or
     * reading its output throws; the reader is closed on both paths.
     */
    public static String getSystemProperty(String propName) {
        BufferedReader input = null;
        try {
            Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            String line = input.readLine();
            input.close();
            return line;
        } catch (Exception ex) {
            IxriZaLogger.logError(ex);
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                    IxriZaLogger.logError(e);
                }
            }
        }
    }

    public static boolean isHuaWeiEmui() {
        // True only when the property reads back non-empty; a null from a failed read counts as
        // false.
        return !TextUtils.isEmpty(getSystemProperty("ro.build.hw_emui_api_level"));
    }

    public static boolean isLeEco() {
        // An exact, case-sensitive match on the brand string.
        return TextUtils.equals(Build.BRAND, "LeEco");
    }
}
