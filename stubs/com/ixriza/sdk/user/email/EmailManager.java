// Stand-in for the SDK's email-account module: one plain dialog with an email field for each of its modes. The
// address is the email identity: log in / switch / new game give its own account, bind marks it on the signed-in
// account, verify sets the account's email, change password mails a link to the account's email login. The user
// centre does the work (SignInStandIn).
package com.ixriza.sdk.user.email;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

import com.ixriza.sdk.component.util.ToastUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.observer.SdkHttpResultObserver;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.standin.SignInStandIn;

public class EmailManager {

    private static final EmailManager INSTANCE = new EmailManager();

    private static final int VERIFY = 10;
    private static final int CHANGE_PASSWORD = 11;

    public static EmailManager getInstance() {
        return INSTANCE;
    }

    /** A forced login cannot be cancelled. */
    public void showLoginEmailDialog(Activity activity, boolean bForceLogin) {
        show(activity, "Log in with email", SignInStandIn.LOGIN, !bForceLogin);
    }

    public void showSwitchEmailDialog(Activity activity) {
        show(activity, "Switch to an email account", SignInStandIn.LOGIN, true);
    }

    public void showStartNewGameDialog(Activity activity) {
        show(activity, "Start a new game with email", SignInStandIn.REGISTER, true);
    }

    public void showBindEmailDialog(Activity activity) {
        show(activity, "Bind an email", SignInStandIn.BIND, true);
    }

    public void showVerifyEmailDialog(Activity activity) {
        show(activity, "Verify your email", VERIFY, true);
    }

    public void showModifyEmailPwdDialog(Activity activity) {
        show(activity, "Change the email password", CHANGE_PASSWORD, true);
    }

    private void show(Activity activity, String title, final int mode, boolean cancelable) {
        final EditText emailInput = new EditText(activity);
        emailInput.setId(android.R.id.edit);
        emailInput.setHint("Email");
        emailInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(emailInput)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        submit(mode, emailInput.getText().toString().trim());
                    }
                });
        if (cancelable) {
            builder.setNegativeButton(android.R.string.cancel, null);
        }
        builder.show();
    }

    private void submit(int mode, final String email) {
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            ToastUtil.showToastShort(IxriZaCore.getApplicationContext(), "Please enter an email address.");
            return;
        }
        if (mode == VERIFY) {
            SignInStandIn.verifyEmail(email);
        } else if (mode == CHANGE_PASSWORD) {
            SignInStandIn.resetEmailPassword(email, new SdkHttpResultObserver() {
                @Override
                public void onSuccess(String data) {
                    ToastUtil.showToastShort(IxriZaCore.getApplicationContext(), "A link to change the password has been sent to " + email + ".");
                }
            });
        } else {
            String userId = mode == SignInStandIn.BIND ? AccountManager.getInstance().getUserId() : null;
            SignInStandIn.signIn(mode, "email", new String[]{email.toLowerCase(), email}, userId, null);
        }
    }
}
