/*
 * Gson fills the two flags from the server config JSON by their serialized names. Each flag stays
 * false when its key is missing.
 */
package com.ixriza.sdk.core.serverconfig;

import com.google.gson.annotations.SerializedName;

/**
 * The sdkLogger section of the server config: which log levels the SDK logger sends.
 */
public class LoggerConfig {

    @SerializedName(value = "errorEnable")
    private boolean errorEnable;

    @SerializedName(value = "infoEnable")
    private boolean infoEnable;

    public boolean isErrorEnable() {
        return errorEnable;
    }

    public boolean isInfoEnable() {
        return infoEnable;
    }
}
