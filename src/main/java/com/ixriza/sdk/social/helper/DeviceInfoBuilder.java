/*
 * Collects device, app and network details into a JSONObject with fixed lowercase keys. Each value
 * is read from the SDK utility classes and the identifier service. All values are gathered first
 * and then written inside one try block, so a failure while writing is logged and the partly
 * filled object is still returned instead of an exception.
 */
package com.ixriza.sdk.social.helper;

import android.content.Context;
import android.text.TextUtils;

import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.component.util.DateTimeUtil;
import com.ixriza.sdk.component.util.DeviceUtil;
import com.ixriza.sdk.component.util.NetworkUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.identifier.IxriZaIdentifier;

import org.json.JSONObject;

public class DeviceInfoBuilder {
    private static final String TAG = "DeviceInfoBuilder";

    public JSONObject buildDeviceInfo(Context context) {
        String platform = DeviceUtil.getOS();
        String bundleId = AppUtil.getPackageName(context);
        String appVersion = IxriZaCore.getAppVersion();
        // Only the app version gets a default: a null or empty value becomes "unknown". Any other
        // null value leaves its key out, because JSONObject.put with null removes the key.
        if (TextUtils.isEmpty(appVersion)) {
            appVersion = "unknown";
        }
        String osVersion = DeviceUtil.getOSVersion();
        // The device id comes from the identifier service built on the application context, not on
        // the context passed in.
        String deviceId = IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext()).getSdId();
        String jailBreak = DeviceUtil.isJailbreak();
        String deviceModel = DeviceUtil.getDeviceModel();
        // Screen width and height are stored as strings, not numbers.
        String width = String.valueOf(DeviceUtil.getScreenWidth(context));
        String height = String.valueOf(DeviceUtil.getScreenHeight(context));
        String networkType = NetworkUtil.getNetworkType(context);
        String carrier = NetworkUtil.getCarrier(context);
        String language = DeviceUtil.getDeviceLanguage();
        String sn = DeviceUtil.getSerialNumber(context);
        String timezone = DateTimeUtil.getTimeZone();

        JSONObject deviceInfo = new JSONObject();
        try {
            deviceInfo.put("platform", platform);
            deviceInfo.put("deviceid", deviceId);
            deviceInfo.put("appversion", appVersion);
            deviceInfo.put("screenwidth", width);
            deviceInfo.put("screenheight", height);
            deviceInfo.put("osversion", osVersion);
            deviceInfo.put("network", networkType);
            deviceInfo.put("lang", language);
            deviceInfo.put("devicemodel", deviceModel);
            deviceInfo.put("bundleid", bundleId);
            deviceInfo.put("jailbreak", jailBreak);
            deviceInfo.put("carrier", carrier);
            deviceInfo.put("sn",sn);
            deviceInfo.put("timezone",timezone);
        } catch (Exception e) {
            IxriZaLogger.logError(e);
        }

        return deviceInfo;
    }
}
