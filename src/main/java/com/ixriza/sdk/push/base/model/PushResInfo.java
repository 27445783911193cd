/*
 * Turns the custom text into a map of string params. parse is the only way to build one, because
 * the constructor is private.
 */
package com.ixriza.sdk.push.base.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The push's "custom" field: a JSON object such as {"action":"...","data":{...}}. Each member
 * becomes one param; a nested object or array is kept as its JSON text.
 */
public class PushResInfo {

    private final Map<String, String> params;

    private PushResInfo(Map<String, String> params) {
        this.params = params;
    }

    public Map<String, String> getParams() {
        return params;
    }

    /**
     * Returns null when custom is empty or not a JSON object.
     */
    public static PushResInfo parse(String custom) {
        if (StringUtil.isEmpty(custom)) {
            return null;
        }
        try {
            // Malformed JSON throws here and ends in the catch below, which returns null.
            JsonElement element = JsonParser.parseString(custom);
            // A top-level array or primitive, such as [1,2], gives null.
            if (!element.isJsonObject()) {
                return null;
            }
            Map<String, String> params = new HashMap<>();
            for (Map.Entry<String, JsonElement> entry : ((JsonObject) element).entrySet()) {
                JsonElement value = entry.getValue();
                // JSON null members are dropped, so those keys are absent rather than mapped to
                // null.
                if (value.isJsonNull()) {
                    continue;
                }
                // For example, {"id":5,"ok":true,"data":{"a":1}} gives id=5, ok=true and
                // data={"a":1}; string values lose their quotes.
                params.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
            }
            // An empty object {} gives an instance with an empty map, not null.
            return new PushResInfo(params);
        } catch (Exception e) {
            IxriZaLogger.logError(e);
            return null;
        }
    }
}
