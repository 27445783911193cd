/*
 * Null-tolerant string helpers, plus filling the "${1}" slot of SDK texts with a value.
 */
package com.ixriza.sdk.component.util;

public class StringUtil {
    /**
     * Placeholder that the SDK's texts use for the value filled in at run time.
     */
    private static final String DOCUMENT_PLACEHOLDER = "${1}";

    /**
     * True for null or "".
     */
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /**
     * Null-safe; two nulls are equal.
     */
    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Replaces every "${1}" in text by value; a null value counts as "".
     */
    public static String documentReplace(String text, String value) {
        if (text == null) {
            return null;
        }
        // String.replace is literal, not a regex, so "$" and the braces need no escaping; for
        // example, "Level ${1} of ${1}" with "5" gives "Level 5 of 5".
        return text.replace(DOCUMENT_PLACEHOLDER, value == null ? "" : value);
    }
}
