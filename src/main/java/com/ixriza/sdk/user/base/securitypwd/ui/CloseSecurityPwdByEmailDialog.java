/*
 * Dialog that turns off the security password using a code sent to the logged-in account's email.
 * Opening it asks SecurityPwdManager to send the code, and each successful send starts a 60 s
 * countdown that hides the resend link. A java.util.Timer fires every second on its own thread and
 * only posts WHAT_TICK to CountDownTimerHandler, which then calls tickCountdown on the handler's
 * thread, where the views are updated. The counting flag, remainingSeconds and the timer are
 * shared by startCountdown, tickCountdown and resetCountdown. Dismissing the dialog runs
 * resetCountdown, so the timer stops with the dialog. Confirm sends the entered code, and back
 * returns to CloseSecurityPwdDialog.
 */
package com.ixriza.sdk.user.base.securitypwd.ui;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.component.util.StringUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.IxriZaLanguage;
import com.ixriza.sdk.core.widget.dialog.BaseDialog;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.R;
import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.ixriza.sdk.user.base.UserEventReportManager;
import com.ixriza.sdk.user.base.model.AccountInfo;
import com.ixriza.sdk.user.base.securitypwd.SecurityPwdManager;
import com.ixriza.sdk.user.base.util.CheckUtil;
import com.ixriza.sdk.user.base.widget.SendButton;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class CloseSecurityPwdByEmailDialog extends BaseDialog implements View.OnClickListener {

    private static final int WHAT_TICK = 1;
    private static final int TICK_MILLIS = 1000;
    private static final int COUNTDOWN_SECONDS = 60;

    private String resendText;
    /**
     * Seconds still to show. Each tick lowers it by one, and resetCountdown sets it back to
     * COUNTDOWN_SECONDS.
     */
    private int remainingSeconds = COUNTDOWN_SECONDS;
    /**
     * True only between startCountdown and the next resetCountdown. The handler ignores any tick
     * that arrives while it is false.
     */
    private boolean counting = false;
    private TextView countdownView;
    /**
     * A new Timer is created for each countdown. resetCountdown cancels it but keeps the
     * reference, which is harmless because Timer.cancel may be called more than once.
     */
    private Timer timer;

    private EditText codeInput;
    private TextView resendView;
    private SendButton confirmButton;
    private Button backButton;
    /**
     * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
     * constructs the dialog.
     */
    private Handler handler = new CountDownTimerHandler(this);

    /**
     * Holds the dialog only weakly, so the handler itself does not keep the dialog reachable. A
     * tick for a collected dialog, or one that arrives after counting stopped, is dropped.
     */
    public static class CountDownTimerHandler extends Handler {
        private WeakReference<CloseSecurityPwdByEmailDialog> dialogRef;

        public CountDownTimerHandler(CloseSecurityPwdByEmailDialog dialog) {
            dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            CloseSecurityPwdByEmailDialog dialog = dialogRef.get();
            if (dialog != null && dialog.counting) {
                switch (msg.what) {
                    case WHAT_TICK:
                        dialog.tickCountdown();
                        break;
                }
            }
        }
    }

    private CloseSecurityPwdByEmailDialog(Activity activity) {
        super(activity);
    }

    public static CloseSecurityPwdByEmailDialog create(Activity activity) {
        return new CloseSecurityPwdByEmailDialog(activity);
    }

    @Override
    public int getContentViewResId() {
        return R.layout.ixriza_close_security_pwd_by_email;
    }

    @Override
    public void dismiss() {
        // The countdown is reset after the dialog closes, so the timer stops and no further ticks
        // are handled.
        super.dismiss();
        resetCountdown();
    }

    @Override
    public void onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        ((TextView) findViewById(R.id.title)).setText(getContext().getString(R.string.sdk_close_security_pwd_title));
        resendText = getContext().getString(R.string.sdk_resend_linkbutton);

        // With no logged-in account the email falls back to an empty string, and that is what
        // documentReplace puts into the hint.
        AccountInfo account = AccountManager.getInstance().getLoginedAccount();
        String email = account != null ? account.getEmail() : "";
        String hint = getContext().getString(R.string.sdk_close_security_pwd_by_email_hint);
        hint = StringUtil.documentReplace(hint, email);

        TextView hintView = ((TextView) findViewById(R.id.close_security_pwd_by_email_hint));
        hintView.setText(hint);

        codeInput = (EditText) findViewById(R.id.security_pwd);
        resendView = (TextView) findViewById(R.id.resend_security_pwd_email);
        // 下划线
        resendView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        countdownView = (TextView) findViewById(R.id.countdown_resend_security_pwd_email);
        confirmButton = (SendButton) findViewById(R.id.confirm_btn);
        backButton = (Button) findViewById(R.id.back_btn);
        resendView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // For German, the code input, resend link and countdown get smaller text sizes (12 and
        // 11).
        if (IxriZaCore.getGameLanguage() == IxriZaLanguage.DEUTSCH) {
            codeInput.setTextSize(12);
            resendView.setTextSize(11);
            countdownView.setTextSize(11);
        }

        resendView.setVisibility(View.VISIBLE);
        countdownView.setVisibility(View.GONE);

        // Opening the dialog sends a code request at once, without a click.
        requestEmailCode();
    }

    @Override
    public void onClick(View v) {
        // The resend link is GONE during a countdown, so it can only be clicked once the countdown
        // has been reset.
        if (v.getId() == R.id.resend_security_pwd_email) {
            requestEmailCode();
        } else if (v.getId() == R.id.confirm_btn) {
            AppUtil.closeInputMethod(getWindow().getDecorView());
            final String code = codeInput.getText().toString();
            // Only a result of 1 sends the code. A result of -1 is reported as client case 1, and
            // any other result does nothing here.
            int result = CheckUtil.checkSecurityPwdVerifyCode(getContext(), code);
            if (result == 1) {
                // The confirm button starts in onStart and stops in onComplete. The dialog closes
                // only from onSuccess, and that dismiss also stops the countdown.
                SecurityPwdManager.getInstance().closeSecurityPwdByEmailVC(activity, code, new UserApiActionCallback() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        confirmButton.start();
                    }

                    @Override
                    public void onSuccess() {
                        super.onSuccess();
                        CloseSecurityPwdByEmailDialog.this.dismiss();
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        confirmButton.stop();
                    }
                });
            } else if (result == -1) {
                UserEventReportManager.getInstance().logSecurityCodeCloseByMailByClient(1);
            }
        } else if (v.getId() == R.id.back_btn) {
            // Back shows the password-based close dialog before closing this one, and the dismiss
            // resets the countdown.
            CloseSecurityPwdDialog.create(activity).show();
            dismiss();
        }
    }

    private void tickCountdown() {
        // Ends the countdown once remainingSeconds reaches 0, or when a tick slips in after
        // counting was stopped.
        if (!counting || remainingSeconds <= 0) {
            resetCountdown();
            return;
        }
        if (resendView.getVisibility() != View.GONE) {
            resendView.setVisibility(View.GONE);
        }
        if (countdownView.getVisibility() != View.VISIBLE) {
            countdownView.setVisibility(View.VISIBLE);
        }
        // The value is shown before it is decremented. Ticks show 60, 59 … 1, and the 61st tick,
        // about 60 s after start, sees 0 and resets.
        countdownView.setText(resendText + " (" + remainingSeconds + ")");
        remainingSeconds--;
    }

    private void resetCountdown() {
        // Counting is cleared first, so the handler drops a tick that the timer posts while it is
        // being cancelled. removeMessages clears the ticks already queued.
        counting = false;
        if (timer != null) {
            timer.cancel();
        }
        if (handler != null) {
            handler.removeMessages(WHAT_TICK);
        }
        // Restores the idle state: resend link shown, countdown hidden and seconds back to 60.
        resendView.setVisibility(View.VISIBLE);
        countdownView.setVisibility(View.GONE);
        remainingSeconds = COUNTDOWN_SECONDS;
    }

    private void requestEmailCode() {
        SecurityPwdManager.getInstance().getSecurityPwdEmailVC(activity, new UserApiActionCallback() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                // The countdown starts only after the send request has succeeded.
                startCountdown();
            }
        });
    }

    private void startCountdown() {
        // Resetting first cancels any earlier timer and clears pending ticks, so a second
        // successful request never leaves two timers running.
        resetCountdown();
        counting = true;
        timer = new Timer();
        TimerTask tickTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread. The message moves the work onto the handler's thread,
                // where the views may be touched.
                handler.sendEmptyMessage(WHAT_TICK);
            }
        };
        // With zero delay the first tick shows 60 at once, and later ticks follow every
        // TICK_MILLIS (1000 ms).
        timer.schedule(tickTask, 0, TICK_MILLIS);
        resendView.setVisibility(View.GONE);
        countdownView.setVisibility(View.VISIBLE);
    }
}
