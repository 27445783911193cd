/*
 * Static helpers: a main-thread test, guarded reads of IMEI and serial number, a READ_PHONE_STATE
 * check, an MD5-to-hex digest and an Android id lookup. The IMEI, serial, permission and MD5
 * helpers catch exceptions and return "" or false instead of throwing.
 */
package com.ixriza.sdk.identifier;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.RequiresPermission;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;

import com.ixriza.sdk.component.util.DeviceUtil;

import java.security.MessageDigest;

public class DeviceIdUtils {

    public static boolean isMainThread() {
        // A thread without a Looper has a null myLooper(), so it counts as not main.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    @RequiresPermission(android.Manifest.permission.READ_PHONE_STATE)
    public static String getImei(Context context) {
        try {
            return DeviceUtil.getImei(context);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @RequiresPermission(android.Manifest.permission.READ_PHONE_STATE)
    public static String getSerialNumber(Context context) {
        try {
            return DeviceUtil.getSerialNumber(context);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static boolean hasPhoneStatePermission(Context context) {
        try {
            int result = -1;

            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            int targetSdkVersion = packageInfo.applicationInfo.targetSdkVersion;

            // From API 23, with a target of 23 or higher, the runtime grant is checked. An app
            // targeting below 23 on such a device goes through PermissionChecker, which also
            // checks the app-op that can be revoked for legacy apps. Below API 23 permissions are
            // granted at install, so the plain check is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (targetSdkVersion >= Build.VERSION_CODES.M) {
                    result = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
                } else {
                    result = PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
                }
            } else {
                result = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
            }

            return (result == PackageManager.PERMISSION_GRANTED);
        } catch (Exception e) {
            // Any exception while reading package info or checking the permission reports the
            // permission as missing.
            e.printStackTrace();
            return false;
        }
    }

    public static String md5(String value) {
        char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            // getBytes uses the platform default charset, so non-ASCII input is hashed as bytes in
            // that charset. A null value throws inside the try and yields "".
            byte[] bytes = value.getBytes();
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(bytes);
            byte[] result = messageDigest.digest();
            int len = result.length;
            char[] str = new char[len * 2];
            int k = 0;
            for (int i = 0; i < len; i++) {
                byte byte0 = result[i];
                // byte0 is sign-extended to int, so the mask keeps only the high nibble. For 0xA3
                // (-93), the shift gives 0x0FFFFFFA, which masks to 0xA, so 'a' is written; the
                // low nibble gives '3', for "a3". The 16-byte digest becomes 32 lowercase hex
                // characters.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];// 取字节中低 4 位的数字转换
            }
            return new String(str);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getAndroidId(Context context) {
        // Settings.Secure.getString returns null when the value is absent; callers test the result
        // with TextUtils.isEmpty.
        return Settings.Secure.getString(context.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
    }
}
