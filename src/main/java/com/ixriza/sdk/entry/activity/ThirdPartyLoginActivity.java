/*
 * Shows a dialog-styled login screen listing third-party providers plus email, with each
 * provider's last-used name taken from the stored account data. Tapping a provider starts its
 * login through the matching bridge, with a callback that shows a progress dialog while the
 * request runs. Email instead hands off to an email login dialog on the game activity and closes
 * this screen. The screen also closes itself once AccountManager reports a non-null account. Back
 * works only when the launch intent marks the screen as skipped from login, and presses outside
 * the window are swallowed.
 */
package com.ixriza.sdk.entry.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.sdk.build.user.instagram.InstagramAuthListener;

import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.util.ViewUtil;
import com.ixriza.sdk.core.widget.dialog.SimpleProgressDialogHelper;
import com.ixriza.sdk.entry.IxriZaAccount;
import com.ixriza.sdk.entry.R;
import com.ixriza.sdk.entry.thirdparty.EmailBridge;
import com.ixriza.sdk.entry.thirdparty.FacebookBridge;
import com.ixriza.sdk.entry.thirdparty.GoogleBridge;
import com.ixriza.sdk.entry.thirdparty.InstagramBridge;
import com.ixriza.sdk.entry.thirdparty.QQBridge;
import com.ixriza.sdk.entry.thirdparty.WechatBridge;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.ixriza.sdk.user.base.model.AccountInfo;

