/*
 * Converts dp to pixels using the device density; for example, 3 dp at density 1.5 is 4.5, which
 * rounds to 5.
 */
package com.ixriza.sdk.component.imageloader;

import android.content.Context;

public class DisplayUtil {

    /**
     * dp to pixels, rounded to the nearest pixel.
     */
    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
