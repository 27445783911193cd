/*
 * Fixes the setup order of a dialog: remove the title bar, set the subclass's layout, then call
 * the hook in which views can be found.
 */
package com.ixriza.sdk.core.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;

/**
 * Base of the SDK's dialogs: shows the subclass's content layout, then lets it bind its views in
 * {@link #onCreateDialog(Bundle)}.
 */
public abstract class BaseDialog extends Dialog {

    /**
     * Kept for subclasses that need the host activity itself, beyond the dialog's own context.
     */
    protected Activity activity;

    public BaseDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public abstract int getContentViewResId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android throws when a window feature is
        // requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getContentViewResId());
        onCreateDialog(savedInstanceState);
    }

    /**
     * Empty by default, so subclasses with nothing to bind need not override it.
     */
    public void onCreateDialog(Bundle savedInstanceState) {
    }
}
