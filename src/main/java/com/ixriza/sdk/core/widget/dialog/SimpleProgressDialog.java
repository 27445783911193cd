/*
 * Builds a dialog without a title bar from the progress layout. A tap outside it does not close
 * it.
 */
package com.ixriza.sdk.core.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;

import com.ixriza.sdk.core.R;

/**
 * A small dialog with a spinning progress indicator, shown while a request runs.
 */
public class SimpleProgressDialog extends Dialog {

    public SimpleProgressDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ixriza_sdk_progress_dialog);
        // Only outside touches are disabled, so the back key can still cancel the dialog.
        setCanceledOnTouchOutside(false);
    }
}
