/*
 * Models a channel account link (channel code, channel user and user id) and converts it to and
 * from JSON with Gson, following the same pattern as AccountInfo: parsing returns null on bad or
 * empty input and logs the raw text for non-empty failures under the same accountParse event.
 */
package com.ixriza.sdk.user.base.model;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.ixriza.sdk.component.logger.IxriZaLogger;

import java.util.HashMap;
import java.util.Map;

public final class ChannelInfo {
    /**
     * These keys are camelCase, unlike the lowercase keys AccountInfo expects, so the JSON must
     * use channelCode, channelUser and userId exactly.
     */
    @SerializedName("channelCode")
    private String channelCode;

    @SerializedName("channelUser")
    private String channelUser;

    @SerializedName("userId")
    private String userId;

    /**
     * Gson returns null for null or empty input without throwing, so a null result does not always
     * mean a failure was logged.
     */
    public static ChannelInfo parseChannelInfo(String channelInfoJsonStr) {
        try {
            Gson gson = new Gson();
            return gson.fromJson(channelInfoJsonStr, ChannelInfo.class);
        } catch (Exception e) {
            try {
                if (!TextUtils.isEmpty(channelInfoJsonStr)) {
                    Map<String, String> eventData = new HashMap<>();
                    eventData.put("where", "channelInfo|parsechanelInfo");
                    eventData.put("what", channelInfoJsonStr);
                    eventData.put("exception", Log.getStackTraceString(e));
                    IxriZaLogger.logInfo("accountParse", eventData);
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Gson's default settings leave null fields out of the output.
     */
    public static String parseChannelInfoToJsonStr(ChannelInfo channelInfo) {
        Gson gson = new Gson();
        return gson.toJson(channelInfo);
    }

    public String getChannelCode() {
        return channelCode;
    }

    public String getChannelUser() {
        return channelUser;
    }

    public String getUserId() {
        return userId;
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    public void setChannelUser(String channelUser) {
        this.channelUser = channelUser;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        return "channelInfo{" +
                ", userId='" + userId + '\'' +
                ", channelCode='" + channelCode + '\'' +
                ", channelUser='" + channelUser + '\'' +
                '}';
    }
}
