/*
 * Every overload funnels into show, which drops a null context or empty message. Otherwise it
 * shows the toast at once when called on the main looper, or posts it to one shared main-looper
 * Handler.
 */
package com.ixriza.sdk.component.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts from any thread: the toast is shown on the main thread.
 */
public class ToastUtil {
    /**
     * Bound to the main looper when the class loads, so it works whichever thread first uses this
     * class.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public static void showToastShort(Context context, int resId) {
        if (context != null) {
            // getString runs on the calling thread, and an unknown resId throws before anything is
            // posted.
            show(context, context.getString(resId), Toast.LENGTH_SHORT);
        }
    }

    public static void showToastShort(Context context, String message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    public static void showToastLong(Context context, String message) {
        show(context, message, Toast.LENGTH_LONG);
    }

    private static void show(final Context context, final String message, final int duration) {
        if (context == null || StringUtil.isEmpty(message)) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, message, duration).show();
        } else {
            // The posted Runnable keeps a reference to context until it runs.
            MAIN_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, message, duration).show();
                }
            });
        }
    }
}
