/*
 * Dialog that asks for the current security password and checks it with
 * SecurityPwdManager.verifySecurityPwd. A local CheckUtil check runs first, and the request is
 * sent only when it passes. An underlined link offers to turn the password off instead: it logs
 * the click and hands over to CloseSecurityPwdDialog.
 */
package com.ixriza.sdk.user.base.securitypwd.ui;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.core.widget.dialog.BaseDialog;
import com.ixriza.sdk.user.base.R;
import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.ixriza.sdk.user.base.UserEventReportManager;
import com.ixriza.sdk.user.base.securitypwd.SecurityPwdManager;
import com.ixriza.sdk.user.base.util.CheckUtil;
import com.ixriza.sdk.user.base.widget.SendButton;

public class VerifySecurityPwdDialog extends BaseDialog {

    private EditText pwdInput;
    private TextView closeView;
    private SendButton confirmButton;

    private VerifySecurityPwdDialog(Activity activity) {
        super(activity);
    }

    public static VerifySecurityPwdDialog create(Activity activity) {
        return new VerifySecurityPwdDialog(activity);
    }

    @Override
    public int getContentViewResId() {
        return R.layout.ixriza_verify_security_pwd;
    }

    @Override
    public void onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        ((TextView) findViewById(R.id.title)).setText(activity.getString(R.string.sdk_verify_security_pwd_title));
        pwdInput = (EditText) findViewById(R.id.security_pwd);
        closeView = (TextView) findViewById(R.id.close_security_pwd);
        // 下划线
        closeView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        confirmButton = (SendButton) findViewById(R.id.confirm_btn);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitVerify();
            }
        });


        // Reports the click under "securitycodeVerify" and "close" before switching dialogs. It
        // then shows the close dialog and dismisses this one.
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserEventReportManager.getInstance().logSecurityCodeClick("securitycodeVerify", "close");
                CloseSecurityPwdDialog.create(activity).show();
                dismiss();
            }
        });
    }

    private void submitVerify() {
        AppUtil.closeInputMethod(getWindow().getDecorView());
        final String pwd = pwdInput.getText().toString();

        // Only a result of 1 sends the password. A result of -1 is reported as client case 1, and
        // any other value does nothing here.
        int result = CheckUtil.checkVerifySecurityPassword(getContext(), pwd);
        if(result == 1) {
            // The confirm button runs from onStart to onComplete. Only onSuccess closes the
            // dialog, so after any other outcome it stays up with the entered password.
            SecurityPwdManager.getInstance().verifySecurityPwd(activity, pwd, new UserApiActionCallback() {
                @Override
                public void onStart() {
                    super.onStart();
                    confirmButton.start();
                }

                @Override
                public void onSuccess() {
                    super.onSuccess();
                    VerifySecurityPwdDialog.this.dismiss();
                }

                @Override
                public void onComplete() {
                    super.onComplete();
                    confirmButton.stop();
                }
            });
        } else if (result == -1) {
            UserEventReportManager.getInstance().logSecurityCodeVerifyByClient(1);
        }
    }
}
