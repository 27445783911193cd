/*
 * Attaches a global-layout listener to the activity's first content child so that the content is
 * resized whenever the visible window height changes. adjustLayout compares the visible frame
 * height with the root view height, and a gap larger than a quarter of the root counts as the
 * keyboard being shown. The listener is never removed, so the adjuster lives as long as the view
 * tree. attach is the only entry point and needs the content view to be set already, because it
 * reads the first child of android.R.id.content.
 */
package com.ixriza.sdk.social.helper;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class KeyboardAdjuster {
    // Resizes the activity's content view when the soft keyboard shows or hides,
    // leaving immersive mode while the keyboard is visible and restoring it afterwards.
    private Activity activity;
    private View contentView;
    private int initialHeight;
    private int statusBarOffset;
    private boolean fitsSystemWindows = true;
    private FrameLayout.LayoutParams contentLayoutParams;
    /**
     * This is the last visible height that was handled. It starts at 0, so the first layout pass
     * always runs the adjustment.
     */
    private int previousHeight;

    private KeyboardAdjuster(Activity activity) {
        this.activity = activity;
        FrameLayout content = (FrameLayout) this.activity.findViewById(android.R.id.content);
        contentView = content.getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                adjustLayout();
            }
        });
        // The same params object stays attached to the view, so changing its height takes effect
        // on requestLayout.
        contentLayoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    private void hideSystemUi() {
        contentView.setFitsSystemWindows(false);
        int currentApiVersion = Build.VERSION.SDK_INT;
        // Between Honeycomb and KitKat only the raw value 8 is set. From KitKat on, sticky
        // immersive flags hide both the status bar and the navigation bar.
        if (currentApiVersion > Build.VERSION_CODES.HONEYCOMB && currentApiVersion < Build.VERSION_CODES.KITKAT) {
            activity.getWindow().getDecorView().setSystemUiVisibility(8);
        } else if (currentApiVersion >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_IMMERSIVE
                            // Hide status bar
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            // Hide navigation bar
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    private void adjustLayout() {
        int height = getVisibleHeight();
        // Comparing against the previous height keeps the layout passes that requestLayout
        // triggers from re-running the adjustment when nothing has changed.
        if (height != previousHeight) {
            int rootViewHeight = contentView.getRootView().getHeight();
            int keyboardHeight = rootViewHeight - height;
            // Example: a root of 1920 and a visible height of 1100 give 820, which is above 480,
            // so the keyboard counts as shown and the content is sized to 1100 plus
            // statusBarOffset.
            if (keyboardHeight > (rootViewHeight / 4)) {
                // keyboard probably just became visible
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    contentLayoutParams.height = rootViewHeight - keyboardHeight + statusBarOffset;
                } else {
                    contentLayoutParams.height = rootViewHeight - keyboardHeight;
                }
                showSystemUi();
            } else {
                // keyboard probably just became hidden
                contentLayoutParams.height = height;
                hideSystemUi();
            }
            contentView.requestLayout();
            previousHeight = height;
        }
    }

    private void showSystemUi() {
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        contentView.setFitsSystemWindows(true);
    }

    private int getVisibleHeight() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        return r.bottom - r.top;
    }

    public static void attach(Activity activity) {
        // The instance is not stored here; the listener registered in the constructor keeps it
        // reachable.
        new KeyboardAdjuster(activity);
    }
}
