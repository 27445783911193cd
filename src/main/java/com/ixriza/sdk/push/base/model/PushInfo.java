/*
 * Holds the app-defined part of a push message. The static from and fromU methods parse a payload
 * whose "u" value is a JSON string with a required "custom" string, an optional "pushImage" URL
 * and an optional "msginfo" object. getCustomInfo parses the raw custom string on demand through
 * PushResInfo into an action and data pair. PushNotificationManager reads pushImage for the large
 * icon and serializes the whole object into the tap intent.
 */
package com.ixriza.sdk.push.base.model;

import android.os.Bundle;

import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Push 消息
 */
public class PushInfo  {

    private static final String TAG = "PushInfo";
    //原始的custom信息
    private String custom;
    //用户自定义字段的解析结果
    private CustomInfo customInfo;
    //msginfo字段的解析结果
    private String msgInfo;
    //推送图片url
    private String pushImage;
    public String getCustom() {
        return custom;
    }

    /**
     * Parses lazily and caches the result. When custom is empty or parsing yields no params, it
     * returns null and tries again on the next call. Keys other than "action" and "data" are
     * dropped.
     */
    public CustomInfo getCustomInfo() {
        if (customInfo == null && !StringUtil.isEmpty(custom)) {
            PushResInfo pushResInfo = PushResInfo.parse(custom);
            if (pushResInfo != null && pushResInfo.getParams() != null) {
                Map<String, String> customParams = pushResInfo.getParams();
                customInfo = new CustomInfo();
                customInfo.setAction(customParams.get("action"));
                customInfo.setData(customParams.get("data"));
            }
        }
        return customInfo;
    }

    public String getMsgInfo() {
        return msgInfo;
    }

    public String getPushImage() {
        return pushImage;
    }

    public void setCustom(String custom) {
        this.custom = custom;
    }

    public void setMsgInfo(String msgInfo) {
        this.msgInfo = msgInfo;
    }

    public void setPushImage(String pushImage) {
        this.pushImage = pushImage;
    }

    public static class CustomInfo {
        private String action;
        private String data;

        public String getAction() {
            return action;
        }

        public String getData() {
            return data;
        }

        public void setAction(String action) {
            this.action = action;
        }


        public void setData(String data) {
            this.data = data;
        }
    }

    public static PushInfo from(Bundle bundle) {
        // Only a bundle with a "u" key is parsed; any other bundle yields null.
        if (bundle != null && bundle.containsKey("u")) {
            return fromU(bundle.getString("u"));
        }
        return null;
    }

    /**
     * Expects outer JSON with a string "u". Malformed input or a missing "u" is logged together
     * with the raw message, and the method returns null.
     */
    public static PushInfo from(String input) {
        try {
            JSONObject json = new JSONObject(input);
            return fromU(json.getString("u"));
        } catch (Exception e) {
            Map<String,String> extraParams = new HashMap<>();
            extraParams.put("pushMessage", input);
            IxriZaLogger.logError(e,extraParams);
        }
        return null;
    }

    /**
     * 解析推送的自定义信息，取出 msginfo 字段
     */
    public static PushInfo fromU(String uJsonString) {
        // An empty string gives null, but any non-empty string gives a PushInfo, even when nothing
        // in it parses.
        if (StringUtil.isEmpty(uJsonString)) return null;
        PushInfo pushInfo = new PushInfo();
        try {
            JSONObject jsonObject = new JSONObject(uJsonString);
            // getString throws when "custom" is missing, which skips pushImage and msginfo, so the
            // caller gets an empty PushInfo rather than null.
            pushInfo.setCustom(jsonObject.getString("custom"));
            if (jsonObject.has("pushImage")) {
                pushInfo.setPushImage(jsonObject.getString("pushImage"));
            }
            if (jsonObject.has("msginfo")) {
                // msginfo must be a JSON object, and it is kept as JSON text rather than as parsed
                // fields.
                JSONObject msgInfoJsonObject = jsonObject.getJSONObject("msginfo");
                pushInfo.setMsgInfo(msgInfoJsonObject.toString());
            }
        } catch (Exception e) {
            Map<String,String> extraParams = new HashMap<>();
            extraParams.put("uJsonString", uJsonString);
            IxriZaLogger.logError(e,extraParams);
        }
        return pushInfo;
    }
}
