/*
 * Builds the signed JSON request bodies sent to SDK services. createRequestBody(Map) gathers
 * session, device and version fields as context and passes them, with the caller's parameters, to
 * createRequestBody(Map, Map). That method URL-encodes the parameters as JSON and hands everything
 * to createBaseRequestBody, which adds app and locale fields, merges the context, signs the result
 * through SdkHttpUtil.sign and serializes it as the body. createRequestBodyOriginal skips all of
 * this and sends the parameters as plain JSON.
 */
package com.ixriza.sdk.core.http;

import lib.annotation.marker.RequestBodyMarker;

import android.util.Log;

import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.component.util.DateTimeUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.provider.UserProvider;
import com.ixriza.sdk.identifier.IxriZaIdentifier;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class SdkRequestBodyFactory {

    private static final String TAG = "SdkRequestBodyFactory";

    @RequestBodyMarker
    public static RequestBody createRequestBody(Map<String, Object> additionalParameters) {
        // These context fields sit beside the base fields at the top level of the body, not inside
        // reqdata, so the signature covers them.
        Map<String, Object> map = new HashMap<>();
        map.put("clientversion", IxriZaCore.getSdkVersion());
        map.put("sessionid", UserProvider.getSessionId());
        map.put("originalid", IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext()).getSdId());
        map.put("deviceid", IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext()).getDeviceId());
        map.put("gameversion", IxriZaCore.getAppVersion());

        return createRequestBody(map, additionalParameters);
    }

    public static RequestBody createBaseRequestBody(Map<String, Object> contextParameters, String parameterString) {
        Map<String, Object> baseMap = new HashMap<>();
        baseMap.put("platform", "android");
        baseMap.put("version", "1.0");
        baseMap.put("appid", IxriZaCore.getGameAppId());
        // The timestamp is stored as a string, so it appears quoted in the signed JSON.
        baseMap.put("timestamp", String.valueOf(DateTimeUtil.getCurrentTimeBySecond()));
        baseMap.put("packagename", AppUtil.getPackageName(IxriZaCore.getApplicationContext()));
        baseMap.put("lang", IxriZaCore.getGameLanguageStr());
        baseMap.put("sdid", IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext()).getSdId());

        if (contextParameters != null && !contextParameters.isEmpty()) {
            // Context values are merged after the base fields, so a context key such as appid
            // replaces the base value. reqdata and securemode are put afterwards, so a context
            // entry cannot replace them.
            baseMap.putAll(contextParameters);
        }

        baseMap.put("reqdata", parameterString);
        baseMap.put("securemode", "MD5");
        String sign;
        try {
            // The signature covers every field put so far, reqdata and securemode included, but
            // not sign itself, which is added only after hashing.
            sign = SdkHttpUtil.sign(baseMap);
        } catch (Exception e) {
            // If signing fails, the request is still built and carries an empty sign.
            sign = "";
            try {
                // the session id must not end up in error reports
                Map<String, Object> loggedMap = new HashMap<>(baseMap);
                loggedMap.remove("sessionid");
                Map<String, String> params = new HashMap<>();
                params.put("where", "SdkRequestBodyFactory|createSign");
                params.put("what", loggedMap.toString());
                params.put("exception", Log.getStackTraceString(e));
                IxriZaLogger.logError(e, params);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        baseMap.put("sign", sign);

        String baseParameterString = SdkHttpUtil.mapToJsonStr(baseMap);
        // The body is the same serializer output that was signed, plus the sign field.
        return RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), baseParameterString);
    }

    public static RequestBody createRequestBody(Map<String, Object> contextParameters, Map<String, Object> additionalParameters) {
        // A null parameter map is sent as the encoded empty object, so reqdata becomes %7B%7D
        // rather than being absent.
        return createBaseRequestBody(contextParameters, additionalParameters == null ? SdkHttpUtil.encode(new HashMap<String, Object>()) : SdkHttpUtil.encode(additionalParameters));
    }

    public static RequestBody createRequestBodyOriginal(Map<String, Object> additionalParameters) {
        // No base fields, reqdata or sign are added here; the map is serialized as it is.
        return RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), SdkHttpUtil.mapToJsonStr(additionalParameters));
    }


}
