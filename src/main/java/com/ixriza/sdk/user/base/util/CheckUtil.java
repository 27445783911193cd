/*
 * Validates in a fixed order, empty, then format, then match, and stops at the first failure, so
 * one call shows at most one toast. The modify check tests the old entry and then reuses the set
 * check for the new pair.
 */
package com.ixriza.sdk.user.base.util;

import android.content.Context;
import android.text.TextUtils;

import com.ixriza.sdk.component.util.ToastUtil;
import com.ixriza.sdk.user.base.R;

/**
 * Checks the security-password entries before any request. Each check returns 1 when valid,
 * -1 for a bad format, -2 when the two new entries differ, 0 when a field is empty, and shows the
 * reason as a toast itself.
 */
public class CheckUtil {

    /**
     * matches() needs the whole string to fit, so exactly six ASCII digits pass: 123456 passes,
     * 12345 and 1234567 fail.
     */
    private static final String SECURITY_PWD_PATTERN = "\\d{6}";
    private static final String VERIFY_CODE_PATTERN = "\\d{6}";

    public static int checkSetSecurityPassword(Context context, String pwd, String rePwd) {
        if (TextUtils.isEmpty(pwd) || TextUtils.isEmpty(rePwd)) {
            return refuse(context, R.string.sdk_security_pwd_empty_tooltip, 0);
        }
        // Only pwd is format-checked; rePwd is covered by the equality test. Example: 12345 with
        // 12345 gives -1, while 123456 with 123457 gives -2.
        if (!pwd.matches(SECURITY_PWD_PATTERN)) {
            return refuse(context, R.string.sdk_security_pwd_format_tooltip, -1);
        }
        if (!pwd.equals(rePwd)) {
            return refuse(context, R.string.sdk_security_pwd_not_same_tooltip, -2);
        }
        return 1;
    }

    public static int checkVerifySecurityPassword(Context context, String pwd) {
        if (TextUtils.isEmpty(pwd)) {
            return refuse(context, R.string.sdk_security_pwd_empty_tooltip, 0);
        }
        if (!pwd.matches(SECURITY_PWD_PATTERN)) {
            return refuse(context, R.string.sdk_security_pwd_format_tooltip, -1);
        }
        return 1;
    }

    public static int checkModifySecurityPassword(Context context, String oldPwd, String newPwd, String rePwd) {
        if (TextUtils.isEmpty(oldPwd)) {
            return refuse(context, R.string.sdk_security_pwd_empty_tooltip, 0);
        }
        if (!oldPwd.matches(SECURITY_PWD_PATTERN)) {
            return refuse(context, R.string.sdk_security_pwd_format_tooltip, -1);
        }
        // The old entry is checked first, so an empty new entry gives 0 only after the old one has
        // passed.
        return checkSetSecurityPassword(context, newPwd, rePwd);
    }

    public static int checkSecurityPwdVerifyCode(Context context, String code) {
        if (TextUtils.isEmpty(code)) {
            return refuse(context, R.string.sdk_security_pwd_code_empty_tooltip, 0);
        }
        if (!code.matches(VERIFY_CODE_PATTERN)) {
            return refuse(context, R.string.sdk_security_pwd_code_format_tooltip, -1);
        }
        return 1;
    }

    /**
     * Shows the message and then returns the code unchanged, so each check can return its result
     * in one line.
     */
    private static int refuse(Context context, int messageResId, int result) {
        ToastUtil.showToastShort(context, messageResId);
        return result;
    }
}
