/*
 * Dialog that turns off the security password when the user enters the current one. It also offers
 * two other ways: an email-code dialog and the security code feedback page. Confirm checks the
 * input with CheckUtil and only then calls SecurityPwdManager.closeSecurityPwd. The confirm button
 * shows progress between onStart and onComplete, and the dialog closes on success. The email link
 * is hidden when the logged-in account has no email.
 */
package com.ixriza.sdk.user.base.securitypwd.ui;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.core.provider.SocialProvider;
import com.ixriza.sdk.core.widget.dialog.BaseDialog;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.R;
import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.ixriza.sdk.user.base.UserEventReportManager;
import com.ixriza.sdk.user.base.model.AccountInfo;
import com.ixriza.sdk.user.base.securitypwd.SecurityPwdManager;
import com.ixriza.sdk.user.base.util.CheckUtil;
import com.ixriza.sdk.user.base.widget.SendButton;

public class CloseSecurityPwdDialog extends BaseDialog {

    private EditText pwdInput;
    private TextView emailView;
    private TextView serviceView;
    private SendButton confirmButton;

    private CloseSecurityPwdDialog(Activity activity) {
        super(activity);
    }

    public static CloseSecurityPwdDialog create(Activity activity) {
        return new CloseSecurityPwdDialog(activity);
    }

    @Override
    public int getContentViewResId() {
        return R.layout.ixriza_close_security_pwd;
    }

    @Override
    public void onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        ((TextView) findViewById(R.id.title)).setText(activity.getString(R.string.sdk_close_security_pwd_title));

        pwdInput = (EditText) findViewById(R.id.security_pwd);
        emailView = (TextView) findViewById(R.id.close_security_pwd_by_email);
        // 下划线
        emailView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        serviceView = (TextView) findViewById(R.id.close_security_pwd_by_service);
        // 下划线
        serviceView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        confirmButton = (SendButton) findViewById(R.id.confirm_btn);

        // Shows the email-code dialog, which sends a code as soon as it opens, and closes this
        // one. That dialog's back button leads here again.
        emailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CloseSecurityPwdByEmailDialog.create(activity).show();
                dismiss();
            }
        });
        // Opens the security code feedback page through SocialProvider and closes this dialog.
        serviceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SocialProvider.openSecurityCodeFeedback(activity);
                dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitClose();
            }
        });

        // With no logged-in account, or an empty email, the email option is hidden, because there
        // is no address to send a code to.
        AccountInfo account = AccountManager.getInstance().getLoginedAccount();
        String email = account != null ? account.getEmail() : "";
        if (TextUtils.isEmpty(email)) {
            emailView.setVisibility(View.GONE);
        } else {
            emailView.setVisibility(View.VISIBLE);
        }
    }

    private void submitClose() {
        // The keyboard is closed before the input is read and checked.
        AppUtil.closeInputMethod(getWindow().getDecorView());
        final String pwd = pwdInput.getText().toString();
        // Only a result of 1 sends the request. A result of -1 is reported as client case 1, and
        // any other result just returns.
        int result = CheckUtil.checkVerifySecurityPassword(getContext(), pwd);
        if (result == 1) {
            // The dialog is dismissed only from onSuccess. Otherwise it stays open with the
            // entered password after the button stops.
            SecurityPwdManager.getInstance().closeSecurityPwd(activity, pwd, new UserApiActionCallback() {
                @Override
                public void onStart() {
                    super.onStart();
                    confirmButton.start();
                }

                @Override
                public void onSuccess() {
                    super.onSuccess();
                    CloseSecurityPwdDialog.this.dismiss();
                }

                @Override
                public void onComplete() {
                    super.onComplete();
                    confirmButton.stop();
                }
            });
        } else if (result == -1) {
            UserEventReportManager.getInstance().logSecurityCodeCloseByClient(1);
        }
    }
}
