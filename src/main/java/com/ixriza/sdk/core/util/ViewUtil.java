/*
 * For each view's String tag, looks up a bool resource of that name in the app's package and sets
 * the view's visibility from it.
 */
package com.ixriza.sdk.core.util;

import android.content.res.Resources;
import android.view.View;

/**
 * Shows or hides account rows by their tag. A bool resource named like the tag (for example
 * accountInstagram) switches its rows off; without one they show.
 */
public class ViewUtil {

    public static void toggleViews(View... views) {
        if (views == null) {
            return;
        }
        for (View view : views) {
            // Null views and views without a String tag are skipped and keep their current
            // visibility.
            if (view == null || !(view.getTag() instanceof String)) {
                continue;
            }
            Resources res = view.getResources();
            int id = res.getIdentifier((String) view.getTag(), "bool", view.getContext().getPackageName());
            // getIdentifier returns 0 when no such resource exists, and that case counts as shown.
            // For example, a tag whose bool resource is false gives GONE.
            view.setVisibility(id == 0 || res.getBoolean(id) ? View.VISIBLE : View.GONE);
        }
    }
}
