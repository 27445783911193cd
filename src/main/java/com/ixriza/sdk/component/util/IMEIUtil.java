/*
 * Reads the device IMEI through TelephonyManager, using getImei on API 26 and above and
 * getDeviceId below, with a null result mapped to "".
 */
package com.ixriza.sdk.component.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

public class IMEIUtil {

    /**
     * The device IMEI, "" when the device has none. Throws SecurityException without
     * READ_PHONE_STATE (and always for apps on API 29+).
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    @SuppressWarnings("deprecation")
    public static String getImei(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // No telephony service gives "" rather than a NullPointerException.
        if (tm == null) {
            return "";
        }
        String imei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei() : tm.getDeviceId();
        return imei == null ? "" : imei;
    }
}
