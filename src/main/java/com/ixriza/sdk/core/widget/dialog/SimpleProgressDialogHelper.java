/*
 * Holds one dialog per helper, tied to the activity it was made for.
 */
package com.ixriza.sdk.core.widget.dialog;

import android.app.Activity;

/**
 * Keeps at most one progress dialog open for a screen.
 */
public class SimpleProgressDialogHelper {

    private SimpleProgressDialog dialog;

    public void show(Activity activity) {
        // A dialog cannot attach a window to a finishing activity, so the call is skipped.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // A different activity gets a new dialog. The old one is dismissed first so it does not
        // stay on the previous screen.
        if (dialog == null || dialog.getOwnerActivity() != activity) {
            dismiss();
            dialog = new SimpleProgressDialog(activity);
            dialog.setOwnerActivity(activity);
        }
        // Repeated show calls for the same activity do not stack dialogs.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            // dismiss can throw when the owner's window is already gone. The error is printed and
            // the reference is kept.
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