public class ThirdPartyLoginActivity extends BaseUserActivity
        implements AccountManager.OnAccountInfoChangedListener, View.OnClickListener{

    private LinearLayout facebookLoginButton;
    private LinearLayout emailLoginButton;
    private LinearLayout googleLoginButton;
    private LinearLayout instagramLoginButton;
    private LinearLayout wechatLoginButton,qqLoginButton;
    private TextView facebookNameTextView;
    private TextView googleNameTextView;
    private TextView instagramNameTextView;
    private TextView wechatNameTextView,qqNameTextView;

    /**
     * Never assigned here, so it stays false: Facebook is shown in place of Instagram, and no
     * Instagram listener is installed.
     */
    private boolean useInstagram = false;

    /**
     * Set from the launch intent in readSkipFlag and read only by onBackPressed.
     */
    private boolean skipFromLogin;

    /**
     * Shared by every login callback created in onClick and by the Instagram login.
     */
    private SimpleProgressDialogHelper progressDialogHelper = new SimpleProgressDialogHelper();

    @Override
    public int getContentLayoutResId() {
        return R.layout.ixriza_user_login_third_party;
    }

    @Override
    public boolean needShowHeader() {
        return false;
    }

    @Override
    public void onAccountInfoChanged(AccountInfo accountInfo) {
        // A non-null account means a login succeeded, so the screen closes; a null notification
        // leaves it open.
        if (accountInfo != null) {
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Google results go through IxriZaAccount rather than GoogleBridge.
        FacebookBridge.onActivityResult(requestCode, resultCode, data);
        IxriZaAccount.onGoogleLoginResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Without the flag, back is ignored because super.onBackPressed is never called. With it,
        // the email login dialog opens on the game activity and this screen finishes.
        if (skipFromLogin) {
            EmailBridge.showLoginEmailDialog(IxriZaCore.getGameActivity(), false);
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        // Each provider login gets its own callback that shows the progress dialog on start and
        // dismisses it on complete. The screen itself closes through onAccountInfoChanged, not
        // here.
        if (view.getId() == facebookLoginButton.getId()) {
            FacebookBridge.loginWithFacebook(this, new UserApiActionCallback() {

                @Override
                public void onStart() {
                    super.onStart();
                    progressDialogHelper.show(ThirdPartyLoginActivity.this);
                }

                @Override
                public void onComplete() {
                    super.onComplete();
                    progressDialogHelper.dismiss();
                }
            });

        } else if (view.getId() == emailLoginButton.getId()) {
            // Email is handed to a dialog shown on the game activity, so this screen finishes
            // right away instead of waiting for an account change.
            EmailBridge.showLoginEmailDialog(IxriZaCore.getGameActivity(), false);
            finish();
        } else if (view.getId() == googleLoginButton.getId()) {
            GoogleBridge.loginWithGoogleGames(this, new UserApiActionCallback() {

                @Override
                public void onStart() {
                    super.onStart();
                    progressDialogHelper.show(ThirdPartyLoginActivity.this);
                }

                @Override
                public void onComplete() {
                    super.onComplete();
                    progressDialogHelper.dismiss();
                }
            });

        } else if (view.getId() == instagramLoginButton.getId()) {
            // Only starts authorization; the login request is sent from the listener set in
            // startInstagramLogin.
            InstagramBridge.authorize(this);
        } else if (view.getId() == wechatLoginButton.getId()){
            WechatBridge.loginWithWechat(this, new UserApiActionCallback() {
                @Override
                public void onStart() {
                    super.onStart();
                    progressDialogHelper.show(ThirdPartyLoginActivity.this);
                }

                @Override
                public void onComplete() {
                    super.onComplete();
                    progressDialogHelper.dismiss();
                }
            });

        } else if (view.getId() == qqLoginButton.getId()){
            QQBridge.loginWithQQ(this, new UserApiActionCallback() {
                @Override
                public void onStart() {
                    super.onStart();
                    progressDialogHelper.show(ThirdPartyLoginActivity.this);
                }

                @Override
                public void onComplete() {
                    super.onComplete();
                    progressDialogHelper.dismiss();
                }
            });

        }
    }

    @Override
    public void onCreateActivity(Bundle savedInstanceState) {
        super.onCreateActivity(savedInstanceState);
        // readSkipFlag runs early so skipFromLogin is set before any back press. initViews must
        // come before the click binding and name updates that use its fields. The account listener
        // is registered only after the names are filled in.
        setActivityDialogPadding();
        readSkipFlag();
        initViews();
        bindClickListeners();
        updateAccountNames();
        startInstagramLogin();
        AccountManager.getInstance().registerAccountInfoChangedListener(this);
        initButtonTags();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the listener registration from onCreateActivity and releases the Google, Facebook
        // and Instagram bridges.
        AccountManager.getInstance().unregisterAccountInfoChangedListener(this);
        GoogleBridge.release();
        FacebookBridge.release();
        InstagramBridge.release();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A press that starts outside the window is consumed, so the base class never receives it;
        // every other event goes to the default handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            //点击的是弹框之外
            if (isTouchOutside(this, event)) {
                return true;
            }
        }

        return super.onTouchEvent(event);
    }

    private void initButtonTags() {
        instagramLoginButton.setTag("accountInstagram");
        wechatLoginButton.setTag("accountWechat");
        qqLoginButton.setTag("accountQQ");
        facebookLoginButton.setTag("accountFacebook");
        googleLoginButton.setTag("accountGoogle");
        emailLoginButton.setTag("accountEmail");
        ViewUtil.toggleViews(instagramLoginButton, facebookLoginButton, googleLoginButton, emailLoginButton,wechatLoginButton,qqLoginButton);
    }
    /**
     * Event coordinates are relative to the window, so anything below zero or beyond the decor
     * view's size, widened by the system's window touch slop, counts as outside. For example, with
     * a slop of 16 and a width of 720, x of -20 or 740 is outside, while -10 or 730 is not.
     */
    private boolean isTouchOutside(Activity activity, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        int slop = ViewConfiguration.get(activity).getScaledWindowTouchSlop();
        View decorView = activity.getWindow().getDecorView();
        return (x < -slop)
                || (y < -slop)
                || (x > (decorView.getWidth() + slop))
                || (y > (decorView.getHeight() + slop));
    }

    /**
     * When useInstagram is set, an Instagram auth code is exchanged for a login with the same
     * progress-dialog handling as the other providers, and failures appear as a short toast.
     */
    private void startInstagramLogin() {
        if (useInstagram) {
            InstagramBridge.init(this);
            InstagramBridge.setAuthListener(new InstagramAuthListener() {
                @Override
                public void onFail(String error) {
                    Toast.makeText(ThirdPartyLoginActivity.this, error, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(String authCode) {
                    InstagramBridge.loginWithInstagram(ThirdPartyLoginActivity.this, authCode, new UserApiActionCallback() {
                        @Override
                        public void onStart() {
                            super.onStart();
                            progressDialogHelper.show(ThirdPartyLoginActivity.this);
                        }

                        @Override
                        public void onComplete() {
                            super.onComplete();
                            progressDialogHelper.dismiss();
                        }
                    });
                }
            });
        }
    }

    private void readSkipFlag() {
        Intent intent = getIntent();
        // A missing extra yields false, which leaves back presses ignored.
        skipFromLogin = intent.getBooleanExtra(ActivityLauncher.KEY_SKIP_FROM_LOGIN, false);
    }

    /**
     * Reads the stored account rather than the logged-in one. With no stored account nothing
     * changes, and the name views keep their layout state. Otherwise each provider's name view
     * shows the name when it is non-empty and is hidden when it is empty.
     */
    private void updateAccountNames() {
        AccountInfo lastLoginedAccount = AccountManager.getInstance().getAccountFromSp();
        if (lastLoginedAccount != null) {
            String facebookName = lastLoginedAccount.getFacebookName();
            String googleName = lastLoginedAccount.getGoogleName();
            String instagramName = lastLoginedAccount.getInstagramName();
            String wechatName = lastLoginedAccount.getWechatName();
            String qqName = lastLoginedAccount.getQqName();

            // Only one of Instagram and Facebook is made visible, and only that provider's name
            // view is updated.
            if (useInstagram) {
                instagramLoginButton.setVisibility(View.VISIBLE);
                facebookLoginButton.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(instagramName)) {
                    instagramNameTextView.setText(instagramName);
                    instagramNameTextView.setVisibility(View.VISIBLE);
                } else {
                    instagramNameTextView.setVisibility(View.GONE);
                }
            } else {
                instagramLoginButton.setVisibility(View.GONE);
                facebookLoginButton.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(facebookName)) {
                    facebookNameTextView.setText(facebookName);
                    facebookNameTextView.setVisibility(View.VISIBLE);
                } else {
                    facebookNameTextView.setVisibility(View.GONE);
                }
            }

            if (!TextUtils.isEmpty(googleName)) {
                googleNameTextView.setText(googleName);
                googleNameTextView.setVisibility(View.VISIBLE);
            } else {
                googleNameTextView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(wechatName)){
                wechatNameTextView.setText(wechatName);
                wechatNameTextView.setVisibility(View.VISIBLE);
            }else {
                wechatNameTextView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(qqName)){
                qqNameTextView.setText(qqName);
                qqNameTextView.setVisibility(View.VISIBLE);
            }else {
                qqNameTextView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Every provider button routes to onClick, whether or not it is currently visible.
     */
    private void bindClickListeners() {
        facebookLoginButton.setOnClickListener(this);
        emailLoginButton.setOnClickListener(this);
        googleLoginButton.setOnClickListener(this);
        instagramLoginButton.setOnClickListener(this);
        wechatLoginButton.setOnClickListener(this);
        qqLoginButton.setOnClickListener(this);
    }

    private void initViews() {
        facebookLoginButton = (LinearLayout) findViewById(R.id.facebook_login_bt);
        emailLoginButton = (LinearLayout) findViewById(R.id.email_login_bt);
        googleLoginButton = (LinearLayout) findViewById(R.id.google_login_bt);
        instagramLoginButton = (LinearLayout) findViewById(R.id.instagram_login_bt);
        facebookNameTextView = (TextView) findViewById(R.id.fbname_tv);
        googleNameTextView = (TextView) findViewById(R.id.ggname_tv);
        instagramNameTextView = (TextView) findViewById(R.id.igname_tv);
        wechatLoginButton = (LinearLayout) findViewById(R.id.wechat_login_bt);
        qqLoginButton = (LinearLayout) findViewById(R.id.qq_login_bt);
        wechatNameTextView = (TextView) findViewById(R.id.wechat_name_tv);
        qqNameTextView = (TextView) findViewById(R.id.qq_name_tv);

        // The title is framed by a middle-dot character on each side.
        TextView tvTitle = (TextView) findViewById(R.id.ivTitle);
        tvTitle.setText("\u30fb" + getString(R.string.sdk_login_view_title) + "\u30fb");

        // Facebook and Instagram visibility follow useInstagram and email and Google are forced
        // visible; WeChat and QQ visibility is left as the layout sets it.
        facebookLoginButton.setVisibility(useInstagram ? View.GONE : View.VISIBLE);
        instagramLoginButton.setVisibility(useInstagram ? View.VISIBLE : View.GONE);
        emailLoginButton.setVisibility(View.VISIBLE);
        googleLoginButton.setVisibility(View.VISIBLE);
    }
}
