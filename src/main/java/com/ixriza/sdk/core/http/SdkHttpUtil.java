/*
 * Turns parameter maps into the JSON text, URL-encoded strings and MD5 signature used in SDK
 * request bodies. sign sorts keys with NaturalOrderComparator, serializes the sorted map with
 * mapToJsonStr, and hashes that text with the game app key appended. The signature therefore
 * depends on the exact JSON produced here.
 */
package com.ixriza.sdk.core.http;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.EncryptUtil;
import com.ixriza.sdk.core.IxriZaCore;

import java.net.URLEncoder;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class SdkHttpUtil {

    private static final String TAG = "SdkHttpUtil";

    public static String mapToJsonStr(Map<String, Object> parameters) {
        // HTML escaping is off, so characters such as <, > and = stay literal. Both the signed
        // text and the sent text come from this method, so changing the Gson settings changes
        // every signature.
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        return gson.toJson(parameters);
    }

    public static String sign(Map<String, Object> parameters) {
        Map<String, Object> sortedMap = toSortedMap(parameters);
        return EncryptUtil.md5(mapToJsonStr(sortedMap) + IxriZaCore.getGameAppKey());
    }

    public static String encode(String parameterString) {
        try {
            return URLEncoder.encode(parameterString, "UTF-8");
        } catch (Exception e) {
            try {
                Map<String, String> params = new HashMap<>();
                params.put("where", "SdkHttpUtil|encode|parameterString");
                params.put("what", parameterString);
                IxriZaLogger.logError(e, params);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        // Returns an empty string on failure, so callers get "" instead of an exception.
        return "";
    }

    public static String encode(Map<String, Object> parameters) {
        try {
            return URLEncoder.encode(SdkHttpUtil.mapToJsonStr(parameters), "UTF-8");
        } catch (Exception e) {
            IxriZaLogger.logError(e);
        }
        return "";
    }

    private static Map<String, Object> toSortedMap(Map<String, Object> unsorted) {
        if (unsorted == null || unsorted.isEmpty()) {
            // Returns null rather than an empty map; createBaseRequestBody never hits this case
            // because it always adds fixed keys first.
            return null;
        }

        // Keys are ordered by String.compareTo, so "a10" sorts before "a2" and uppercase letters
        // before lowercase. A null key would make compare throw.
        Map<String, Object> result = new TreeMap<String, Object>(new NaturalOrderComparator());
        result.putAll(unsorted);
        return result;
    }

    public static class NaturalOrderComparator implements Comparator<String> {
        private NaturalOrderComparator() {
        }

        @Override
        public int compare(String str1, String str2) {
            return str1.compareTo(str2);
        }

    }

}
