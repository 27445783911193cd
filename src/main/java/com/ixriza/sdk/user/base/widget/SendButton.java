/*
 * start and stop toggle a sending flag so each acts once: repeated calls are ignored, and stop
 * restores the text saved by the first start.
 */
package com.ixriza.sdk.user.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.ixriza.sdk.user.base.R;

/**
 * Button with a busy state for the time a request runs: start() disables it and shows the sending
 * text, stop() restores its text and enables it. Both run on the main thread.
 */
public class SendButton extends Button {

    private CharSequence idleText;
    private boolean sending;

    public SendButton(Context context) {
        super(context);
    }

    public SendButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        // Without this guard a second start would save the sending text as idleText, and stop
        // could no longer restore the original.
        if (sending) {
            return;
        }
        sending = true;
        idleText = getText();
        setEnabled(false);
        setText(R.string.sdk_sending_button);
    }

    public void stop() {
        if (!sending) {
            return;
        }
        sending = false;
        setText(idleText);
        setEnabled(true);
    }
}
