/*
 * Signs request data with HMAC-SHA256 and hex-encodes the result. Any failure, including a null
 * key or null data, surfaces as an unchecked IllegalStateException instead of a checked exception.
 */
package com.ixriza.ctk.utils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Request signatures of the CTK library.
 */
public class SignUtil {

    /**
     * HMAC-SHA256 of the UTF-8 data under the UTF-8 key, as lowercase hex.
     */
    public static String hmacSha256(String data, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] digest = mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking with 0xff maps a negative byte into 0 to 255 before formatting, so each
                // byte becomes exactly two hex digits; for example -1 becomes "ff".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException("HmacSHA256 failed", e);
        }
    }

    private SignUtil() {
    }
}
