/*
 * Dialog for setting the security password. It reads the password and its repeat, checks them
 * locally with CheckUtil, and sends only the password to SecurityPwdManager.setSecurityPwd when
 * the check passes. Copy and paste are disabled on both fields. The confirm button shows progress
 * between onStart and onComplete, and the dialog closes on success.
 */
package com.ixriza.sdk.user.base.securitypwd.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.component.util.ViewUtil;
import com.ixriza.sdk.core.widget.dialog.BaseDialog;
import com.ixriza.sdk.user.base.R;
import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.ixriza.sdk.user.base.UserEventReportManager;
import com.ixriza.sdk.user.base.securitypwd.SecurityPwdManager;
import com.ixriza.sdk.user.base.util.CheckUtil;
import com.ixriza.sdk.user.base.widget.SendButton;

public class SetSecurityPwdDialog extends BaseDialog {

    private EditText pwdInput;
    private EditText rePwdInput;
    private SendButton confirmButton;

    /**
     * The constructor is private, so this factory is the only way to get an instance.
     */
    public static SetSecurityPwdDialog create(Activity activity) {
        return new SetSecurityPwdDialog(activity);
    }

    @Override
    public int getContentViewResId() {
        return R.layout.ixriza_set_security_pwd;
    }

    private SetSecurityPwdDialog(Activity activity) {
        super(activity);
    }

    @Override
    public void onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        ((TextView) findViewById(R.id.title)).setText(activity.getString(R.string.sdk_set_security_pwd_title));
        pwdInput = (EditText) findViewById(R.id.security_pwd);
        ViewUtil.disableCopyAndPaste(pwdInput);
        rePwdInput = (EditText) findViewById(R.id.re_security_pwd);
        ViewUtil.disableCopyAndPaste(rePwdInput);
        confirmButton = (SendButton) findViewById(R.id.confirm_btn);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSet();
            }
        });
    }

    private void submitSet() {
        AppUtil.closeInputMethod(getWindow().getDecorView());
        final String pwd = pwdInput.getText().toString();
        final String rePwd = rePwdInput.getText().toString();

        // A result of 1 sends the password, and -1 and -2 are reported as client cases 1 and 2.
        // Any other value does nothing here.
        int result = CheckUtil.checkSetSecurityPassword(getContext()
                , pwd, rePwd);
        if (result == 1) {
            // Only pwd is sent. rePwd serves the local check alone.
            SecurityPwdManager.getInstance().setSecurityPwd(activity, pwd, new UserApiActionCallback() {
                @Override
                public void onStart() {
                    super.onStart();
                    confirmButton.start();
                }

                @Override
                public void onSuccess() {
                    super.onSuccess();
                    // The dialog is dismissed only on success, so after any other outcome the
                    // typed values stay for a retry.
                    SetSecurityPwdDialog.this.dismiss();
                }

                @Override
                public void onComplete() {
                    super.onComplete();
                    confirmButton.stop();
                }
            });
        } else if (result == -1) {
            UserEventReportManager.getInstance().logSecurityCodeSetByClient(1);
        } else if (result == -2) {
            UserEventReportManager.getInstance().logSecurityCodeSetByClient(2);
        }
    }
}
