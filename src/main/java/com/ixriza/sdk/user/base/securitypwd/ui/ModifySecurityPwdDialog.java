/*
 * Dialog for changing the security password. It reads the old, new and repeated new password,
 * checks them with CheckUtil, and when they pass sends the old and new values to
 * SecurityPwdManager.modifySecurityPwd. Copy and paste are turned off on both new-password fields,
 * so each must be typed. The confirm button shows progress during the request, and the dialog
 * closes on success.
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

public class ModifySecurityPwdDialog extends BaseDialog {

    private EditText oldPwdInput;
    private EditText newPwdInput;
    private EditText rePwdInput;

    private SendButton confirmButton;

    private ModifySecurityPwdDialog(Activity activity) {
        super(activity);
    }

    public static ModifySecurityPwdDialog create(Activity activity) {
        return new ModifySecurityPwdDialog(activity);
    }

    @Override
    public int getContentViewResId() {
        return R.layout.ixriza_modify_security_pwd;
    }

    @Override
    public void onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        ((TextView) findViewById(R.id.title)).setText(activity.getString(R.string.sdk_modify_security_pwd_title));

        // The old-password field keeps copy and paste. Only the new and repeated fields have it
        // disabled.
        oldPwdInput = (EditText) findViewById(R.id.old_security_pwd);
        newPwdInput = (EditText) findViewById(R.id.new_security_pwd);
        ViewUtil.disableCopyAndPaste(newPwdInput);
        rePwdInput = (EditText) findViewById(R.id.re_security_pwd);
        ViewUtil.disableCopyAndPaste(rePwdInput);
        confirmButton = (SendButton) findViewById(R.id.confirm_btn);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modify();
            }
        });
    }

    /**
     * Reads all three fields when it is called, so a call from outside the confirm button submits
     * whatever is typed at that moment.
     */
    public void modify() {
        AppUtil.closeInputMethod(getWindow().getDecorView());
        final String oldPwd = oldPwdInput.getText().toString();
        final String newPwd = newPwdInput.getText().toString();
        final String rePwd = rePwdInput.getText().toString();

        int result = CheckUtil.checkModifySecurityPassword(getContext()
                , oldPwd, newPwd, rePwd);
        // A result of 1 sends the change, and -1 and -2 are reported as client cases 1 and 2.
        // Other results do nothing here.
        if (result == 1) {
            // Only the old and new values go to the server. The repeated value is used only by the
            // local check.
            SecurityPwdManager.getInstance().modifySecurityPwd(activity, oldPwd, newPwd, new UserApiActionCallback() {
                @Override
                public void onStart() {
                    super.onStart();
                    confirmButton.start();
                }

                @Override
                public void onSuccess() {
                    super.onSuccess();
                    // Because the dialog closes only on success, the fields stay filled for
                    // another try after any other outcome.
                    ModifySecurityPwdDialog.this.dismiss();
                }

                @Override
                public void onComplete() {
                    super.onComplete();
                    confirmButton.stop();
                }
            });
        } else if (result == -1) {
            UserEventReportManager.getInstance().logSecurityCodeModifyByClient(1);
        } else if (result == -2) {
            UserEventReportManager.getInstance().logSecurityCodeModifyByClient(2);
        }
    }
}
