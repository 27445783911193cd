/*
 * Reads the default locale's language and country when the application context is attached, before
 * the superclass setup runs, and exposes them through static getters. displayCountry is used only
 * to decide whether to override the country.
 */
package org.cocos2dx.lua;

import android.content.Context;

import com.ixriza.sdk.entry.IxriZaApplication;

import java.util.Locale;

public class AppApplication extends IxriZaApplication   {

    /**
     * These hold "" until attachBaseContext runs.
     */
    private static String deviceLanguage = "";
    private static String deviceCountry = "";
    private static String displayCountry = "";

    public static String getDeviceLanguage() {
        return deviceLanguage;
    }

    public static String getDeviceCountry() {
        return deviceCountry;
    }

    @Override
    public void attachBaseContext(Context base) {
        deviceLanguage = Locale.getDefault().getLanguage();

        deviceCountry = Locale.getDefault().getCountry();
        displayCountry = Locale.getDefault().getDisplayCountry();
        // a display country of "中國" is reported as TW
        if (displayCountry.equals("中國")) {
            deviceCountry = "TW";
        }

        // The locale values are captured before super runs, so they are already set when the
        // parent setup runs.
        super.attachBaseContext(base);
    }
}
