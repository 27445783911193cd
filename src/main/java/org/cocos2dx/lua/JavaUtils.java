/*
 * A static bridge that works through the Cocos2dxActivity stored by init. init must run first;
 * otherwise the wake-lock, notification, clipboard and carrier methods throw NullPointerException.
 * Wake-lock and clipboard calls are posted to the UI thread, so they run later and in the order
 * they were posted. A notification request is packed into a JSON string and handed to
 * Cocos2dxAlarmManager, using the package name from TargetConfigure, which must also be
 * initialised. The class also reports build and device fields, the SIM operator code, and holds a
 * deep-link URI.
 */
package org.cocos2dx.lua;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;

import com.and.dawnofconquest.aligames.R;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class JavaUtils {
    /**
     * One lock is shared by acquire and release. Wake locks are reference-counted by default, so
     * each acquire needs a matching release before the screen is let go.
     */
    private static PowerManager.WakeLock wakeLock;
    private static Cocos2dxActivity instance;
    public static void init(Cocos2dxActivity activity)
    {
        instance = activity;

        PowerManager pm = (PowerManager)activity.getSystemService(Context.POWER_SERVICE);

        // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness while it is held;
        // "MyWakeLock" is only a debugging tag.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "MyWakeLock");
    }

    private static String JAVAUTILS = "JAVAUTILS";

    public JavaUtils()
    {

    }

    public static void wakeLockAcquire()
    {
        // acquire is given no timeout, so the lock stays held until wakeLockRelease runs.
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                wakeLock.acquire();
            }
        });
    }

    public static void wakeLockRelease()
    {
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                wakeLock.release();
            }
        });
    }

    /**
     * delaySeconds must be a decimal long; otherwise NumberFormatException escapes, since only
     * JSONException is caught. subTitle fills both the ticker and the text, and the title is
     * always the app name.
     */
    public static void addNotify(String title, String subTitle, String delaySeconds, int id, int intervalAtMillis)
    {
        String appName = instance.getResources().getString(R.string.app_name_cn);
        long triggerOffset = Long.parseLong(delaySeconds);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ticker", subTitle);
            jsonObject.put("title", appName);
            jsonObject.put("text", subTitle);
            // A zero or negative interval stores tag "once" and no interval key. A positive value
            // such as 60000 stores intervalAtMillis and no tag, so exactly one of the two keys is
            // present.
            if(intervalAtMillis <= 0) {
                jsonObject.put("tag", "once");
            }else {
                jsonObject.put("intervalAtMillis", intervalAtMillis);
            }
            // The delay is stored exactly as parsed, so "30" becomes 30 with no unit conversion
            // here.
            jsonObject.put("triggerOffset", triggerOffset);
            jsonObject.put("id", id);
            jsonObject.put("packageName", TargetConfigure.getPackageName());
            Cocos2dxAlarmManager.alarmNotify(instance, jsonObject.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public static void removeAllNotify(String tag)
    {
        // This overload cancels by tag string, while removeNotify uses the int overload to cancel
        // one id.
        Cocos2dxAlarmManager.cancelNotify(instance, tag);
    }

    public static void removeNotify(int id)
    {
        Cocos2dxAlarmManager.cancelNotify(instance, id);

    }

    public static void copy(final String text)
    {
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager clip = (ClipboardManager)instance.getSystemService(Context.CLIPBOARD_SERVICE);
                clip.setText(text);
            }
        });
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int getSystemIntVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getFingerPrint() {
        return  Build.FINGERPRINT;
    }

    public static String getDeviceModel() {
        return  Build.MODEL;
    }

    public static String getDeviceBrand() {
        return  Build.BRAND;
    }

    public static String getDeviceName() {
        return  Build.DEVICE;
    }

    public static String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getCarrier() {
        TelephonyManager telephonyManager = (TelephonyManager) instance.getSystemService(Context.TELEPHONY_SERVICE);
        String operatorCode = telephonyManager.getSimOperator();
        // getSimOperator gives an empty string when no SIM is ready. Both null and empty are
        // replaced by the fixed marker, so callers always get a non-empty string.
        if (operatorCode == null || operatorCode.length() <= 0) {
            operatorCode = "[no Carrier]";
        }

        return operatorCode;
    }

    public static String getDeepLinkURI() {
        // Any read, even one that returns the empty default, sets the flag to true, and nothing in
        // this class resets it.
        isDeepLinkInited = true;
        return deepLinkURI;
    }

    public static void setDeepLinkURI(String uri) {
        deepLinkURI = uri;
    }


    /**
     * Both fields are public and mutable, so code outside this class can change them without going
     * through the setter.
     */
    public static boolean isDeepLinkInited = false;
    public static String deepLinkURI = "";
}
