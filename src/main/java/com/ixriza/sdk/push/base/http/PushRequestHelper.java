/*
 * Supplies what push registration needs to reach the server: an API service bound to the push base
 * URL from SdkHttpUrlManager, and a request body of device, app, network and user fields. The body
 * is built from a flat map handed to SdkRequestBodyFactory. Callers pass only the user id and
 * token, and every other field is read through the application context that IxriZaCore holds.
 */
package com.ixriza.sdk.push.base.http;

import lib.annotation.marker.RequestBodyMarker;

import android.content.Context;
import android.text.TextUtils;

import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.component.util.DateTimeUtil;
import com.ixriza.sdk.component.util.DeviceUtil;
import com.ixriza.sdk.component.util.NetworkUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;
import com.ixriza.sdk.core.http.SdkRequestBodyFactory;
import com.ixriza.sdk.identifier.IxriZaIdentifier;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

public class PushRequestHelper {

    /**
     * Resolves the host on each call, so the service follows whatever URL SdkHttpUrlManager
     * returns for PUSH at that moment.
     */
    public static PushApiService getPushApiService() {
        String pushHost = SdkHttpUrlManager.getBaseUrl(SdkHttpUrlManager.PUSH);
        return IxriZaHttp.getApiService(pushHost, PushApiService.class);
    }

    /**
     * Builds the body sent to register a push token. userId is sent as "userid" and the token as
     * "devicetoken".
     */
    @RequestBodyMarker
    public static RequestBody createPushRequestBody(String userId, String pushRegistrationToken) {
        Context applicationContext = IxriZaCore.getApplicationContext();
        String deviceId = IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext()).getDeviceId();
        String adDeviceId = IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext()).getAdId();
        String networkType = NetworkUtil.getNetworkType(applicationContext);
        // This is a HashMap, so the field order in the body is not fixed, and the values mix
        // strings and booleans.
        Map<String, Object> params = new HashMap<>();
        params.put("deviceid", deviceId);
        // An empty or null ad id is sent as ""; otherwise it is upper-cased with the default
        // locale, so "ab12-cd" becomes "AB12-CD".
        params.put("adDeviceId", TextUtils.isEmpty(adDeviceId) ? "" : adDeviceId.toUpperCase());
        params.put("network", networkType);
        params.put("channel", IxriZaCore.getGameChannel());
        params.put("imei", DeviceUtil.getImei(applicationContext));
        params.put("screenWidth", String.valueOf(DeviceUtil.getScreenWidth(applicationContext)));
        params.put("screenHeight", String.valueOf(DeviceUtil.getScreenHeight(applicationContext)));
        params.put("deviceModel", DeviceUtil.getDeviceModel());
        params.put("bundleId", AppUtil.getPackageName(applicationContext));
        params.put("isJailbreak", DeviceUtil.isJailbreak());
        params.put("carrier", NetworkUtil.getCarrier(applicationContext));
        params.put("carrierName", NetworkUtil.getCarrierName(applicationContext));
        params.put("sn", DeviceUtil.getSerialNumber(applicationContext));
        params.put("timezone", DateTimeUtil.getTimeZone());
        // Both flags are constants: location is always reported as not allowed and push as turned
        // on.
        params.put("isAllowLocation", false);
        params.put("isTurnOn", true);
        params.put("lang", DeviceUtil.getDeviceLanguage());
        params.put("clientVersion", AppUtil.getAppVersion(applicationContext));
        params.put("sdkVersion", IxriZaCore.getSdkVersion());
        params.put("osVersion", DeviceUtil.getOSVersion());
        // userId and the token go in as given, null included, with no check here.
        params.put("userid", userId);
        params.put("devicetoken", pushRegistrationToken);
        return SdkRequestBodyFactory.createRequestBody(params);
    }
}
