/*
 * Gives subclasses a helper that stretches the activity's window to full width while padding its
 * decor view left and right by a dimension resource.
 */
package com.ixriza.sdk.entry.activity;

import android.view.Window;
import android.view.WindowManager;

import com.ixriza.sdk.core.widget.activity.BaseSDKActivity;
import com.ixriza.sdk.entry.R;

public abstract class BaseUserActivity extends BaseSDKActivity {

    public void setActivityDialogPadding() {
        Window dialogWindow = getWindow();
        int dialogPadding = getResources().getDimensionPixelSize(R.dimen.omt_sdk_entry_base_dialog_padding);
        dialogWindow.getDecorView().setPadding(dialogPadding, 0, dialogPadding, 0);
        WindowManager.LayoutParams dialogParams = dialogWindow.getAttributes();
        // With MATCH_PARENT the window spans the parent width, and the content is inset by the
        // padding on each side.
        dialogParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(dialogParams);
    }
}
