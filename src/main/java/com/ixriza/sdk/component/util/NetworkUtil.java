/*
 * Names the current connection with one of the string constants below and reads SIM operator
 * details. getNetworkType reads the active NetworkInfo, maps Wi-Fi and Ethernet to WIFI, and
 * passes cellular subtypes to mobileGeneration, which sorts them into generations. The carrier
 * methods share the telephony helper and turn a missing service or value into "".
 */
package com.ixriza.sdk.component.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtil {
    public static final String NETWORK_NONE = "NONE";
    public static final String NETWORK_WIFI = "WIFI";
    public static final String NETWORK_2G = "2G";
    public static final String NETWORK_3G = "3G";
    public static final String NETWORK_4G = "4G";
    public static final String NETWORK_5G = "5G";
    /**
     * MOBILE is cellular with a subtype not listed in mobileGeneration; UNKNOWN is a non-cellular,
     * non-LAN type or a failed read.
     */
    public static final String NETWORK_MOBILE = "MOBILE";
    public static final String NETWORK_UNKNOWN = "UNKNOWN";

    /**
     * WIFI, 2G, 3G, 4G, 5G, MOBILE (other cellular), NONE when offline, UNKNOWN when it cannot be
     * read.
     */
    @SuppressWarnings("deprecation")
    public static String getNetworkType(Context context) {
        // Any exception, such as a SecurityException without ACCESS_NETWORK_STATE, is caught and
        // reported as UNKNOWN.
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // No active network, or one that is not yet connected, counts as NONE.
            if (info == null || !info.isConnected()) {
                return NETWORK_NONE;
            }
            switch (info.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                // Ethernet also reports WIFI, so WIFI here means any local network connection.
                case ConnectivityManager.TYPE_ETHERNET:
                    return NETWORK_WIFI;
                case ConnectivityManager.TYPE_MOBILE:
                    return mobileGeneration(info.getSubtype());
                // Other types, such as Bluetooth or VPN, give UNKNOWN rather than NONE.
                default:
                    return NETWORK_UNKNOWN;
            }
        } catch (Exception e) {
            return NETWORK_UNKNOWN;
        }
    }

    /**
     * Maps TelephonyManager subtype constants to a generation name; IWLAN, cellular service
     * carried over Wi-Fi, is grouped with LTE.
     */
    private static String mobileGeneration(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return NETWORK_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return NETWORK_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return NETWORK_4G;
            // These subtype values are compile-time int constants inlined into the switch, so
            // newer ones such as NR also work on devices that predate them.
            case TelephonyManager.NETWORK_TYPE_NR:
                return NETWORK_5G;
            default:
                return NETWORK_MOBILE;
        }
    }

    /**
     * The SIM operator code (MCC + MNC), "" without a SIM.
     */
    public static String getCarrier(Context context) {
        // getSimOperator gives the MCC+MNC digits; a null service or value becomes "".
        TelephonyManager tm = telephony(context);
        String carrier = tm == null ? null : tm.getSimOperator();
        return carrier == null ? "" : carrier;
    }

    /**
     * The SIM operator name, "" without a SIM.
     */
    public static String getCarrierName(Context context) {
        TelephonyManager tm = telephony(context);
        String name = tm == null ? null : tm.getSimOperatorName();
        return name == null ? "" : name;
    }

    /**
     * A null context gives null, which both carrier methods turn into "".
     */
    private static TelephonyManager telephony(Context context) {
        return context == null ? null : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
