/*
 * Time helpers that read the system clock and the device's default zone on every call, with
 * nothing cached.
 */
package com.ixriza.sdk.component.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeUtil {

    /**
     * Epoch seconds.
     */
    public static long getCurrentTimeBySecond() {
        return System.currentTimeMillis() / 1000L;
    }

    /**
     * The device's time zone id, e.g. "Asia/Shanghai".
     */
    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    /**
     * timeMillis formatted with pattern in the device's time zone.
     */
    public static String getDateStr(long timeMillis, String pattern, Locale locale) {
        // A new formatter per call, so no SimpleDateFormat instance is shared between threads.
        return new SimpleDateFormat(pattern, locale).format(new Date(timeMillis));
    }
}
