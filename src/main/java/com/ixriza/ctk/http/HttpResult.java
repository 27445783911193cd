/*
 * Gson fills these fields from the reply envelope.
 */
package com.ixriza.ctk.http;

import com.google.gson.JsonElement;

/**
 * Reply envelope of the CTK server: {"code":0,"msg":"ok","data":{...}}. Code 0 is success.
 */
public class HttpResult {
    public static final int CODE_SUCCESS = 0;

    /**
     * Starts at -1 so a reply without a code field is not taken as success; Gson keeps this
     * default because it builds the object through the implicit constructor.
     */
    private int code = -1;
    private String msg;
    private JsonElement data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public JsonElement getData() {
        return data;
    }

    public boolean isSuccess() {
        return code == CODE_SUCCESS;
    }
}
