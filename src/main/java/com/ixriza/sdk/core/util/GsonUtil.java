/*
 * Wraps one shared Gson instance. Parse failures are printed and turned into null, so callers test
 * for null instead of catching exceptions.
 */
package com.ixriza.sdk.core.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * Gson helpers that give null instead of throwing on text that does not parse.
 */
public class GsonUtil {

    /**
     * Gson is thread-safe, so one shared instance serves every call.
     */
    private static final Gson GSON = new Gson();

    /**
     * Gson itself gives null for null or empty text. Malformed text is caught below and also gives
     * null.
     */
    public static <T> T fromJson(String json, Class<T> cls) {
        try {
            return GSON.fromJson(json, cls);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** A JSON object's text, or any object turned into JSON, as a map; null when it is not one. */
    public static Map<String, Object> parseToMap(Object source) {
        if (source == null) {
            return null;
        }
        // A string is parsed as it is. Any other object is serialised first, so a bean becomes a
        // map of its fields.
        String json = source instanceof String ? (String) source : GSON.toJson(source);
        try {
            // Untyped JSON numbers come back as Double, so {"n":1} gives n=1.0. A JSON array
            // throws here and gives null.
            return GSON.fromJson(json, new TypeToken<Map<String, Object>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
