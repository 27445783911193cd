/*
 * Static helpers for report payloads. One turns the system locale into a language code; for
 * example, zh_HK becomes "zh-TW" and in_ID becomes "id". One reports whether app notifications are
 * enabled, defaulting to true on error. One maps a day number and gender code to a retention event
 * name.
 */
package com.ixriza.sdk.report.base;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;

import com.ixriza.sdk.component.logger.IxriZaLogger;

import java.util.Locale;

public class ReportBaseInfoUtils {

    /**
     * 获取系统语言
     */
    public static String getDeviceLanguageForAdReport() {
        Locale locale = null;
        try {
            // API 24 and later expose a locale list and the first entry is used; older releases
            // only have the single legacy locale field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = Resources.getSystem().getConfiguration().getLocales().get(0);
            } else {
                locale = Resources.getSystem().getConfiguration().locale;
            }
        } catch (Exception e) {
            IxriZaLogger.logError(e);
            // If reading the system configuration throws, the process default locale is used
            // instead.
            locale = Locale.getDefault();
        }

        if (locale == null) return "";
        String language = locale.getLanguage();
        String country = locale.getCountry();
        // Chinese locales for TW, MO, SG or HK all become "zh-TW". Other Chinese regions, such as
        // zh_CN, stay plain "zh", and only the language part is returned in every other case.
        if (language.equals("zh")) {
            if (country.equals("TW") || country.equals("MO") || country.equals("SG") || country.equals("HK")) {
                language += "-TW";
            }
        }
        // Java's Locale reports Indonesian with the legacy code "in", so it is rewritten to the
        // ISO code "id".
        if (language.equals("in")) {
            language = "id";
        }
        return language;
    }

    public static boolean isPushOn(Context context) {
        // Starts true, so a failing check counts as notifications enabled.
        boolean isOpened = true;
        try {
            NotificationManagerCompat notification = NotificationManagerCompat.from(context);
            isOpened = notification.areNotificationsEnabled();
        } catch (Exception e) {
            IxriZaLogger.logError(e);
        }
        return isOpened;
    }

    private static final int GENDER_MALE = 1;
    private static final int GENDER_FEMALE = 2;

    /**
     * Only days 2, 3 and 7 with gender 1 (male) or 2 (female) produce a name. For example, (3, 2)
     * gives "FemaleDay3Active", while (4, 1) or (2, 0) gives "".
     */
    public static String roleGenderRetentionEventName(int day, int gender) {
        String retentionEventName = "";
        switch (day) {
            case 2:
                if (gender == GENDER_MALE) {
                    retentionEventName = "MaleDay2Active";
                } else if (gender == GENDER_FEMALE) {
                    retentionEventName = "FemaleDay2Active";
                }
                break;
            case 3:
                if (gender == GENDER_MALE) {
                    retentionEventName = "MaleDay3Active";
                } else if (gender == GENDER_FEMALE) {
                    retentionEventName = "FemaleDay3Active";
                }
                break;
            case 7:
                if (gender == GENDER_MALE) {
                    retentionEventName = "MaleDay7Active";
                } else if (gender == GENDER_FEMALE) {
                    retentionEventName = "FemaleDay7Active";
                }
                break;
        }
        return retentionEventName;
    }

}
