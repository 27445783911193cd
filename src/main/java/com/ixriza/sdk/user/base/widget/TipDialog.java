/*
 * A Builder collects resource ids, listeners and cancelability; show() creates the dialog with
 * that Builder and shows it, and onCreateDialog then reads the Builder to fill the layout. A
 * resource id of 0 means unset: no title hides the title view, no OK text falls back to
 * sdk_ok_button, and no negative text hides the Cancel button entirely.
 */
package com.ixriza.sdk.user.base.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixriza.sdk.core.widget.dialog.BaseDialog;
import com.ixriza.sdk.user.base.R;

/**
 * Message dialog with an optional title, an OK button and an optional Cancel button. Each button
 * runs its listener, if any, and then closes the dialog.
 */
public class TipDialog extends BaseDialog {

    public interface OnPositiveButtonClickListener {
        void onClick(View view);
    }

    public interface OnNegativeButtonClickListener {
        void onClick(View view);
    }

    /**
     * Held, not copied, so onCreateDialog reads the Builder's values as they are when the view is
     * created.
     */
    private final Builder builder;

    private TipDialog(Builder builder) {
        super(builder.activity);
        this.builder = builder;
        // Applied here, before the dialog is shown, from the Builder's cancelable, which defaults
        // to true.
        setCancelable(builder.cancelable);
    }

    @Override
    public int getContentViewResId() {
        return R.layout.ixriza_tip_dialog;
    }

    @Override
    public void onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        TextView title = (TextView) findViewById(R.id.tip_title);
        // 0 is the unset value for every resource id here, since Android resource ids are never 0.
        if (builder.titleResId != 0) {
            title.setText(builder.titleResId);
        } else {
            title.setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.tip_message)).setText(builder.messageResId);

        Button positive = (Button) findViewById(R.id.tip_positive_btn);
        positive.setText(builder.positiveTextResId != 0 ? builder.positiveTextResId : R.string.sdk_ok_button);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (builder.positiveListener != null) {
                    builder.positiveListener.onClick(v);
                }
                // dismiss follows the listener, so the listener runs while the dialog is still
                // showing.
                dismiss();
            }
        });

        Button negative = (Button) findViewById(R.id.tip_negative_btn);
        // A negative listener given with text id 0 is never attached, because the button is
        // hidden.
        if (builder.negativeTextResId != 0) {
            negative.setText(builder.negativeTextResId);
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (builder.negativeListener != null) {
                        builder.negativeListener.onClick(v);
                    }
                    dismiss();
                }
            });
        } else {
            negative.setVisibility(View.GONE);
        }
    }

    /**
     * Collects settings for one dialog; int fields stay 0 until set, which the dialog reads as
     * absent. The message has no fallback, so setMessage must be given a real string resource.
     */
    public static class Builder {
        private final Activity activity;
        private int titleResId;
        private int messageResId;
        private int positiveTextResId;
        private int negativeTextResId;
        private OnPositiveButtonClickListener positiveListener;
        private OnNegativeButtonClickListener negativeListener;
        private boolean cancelable = true;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTitle(int titleResId) {
            this.titleResId = titleResId;
            return this;
        }

        public Builder setMessage(int messageResId) {
            this.messageResId = messageResId;
            return this;
        }

        public Builder setPositiveButton(int textResId, OnPositiveButtonClickListener listener) {
            this.positiveTextResId = textResId;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textResId, OnNegativeButtonClickListener listener) {
            this.negativeTextResId = textResId;
            this.negativeListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Each call creates and shows a new TipDialog that reads this same Builder.
         */
        public TipDialog show() {
            TipDialog dialog = new TipDialog(this);
            dialog.show();
            return dialog;
        }
    }
}
