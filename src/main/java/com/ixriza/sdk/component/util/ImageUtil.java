/*
 * Looks up a drawable id by name in the app's own package; a null context or empty name gives 0
 * without a lookup.
 */
package com.ixriza.sdk.component.util;

import android.content.Context;

public class ImageUtil {

    /**
     * Id of the app's drawable with that name, 0 when there is none.
     */
    public static int getDrawableResId(Context context, String name) {
        if (context == null || StringUtil.isEmpty(name)) {
            return 0;
        }
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
