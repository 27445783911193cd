/*
 * Holds one server reply as Gson maps it from the JSON keys rtncode, rtnmsg and rspdata: a status
 * code, a message and a payload whose shape depends on the call. SdkHttpResultObserver reads these
 * fields to decide between success and error.
 */
package com.ixriza.sdk.core.http.model;

import com.google.gson.annotations.SerializedName;

public class SdkHttpResult {
    @SerializedName(value = "rtncode")
    private String rtnCode;
    @SerializedName(value = "rtnmsg")
    private String rtnMsg;
    @SerializedName(value = "rspdata")
    private Object rspData;

    public Object getRspData() {
        return rspData;
    }

    public String getRtnCode() {
        return rtnCode;
    }

    public String getRtnMsg() {
        return rtnMsg;
    }

    /**
     * return true if remote api execute success
     */
    public boolean isSuccess() {
        // The comparison is exact and case-sensitive, so "success" counts as failure. rtnCode must
        // be set before this call, because the comparison is made on it.
        return rtnCode.equals("SUCCESS");
    }

    public void setRspData(Object rspData) {
        this.rspData = rspData;
    }

    public void setRtnCode(String rtnCode) {
        this.rtnCode = rtnCode;
    }

    public void setRtnMsg(String rtnMsg) {
        this.rtnMsg = rtnMsg;
    }

    @Override
    public String toString() {
        return "SdkHttpResult{" +
                "rtnCode='" + rtnCode + '\'' +
                ", rtnMsg='" + rtnMsg + '\'' +
                ", rspData=" + rspData +
                '}';
    }
}
