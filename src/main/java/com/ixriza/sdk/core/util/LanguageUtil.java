/*
 * Turns a language tag into a Locale and hands it to AppUtil, which applies it to the context.
 */
package com.ixriza.sdk.core.util;

import android.content.Context;

import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.core.IxriZaLanguage;

import java.util.Locale;

/**
 * Applies the SDK language to a context's resources. A null language leaves them as they are.
 */
public class LanguageUtil {

    public static void updateLanguage(Context context, IxriZaLanguage language) {
        if (context == null || language == null) {
            return;
        }
        // For example, "zh-CN" gives language zh with country CN, while "ar" gives a language-only
        // Locale. Any parts after the second are ignored.
        String[] parts = language.getLang().split("-");
        Locale locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
        AppUtil.updateLanguage(context, locale);
    }
}
