/*
 * Builds H5 URLs by appending query parameters to a base URL with Android's Uri.Builder. buildUrl
 * adds version, game id, an optional action and the caller's parameters. buildSignedUrl adds app,
 * entry, language, timestamp and user fields, plus an MD5 signature computed over those fields and
 * the game's app key.
 */
package com.ixriza.sdk.social.helper;

import android.net.Uri;
import android.text.TextUtils;

import com.ixriza.sdk.component.util.EncryptUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.provider.UserProvider;

import java.util.Map;
import java.util.Set;

public class UrlBuilder {

    public static String buildUrl(String url, String version, String action, Map<String, Object> params) {
        try {
            // A null url is parsed as empty, so the result is only the query string built below.
            Uri uri = Uri.parse(url != null ? url : "");
            Uri.Builder builder = uri.buildUpon();
            // A null or empty version is sent as "1.0.0".
            builder.appendQueryParameter("version", TextUtils.isEmpty(version) ? "1.0.0" : version);
            builder.appendQueryParameter("gameid", IxriZaCore.getGameAppId());
            if (!TextUtils.isEmpty(action)) {
                builder.appendQueryParameter("action", action);
            }
            if (params != null && params.size() > 0) {
                Set<String> keys = params.keySet();
                for (String key : keys) {
                    Object value = params.get(key);
                    if (!TextUtils.isEmpty(key) && value != null) {
                        // Each map entry becomes param_<key>, in the map's iteration order.
                        // Entries with an empty key or a null value are dropped.
                        builder.appendQueryParameter("param_" + key, value.toString());
                    }
                }
            }
            return builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    public static String buildSignedUrl(String url, String entry) {
        try {
            Uri uri = Uri.parse(url);
            String id = uri.getQueryParameter("id");
            id = id == null ? "" : id;
            String appid = IxriZaCore.getGameAppId();
            String lang = IxriZaCore.getGameLanguageStr();
            String timestamp = String.valueOf(System.currentTimeMillis());
            String userid = UserProvider.getUserId();

            Uri.Builder builder = uri.buildUpon();
            builder.appendQueryParameter("appid", appid);
            builder.appendQueryParameter("entry", entry);
            builder.appendQueryParameter("lang", lang);
            builder.appendQueryParameter("timestamp", timestamp);
            builder.appendQueryParameter("userid", userid);

            // The signed string lists its fields in alphabetical key order, including the URL's
            // own id (empty when absent), and the app key is appended before hashing. Example:
            // appid=7&entry=e&id=&lang=en&timestamp=…&userid=u followed by the key.
            String sign = "appid=" + appid + "&" + "entry=" + entry + "&" + "id=" + id + "&" + "lang=" + lang + "&" + "timestamp=" + timestamp + "&" + "userid=" + userid;
            sign += IxriZaCore.getGameAppKey();

            sign = EncryptUtil.md5(sign);
            builder.appendQueryParameter("sign", sign);

            return builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // On any failure the original URL is returned unsigned, whereas buildUrl returns an empty
        // string on failure.
        return url;
    }
}
