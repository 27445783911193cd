/*
 * Parses a JSON request from a web page into a request id and a params string, and can serialize
 * itself back to JSON with Gson. Parse errors are logged, not thrown, so callers always get an
 * object, possibly with null fields.
 */
package com.ixriza.sdk.social.web.model;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixriza.sdk.component.logger.IxriZaLogger;

import java.util.HashMap;
import java.util.Map;

public class JsRequestDataWrapper {

    private static final String TAG = JsRequestDataWrapper.class.getSimpleName();

    private String requestId;
    private String params;
    private Map<String, Object> rspData;

    /**
     * Each key is optional: a missing or JSON-null key leaves that field null. If parsing fails
     * midway, fields read before the failure keep their values. For example, when requestId is
     * read and params then turns out not to be an object, the result has a requestId and null
     * params.
     */
    public static JsRequestDataWrapper fromJson(String json) {

        JsRequestDataWrapper jsRequestDataWrapper = new JsRequestDataWrapper();
        JsonParser parser = new JsonParser();

        try{
            JsonObject jo = parser.parse(json).getAsJsonObject();
            JsonElement requestIdJe = jo.get("requestId");
            if(requestIdJe != null && !requestIdJe.isJsonNull()) {
                jsRequestDataWrapper.requestId = requestIdJe.getAsString();
            }

            JsonElement paramsJe = jo.get("params");
            if(paramsJe != null && !paramsJe.isJsonNull()) {
                // params must be a JSON object. It is stored as its compact JSON text, not as a
                // tree.
                jsRequestDataWrapper.params = paramsJe.getAsJsonObject().toString();
            }

        } catch (Exception e) {
            // The raw input is logged with the error, so an unparseable message can still be
            // inspected.
            Map<String, String> params = new HashMap<>();
            params.put("h5 request json info: ", json);
            IxriZaLogger.logError(e, params);
        }

        return jsRequestDataWrapper;
    }

    public String getParams() {
        return params;
    }

    public String getRequestId() {
        return requestId;
    }

    public Map<String, Object> getRspData() {
        return rspData;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setRspData(Map<String, Object> rspData) {
        this.rspData = rspData;
    }


    /**
     * Gson skips static fields such as TAG and, by default, null fields. An object with no rspData
     * therefore serializes without that key.
     */
    public String toJson() {
        return new Gson().toJson(this);
    }
}
