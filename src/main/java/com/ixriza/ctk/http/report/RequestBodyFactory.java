/*
 * Builds the signed JSON body used for every report request. It adds app_id, bundleid, sdid when
 * it can be read, sign_type, ts and, when params is non-empty, the params map serialized to a JSON
 * string. It then sorts those keys, joins them as key=value pairs, and computes an HMAC-SHA256
 * sign over that string. The sign is added last and everything is serialized without HTML
 * escaping.
 */
package com.ixriza.ctk.http.report;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixriza.ctk.CTKLibrary;
import com.ixriza.ctk.utils.SignUtil;
import com.ixriza.sdk.identifier.IxriZaIdentifier;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class RequestBodyFactory {

    public static RequestBody buildSignedBody(Map<String, Object> params, Gson gson) {
        //signParams是最终上报的请求参数
        Map<String, Object> signParams = new HashMap<>();
        signParams.put("app_id", CTKLibrary.getInstance().getAppId());
        signParams.put("bundleid", CTKLibrary.getInstance().getPackageName());
        try {
            String sdid = IxriZaIdentifier.getInstance(CTKLibrary.getInstance().getApplication()).getSdIdSync();
            // If reading sdid throws, the key is left out entirely; if sdid is empty it is sent as
            // an empty string, and otherwise it is upper-cased.
            signParams.put("sdid", TextUtils.isEmpty(sdid) ? "" : sdid.toUpperCase());
        } catch (Throwable t) {
            // 获取sdid失败时不带sdid
        }
        signParams.put("sign_type", "HMAC-SHA256");
        signParams.put("ts", System.currentTimeMillis());
        // An absent or empty params map adds no params key at all, and a null gson is replaced by
        // a builder using the date format yyyy-MM-dd HH:mm:ss.
        if (params != null && params.size() > 0) {
            if (gson == null) {
                gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            }
            String paramsJson = gson.toJson(params);
            signParams.put("params", paramsJson);
        }
        //对参数按key进行字典排序
        Map<String, Object> sortedParams = sortParams(signParams);
        //初始化StringBuilder用于存储拼接结果
        StringBuilder signBuffer = new StringBuilder();
        // The counter adds "&" after every entry except the last; with app_id, bundleid, params,
        // sdid, sign_type and ts sorted, this gives
        // app_id=..&bundleid=..&params=..&sdid=..&sign_type=..&ts=.. with no trailing "&".
        int paramsSize = sortedParams.size();
        for (Map.Entry<String, Object> kv : sortedParams.entrySet()) {
            signBuffer.append(kv.getKey() + "=" + kv.getValue());
            if (paramsSize != 1) {
                signBuffer.append("&");
            }
            paramsSize--;
        }
        // The app key is both appended to the signed string and used as the HMAC key, and the
        // digest is upper-cased; sign is added after the loop, so it is not part of its own input.
        String signStr = SignUtil.hmacSha256(signBuffer.toString() + CTKLibrary.getInstance().getAppKey(), CTKLibrary.getInstance().getAppKey()).toUpperCase();
        signParams.put("sign", signStr);

        MediaType APPLICATION_JSON_UTF8 = MediaType.parse("application/json;charset=UTF-8");
        return RequestBody.create(APPLICATION_JSON_UTF8, toJson(signParams));
    }

    /**
     * 将对象转成json
     */
    private static String toJson(Map<String, Object> value) {
        Gson gson = new GsonBuilder()
                .disableHtmlEscaping()
                .create();
        return gson.toJson(value);
    }

    /**
     * 给传入的参数Map按照key进行字典排序
     *
     * @param params 待排序的参数
     */
    private static Map<String, Object> sortParams(Map<String, Object> params) {
        // Returns null for null or empty input; buildSignedBody always puts at least app_id and
        // sign_type in, so its call never receives an empty map.
        if (params == null || params.isEmpty()) return null;
        Map<String, Object> treeMap = new TreeMap<>(new ParamKeyComparator());
        treeMap.putAll(params);
        return treeMap;
    }

    public static class ParamKeyComparator implements Comparator<String> {

        private ParamKeyComparator() {
        }

        @Override
        public int compare(String lhs, String rhs) {
            // Plain String.compareTo, so keys are ordered by UTF-16 code unit and upper-case
            // letters sort before lower-case ones.
            return lhs.compareTo(rhs);
        }
    }
}
