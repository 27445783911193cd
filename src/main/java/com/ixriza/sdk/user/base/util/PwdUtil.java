/*
 * Hashes a password with MD5 through EncryptUtil; null is hashed as an empty string, so null and
 * "" give the same result.
 */
package com.ixriza.sdk.user.base.util;

import com.ixriza.sdk.component.util.EncryptUtil;

/**
 * Passwords leave the device only in this one-way form; the server stores and compares it.
 */
public class PwdUtil {

    public static String encryptSDKPwd(String password) {
        return EncryptUtil.md5(password == null ? "" : password);
    }
}
