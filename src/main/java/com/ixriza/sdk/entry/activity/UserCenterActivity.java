/*
 * Account center screen that shows a guest panel or a bound-account panel for the logged-in
 * account. Its buttons lead to account switching, new game, binding, email and security password
 * flows. Both panels come from ViewStubs that are inflated on first use and afterwards only
 * toggled between VISIBLE and GONE. While the activity lives, AccountManager changes re-render
 * everything through refreshAccountInfo. StatusNotifier changes update only the Facebook row.
 * EventBus events either resync the security password switch or finish an email action that was
 * waiting in pendingActionId for a password check.
 */
package com.ixriza.sdk.entry.activity;

import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import sdk.user.base.event.securitypwd.SecurityPwdSwitchEvent;
import sdk.user.base.event.securitypwd.SecurityPwdVerifiedEvent;
import lib.user.base.state.notify.StatusNotifier;

import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.config.SDKConfigManager;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.util.ViewUtil;
import com.ixriza.sdk.entry.R;
import com.ixriza.sdk.entry.thirdparty.EmailBridge;
import com.ixriza.sdk.entry.thirdparty.FacebookBridge;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.UserEventReportManager;
import com.ixriza.sdk.user.base.model.AccountInfo;
import com.ixriza.sdk.user.base.securitypwd.SecurityPwdManager;
import com.ixriza.sdk.user.base.widget.TipDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;

public class UserCenterActivity extends BaseUserActivity implements View.OnClickListener, StatusNotifier.OnStatusChangedListener, AccountManager.OnAccountInfoChangedListener,
    ViewTreeObserver.OnGlobalLayoutListener {
    private static final String TAG = UserCenterActivity.class.getSimpleName();
    private Button startNewGameButton;
    private Button switchButton;
    private TextView normalAccountStatusText;
    private TextView googlePlusStatusText;
    private TextView qqStatusText;
    private TextView wechatStatusText;
    private TextView emailText;
    private TextView verifyEmailText;
    private TextView changePwdText;

    /**
     * Null until showNormalView inflates its stub; showGuestView checks for null before hiding it.
     */
    private View normalView;
    private View guestView;
    /**
     * Separate stubs that are inflated together with the normal panel only in landscape, so in
     * portrait they can stay null.
     */
    private View bottomOperationView;
    private View securityPwdStubView;

    /**
     * These containers, dividers and status texts are assigned only in the inflate path of
     * showNormalView, so they stay null for an account that never leaves the guest panel.
     */
    private View instagramContainer;
    private View facebookContainer;
    private View googlePlayContainer;
    private View wechatContainer;
    private View qqContainer;
    private View emailContainer;
    private View instagramDividerLine;
    private View facebookDividerLine;
    private View googlePlayDividerLine;
    private View wechatDividerLine;
    private View qqDividerLine;
    private View emailDividerLine;

    private TextView instagramStatusText;
    private TextView facebookStatusText;
    private TextView logoutFbText;

    private View securityPwdContainer;
    private SwitchCompat securityPwdSwitch;
    private TextView changeSecurityPwdText;

    /**
     * Set on the first layout pass that sees both buttons, so the width matching in onGlobalLayout
     * runs at most once even though the listener stays registered.
     */
    private boolean layoutAdjusted = false;

    /**
     * Id of the click (change password or verify email) that is waiting on a security password
     * check. It is 0 at first and -1 after a verification event is handled, and neither value
     * matches a case in onVerifySecurityPwdSuccess.
     */
    private int pendingActionId;

    @Override
    public int getContentLayoutResId() {
        return R.layout.ixriza_user_main;
    }

    @Override
    public void onCreateActivity(Bundle savedInstanceState) {
        super.onCreateActivity(savedInstanceState);
        setTitle(getString(R.string.sdk_account_view_title));
        AccountManager.getInstance().registerAccountInfoChangedListener(this);
        StatusNotifier.getInstance().register(this);
        // EventBus rejects registering the same subscriber twice, hence the guard.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // initViews must run before bindListeners, which dereferences the two buttons that
        // initViews looks up.
        initViews();
        bindListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes each of the three registrations from onCreateActivity so the singletons stop
        // calling into a destroyed activity.
        AccountManager.getInstance().unregisterAccountInfoChangedListener(this);
        StatusNotifier.getInstance().unregister(this);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Inflates the guest stub on the first call and wires its bind button; later calls only make
     * it visible again. It then hides the normal panel and, in landscape, the two extra stubs as
     * well.
     */
    private void showGuestView() {
        if (guestView == null) {
            guestView = ((ViewStub)findViewById(R.id.guest_vs)).inflate();
            TextView guestBindNowButton = (TextView) guestView.findViewById(R.id.guest_bind_account_bt);
            TextView accountTipText = (TextView) guestView.findViewById(R.id.guest_account_hint_tv);
            // Appends ": " to the hint, so this must stay on the inflate-once path; running it on
            // every call would stack the suffix.
            accountTipText.setText(accountTipText.getText()+": ");
            guestBindNowButton.setOnClickListener(this);
        } else {
            guestView.setVisibility(View.VISIBLE);
        }
        if (normalView != null) {
            normalView.setVisibility(View.GONE);
        }
        // The security password and bottom operation views are not part of either panel, so they
        // need hiding on their own in landscape.
        if (isLandscape()) {
            if (securityPwdStubView != null) {
                securityPwdStubView.setVisibility(View.GONE);
            }
            if (bottomOperationView != null) {
                bottomOperationView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Inflates the normal panel once, caching its views and wiring click handlers, or shows it
     * again on later calls. In both cases it then syncs the security password row and hides the
     * guest panel.
     */
    private void showNormalView() {
        if (normalView == null) {
            normalView = ((ViewStub)findViewById(R.id.normal_vs)).inflate();
            // In landscape, two further stubs are inflated together with the normal panel; in
            // portrait they stay uninflated.
            if (isLandscape()) {
                if (securityPwdStubView == null) {
                    securityPwdStubView = ((ViewStub)findViewById(R.id.security_pwd_vs)).inflate();
                }
                if (bottomOperationView == null) {
                    bottomOperationView = ((ViewStub)findViewById(R.id.bottom_operation)).inflate();
                }
            }
            // These lookups go through the activity rather than normalView, so they search every
            // inflated view in the window, including the landscape stubs above.
            TextView bindNowButton = (TextView) findViewById(R.id.normal_bind_bt);
            normalAccountStatusText = (TextView) findViewById(R.id.normal_account_status_tv);
            googlePlusStatusText = (TextView) findViewById(R.id.normal_googleplus_status_tv);
            wechatStatusText = (TextView) findViewById(R.id.normal_wechat_status_tv);
            qqStatusText = (TextView) findViewById(R.id.normal_qq_status_tv);
            emailText = (TextView) findViewById(R.id.normal_email_tv);
            verifyEmailText = (TextView) findViewById(R.id.normal_verify_email_tv);
            changePwdText = (TextView) findViewById(R.id.normal_change_pwd_tv);
            instagramContainer = findViewById(R.id.instagram_container);
            facebookContainer = findViewById(R.id.facebook_container);
            googlePlayContainer = findViewById(R.id.googleplay_container);
            wechatContainer = findViewById(R.id.wechat_container);
            qqContainer = findViewById(R.id.qq_container);
            emailContainer = findViewById(R.id.email_container);
            instagramDividerLine = findViewById(R.id.instagram_divider_line);
            facebookDividerLine = findViewById(R.id.facebook_divider_line);
            googlePlayDividerLine = findViewById(R.id.googleplay_divider_line);
            wechatDividerLine = findViewById(R.id.wechat_divider_line);
            qqDividerLine = findViewById(R.id.qq_divider_line);
            emailDividerLine = findViewById(R.id.email_divider_line);

            instagramStatusText = (TextView) findViewById(R.id.normal_instagram_status_tv);

            // setFlags replaces the whole flag set, so ANTI_ALIAS_FLAG is passed again alongside
            // the underline.
            changePwdText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            verifyEmailText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

            facebookStatusText = (TextView) findViewById(R.id.normal_facebook_status_tv);
            logoutFbText = (TextView) findViewById(R.id.logout_fb_tv);
            logoutFbText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

            changePwdText.setOnClickListener(this);
            verifyEmailText.setOnClickListener(this);
            bindNowButton.setOnClickListener(this);

            securityPwdContainer = findViewById(R.id.security_pwd_container);
            TextView labelText = (TextView) findViewById(R.id.security_pwd_label_tv);
            // Tapping the label only opens a hint dialog, while tapping the switch starts the
            // enable or disable flow (see onClick).
            labelText.setOnClickListener(this);
            securityPwdSwitch = (SwitchCompat) findViewById(R.id.security_pwd_switch_btn);
            securityPwdSwitch.setOnClickListener(this);
            changeSecurityPwdText = (TextView) findViewById(R.id.change_security_pwd_tv);
            changeSecurityPwdText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            changeSecurityPwdText.setOnClickListener(this);
        } else {
            normalView.setVisibility(View.VISIBLE);
            // On re-show, the extra stubs follow the current orientation: visible in landscape,
            // hidden in portrait.
            if (isLandscape()) {
                if (securityPwdStubView != null) {
                    securityPwdStubView.setVisibility(View.VISIBLE);
                }
                if (bottomOperationView != null) {
                    bottomOperationView.setVisibility(View.VISIBLE);
                }
            } else {
                if (securityPwdStubView != null) {
                    securityPwdStubView.setVisibility(View.GONE);
                }
                if (bottomOperationView != null) {
                    bottomOperationView.setVisibility(View.GONE);
                }
            }
        }
        // Runs on every call, including the first, and must come after inflation because the views
        // it touches are assigned only in the branch above.
        refreshSecurityPwdViews();
        if (guestView != null) {
            guestView.setVisibility(View.GONE);
        }
    }

    private boolean isLandscape () {
        final Configuration config = this.getResources().getConfiguration();
        return config.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Hides the whole security password row when the feature is off. Otherwise it mirrors the
     * stored switch state and shows the change-password link only while the switch is checked. It
     * needs the normal panel inflated, because its views come from there.
     */
    private void refreshSecurityPwdViews() {
        if (SecurityPwdManager.getInstance().isSecurityPwdEnable()) {
            securityPwdContainer.setVisibility(View.VISIBLE);
            boolean switchChecked = SecurityPwdManager.getInstance().isSecurityPwdSwitchChecked();
            securityPwdSwitch.setChecked(switchChecked);
            if (switchChecked) {
                changeSecurityPwdText.setVisibility(View.VISIBLE);
            } else {
                changeSecurityPwdText.setVisibility(View.GONE);
            }
        } else {
            securityPwdContainer.setVisibility(View.GONE);
        }
    }

    /**
     * A null or guest account gets the guest panel; anything else gets the normal panel filled
     * from the account. Each channel row shows the bound name, or the unbound placeholder when
     * that name is empty.
     */
    public void refreshAccountInfo(AccountInfo accountInfo) {
        if (accountInfo == null || accountInfo.isGuest()) {
            showGuestView();
        } else {
            showNormalView();
            String facebookName = accountInfo.getFacebookName();
            String name = accountInfo.getName();
            String email = accountInfo.getEmail();
            String googleName = accountInfo.getGoogleName();

            String instagramName = accountInfo.getInstagramName();
            String wechatName = accountInfo.getWechatName();
            String qqName = accountInfo.getQqName();

            instagramStatusText.setText(TextUtils.isEmpty(instagramName) ? getString(R.string.sdk_status_unbound_info) : instagramName);

            // The email row displays the account name, not the email, and the change-password link
            // appears only when a name exists.
            changePwdText.setVisibility(TextUtils.isEmpty(name) ? View.GONE : View.VISIBLE);
            emailText.setText(TextUtils.isEmpty(name) ? getString(R.string.sdk_status_unbound_info) : name);
            googlePlusStatusText.setText(TextUtils.isEmpty(googleName) ? getString(R.string.sdk_status_unbound_info) : googleName);
            wechatStatusText.setText(TextUtils.isEmpty(wechatName) ? getString(R.string.sdk_status_unbound_info) : wechatName);
            qqStatusText.setText(TextUtils.isEmpty(qqName) ? getString(R.string.sdk_status_unbound_info) : qqName);

            // The status reads unverified only when the email and all five linked names are empty;
            // the account name is not part of this check. For example, an account with only a name
            // set gets the unverified hint here and the verify-email link below.
            if (TextUtils.isEmpty(email) && TextUtils.isEmpty(facebookName) && TextUtils.isEmpty(googleName)
                && TextUtils.isEmpty(instagramName) && TextUtils.isEmpty(wechatName) && TextUtils.isEmpty(qqName)) {
                SDKConfigManager.getSDKConfig();
                String hint = getString(R.string.sdk_status_unverified_email_info);
                normalAccountStatusText.setTextColor(getResources().getColor(R.color.omt_sdk_entry_user_info_item_content));
                normalAccountStatusText.setText(hint);
            } else {
                String hint = getString(R.string.sdk_status_secured_info);
                normalAccountStatusText.setTextColor(getResources().getColor(R.color.omt_sdk_entry_user_info_item_state_content));
                normalAccountStatusText.setText(hint);
            }

            // Verify email is offered only to an account that has a name but no email yet.
            if (TextUtils.isEmpty(email) && !TextUtils.isEmpty(name)) {
                verifyEmailText.setVisibility(View.VISIBLE);
            } else {
                verifyEmailText.setVisibility(View.GONE);
            }
            // Facebook has its own routine because it also depends on the live Facebook session,
            // and onStatusChanged refreshes it alone.
            updateFacebookStatus(accountInfo);
            initAccountViews();
        }
    }

    /**
     * Re-reads the logged-in account instead of taking the one given to refreshAccountInfo, and
     * does nothing for a null or guest account. Otherwise it tags the views and hands all twelve
     * of them to ViewUtil.toggleViews.
     */
    private void initAccountViews() {
        AccountInfo accountInfo = AccountManager.getInstance().getLoginedAccount();
        if (accountInfo == null || accountInfo.isGuest()) {
            return;
        }

        // The container and divider of one channel get the same tag string, which pairs them for
        // toggleViews.
        instagramContainer.setTag("accountInstagram");
        facebookContainer.setTag("accountFacebook");
        googlePlayContainer.setTag("accountGoogle");
        wechatContainer.setTag("accountWechat");
        qqContainer.setTag("accountQQ");
        emailContainer.setTag("accountEmail");

        instagramDividerLine.setTag("accountInstagram");
        facebookDividerLine.setTag("accountFacebook");
        googlePlayDividerLine.setTag("accountGoogle");
        wechatDividerLine.setTag("accountWechat");
        qqDividerLine.setTag("accountQQ");
        emailDividerLine.setTag("accountEmail");

        ViewUtil.toggleViews(
                instagramContainer,
                facebookContainer,
                googlePlayContainer,
                wechatContainer,
                qqContainer,
                emailContainer,

                instagramDividerLine,
                facebookDividerLine,
                googlePlayDividerLine,
                wechatDividerLine,
                qqDividerLine,
                emailDividerLine
        );
    }

    /**
     * Finds the two main buttons and the version label, then renders whatever account is logged in
     * at that moment.
     */
    public void initViews() {
        switchButton = (Button) findViewById(R.id.switch_bt);
        startNewGameButton = (Button) findViewById(R.id.start_newgame_bt);
        TextView versionText = (TextView) findViewById(R.id.version_tv);

        // The build label appears only outside release HTTP mode, reading "Build v" followed by
        // the SDK version, a dot and the publish date.
        if (!IxriZaCore.isHttpEnvironmentReleaseMode()) {
            versionText.setVisibility(View.VISIBLE);
            versionText.setText("Build v" + IxriZaCore.getSdkVersion()+"."+ IxriZaCore.getPublishDate());
        } else {
            versionText.setVisibility(View.GONE);
        }

        AccountInfo accountInfo = AccountManager.getInstance().getLoginedAccount();
        refreshAccountInfo(accountInfo);
    }

    /**
     * Any account change re-renders the whole screen and can flip between the guest and normal
     * panels.
     */
    @Override
    public void onAccountInfoChanged(AccountInfo accountInfo) {
        refreshAccountInfo(accountInfo);
    }

    /**
     * One dispatcher for every clickable view in both panels and the two main buttons, keyed by
     * view id.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.switch_bt) {
            AccountInfo accountInfo = AccountManager.getInstance().getLoginedAccount();
            // With no account or a guest account, a warning dialog comes first. Only its confirm
            // button launches the switch screen, and cancel just closes the dialog.
            if (accountInfo == null || accountInfo.isGuest()) {
                new TipDialog.Builder(this)
                    .setTitle(R.string.sdk_warning_title)
                    .setMessage(R.string.sdk_switch_account_for_no_data_tooltip)
                    .setPositiveButton(R.string.sdk_confirm_button, new TipDialog.OnPositiveButtonClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityLauncher.launchSelectAccountType(UserCenterActivity.this, SelectAccountTypeActivity.ACCOUNT_TYPE_SWITCH);
                        }
                    })
                    .setNegativeButton(R.string.sdk_cancel_button, null)
                    .show();

            } else {
                ActivityLauncher.launchSelectAccountType(this, SelectAccountTypeActivity.ACCOUNT_TYPE_SWITCH);
            }
        } else if (id == R.id.start_newgame_bt) {
            AccountInfo accountInfo = AccountManager.getInstance().getLoginedAccount();
            // Same guard as for switching: a guest or missing account must confirm before a new
            // game is started.
            if (accountInfo == null || accountInfo.isGuest()) {
                new TipDialog.Builder(this)
                    .setTitle(R.string.sdk_warning_title)
                    .setMessage(R.string.sdk_start_a_new_game_for_no_data_tooltip)
                    .setPositiveButton(R.string.sdk_confirm_button, new TipDialog.OnPositiveButtonClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityLauncher.launchSelectAccountType(UserCenterActivity.this, SelectAccountTypeActivity.ACCOUNT_TYPE_NEW_GAME);
                        }
                    })
                    .setNegativeButton(R.string.sdk_cancel_button, null)
                    .show();
            } else {
                ActivityLauncher.launchSelectAccountType(this, SelectAccountTypeActivity.ACCOUNT_TYPE_NEW_GAME);
            }
        } else if (id == R.id.normal_change_pwd_tv) {
            // Set only when verification is asked for, so onVerifySecurityPwdSuccess knows which
            // dialog to open after it. Without a user security password, the email dialog opens
            // directly.
            if (SecurityPwdManager.getInstance().isUserEnableSecurityPwd()) {
                pendingActionId = R.id.normal_change_pwd_tv;
                SecurityPwdManager.getInstance().showVerifySecurityPwdDialog(this);
            } else {
                EmailBridge.showModifyEmailPwdDialog(this);
            }
        } else if (id == R.id.normal_verify_email_tv) {
            if (SecurityPwdManager.getInstance().isUserEnableSecurityPwd()) {
                pendingActionId = R.id.normal_verify_email_tv;
                SecurityPwdManager.getInstance().showVerifySecurityPwdDialog(this);
            } else {
                EmailBridge.showVerifyEmailDialog(this);
            }
        } else if (id == R.id.normal_bind_bt) {
            // The normal panel's bind button and the guest panel's bind button open the same bind
            // mode.
            ActivityLauncher.launchSelectAccountType(this, SelectAccountTypeActivity.ACCOUNT_TYPE_BIND);
        } else if (id == R.id.guest_bind_account_bt) {
            ActivityLauncher.launchSelectAccountType(this, SelectAccountTypeActivity.ACCOUNT_TYPE_BIND);
        } else if (id == R.id.logout_fb_tv) {
            // Facebook logout runs only after the user confirms in the dialog.
            new TipDialog.Builder(this)
                .setMessage(R.string.sdk_disconnect_facebook_tooltip)
                .setPositiveButton(R.string.sdk_confirm_button, new TipDialog.OnPositiveButtonClickListener() {
                    @Override
                    public void onClick(View view) {
                        FacebookBridge.logout();
                    }
                })
                .setNegativeButton(R.string.sdk_cancel_button, null)
                .show();
        } else if (id == R.id.security_pwd_switch_btn) {
            toggleSecurityPwd();
        } else if (id == R.id.security_pwd_label_tv) {
            // The label only explains the feature, in a dialog with a single confirm button.
            new TipDialog.Builder(this).setMessage(R.string.sdk_security_pwd_hint).setPositiveButton(R.string.sdk_confirm_button, null).show();
        } else if (id == R.id.change_security_pwd_tv) {
            SecurityPwdManager.getInstance().showModifySecurityPwdDialog(this);
        }
    }

    /**
     * A click on a SwitchCompat has already toggled it when onClick runs, so the first read gets
     * the new state and the next line restores the old one. The dialog then decides the outcome,
     * and refreshSecurityPwdViews resyncs the switch when a switch event arrives.
     */
    private void toggleSecurityPwd() {
        boolean switchChecked = securityPwdSwitch.isChecked();
        securityPwdSwitch.setChecked(!switchChecked);
        // Checked here means it was on before the tap, so the close dialog opens and the click is
        // logged as "close"; from off, the set dialog opens and the click is logged as "open".
        if (securityPwdSwitch.isChecked()) {
            UserEventReportManager.getInstance().logSecurityCodeClick("account", "close");
            SecurityPwdManager.getInstance().showCloseSecurityPwdDialog(this);
        } else {
            UserEventReportManager.getInstance().logSecurityCodeClick("account", "open");
            SecurityPwdManager.getInstance().showSetSecurityPwdDialog(this);
        }
    }

    /**
     * 需要两个按钮的宽度一致，所以需要根据加载完成重新设置宽度
     */
    @Override
    public void onGlobalLayout() {
        if(!layoutAdjusted && switchButton != null && startNewGameButton != null) {
            // The flag is set before comparing, so equal widths also end the adjustment for good.
            // Example: switch at 240 px and new game at 200 px widens new game to 240 px; the
            // reverse widens the switch.
            layoutAdjusted = true;
            int switchWidth = switchButton.getWidth();
            int newGameWidth = startNewGameButton.getWidth();

            if(switchWidth == newGameWidth) {
                return;
            }

            if(switchWidth > newGameWidth) {
                setViewWidth(startNewGameButton, switchWidth);
            } else {
                setViewWidth(switchButton, newGameWidth);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSecurityPwdSwitchStatusChanged(SecurityPwdSwitchEvent event) {
        refreshSecurityPwdViews();
    }

    @Override
    public void onStatusChanged() {
        // Null and guest accounts are skipped because only the normal panel has a Facebook row;
        // updateFacebookStatus also guards the case where that panel was never inflated.
        AccountInfo accountInfo = AccountManager.getInstance().getLoginedAccount();
        if(accountInfo == null) {
            return;
        }
        if(accountInfo.isGuest()) {
            return;
        }
        updateFacebookStatus(accountInfo);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVerifySecurityPwdSuccess(SecurityPwdVerifiedEvent event) {
        if (pendingActionId == R.id.normal_verify_email_tv) {
            EmailBridge.showVerifyEmailDialog(this);
        } else if (pendingActionId == R.id.normal_change_pwd_tv) {
            EmailBridge.showModifyEmailPwdDialog(this);
        }
        pendingActionId = -1;
    }

    /**
     * There are three states: no Facebook name shows the unbound text; a name with an active
     * Facebook session shows the name and the logout link; a name without a session appends the
     * logged-out label, as in name + "(" + label + ")". It returns early while logoutFbText is
     * null, which means the normal panel has not been inflated.
     */
    private void updateFacebookStatus(AccountInfo accountInfo) {
        String facebookName = accountInfo.getFacebookName();
        if(logoutFbText == null) {
            return;
        }
        if(TextUtils.isEmpty(facebookName)) {
            logoutFbText.setVisibility(View.GONE);
            facebookStatusText.setText(getString(R.string.sdk_status_unbound_info));
            facebookStatusText.setTextColor(getResources().getColor(R.color.omt_sdk_uc_unbond));
        } else {
            if(FacebookBridge.isLogin()) {
                logoutFbText.setVisibility(View.VISIBLE);
                // The click listener is attached only here, so the logout link becomes clickable
                // the first time it is shown in the logged-in state.
                logoutFbText.setOnClickListener(this);
                facebookStatusText.setText(facebookName);
                facebookStatusText.setTextColor(getResources().getColor(R.color.omt_sdk_uc_logined));
            } else {
                logoutFbText.setVisibility(View.GONE);
                facebookStatusText.setText(facebookName+"("+getString(R.string.sdk_logout_info)+")");
                facebookStatusText.setTextColor(getResources().getColor(R.color.omt_sdk_entry_facebook_logout));
            }
        }
    }

    /**
     * Besides the click handlers, it registers this activity for global layout callbacks on the
     * switch button's view tree so that the button widths can be matched after layout.
     */
    public void bindListeners() {
        switchButton.setOnClickListener(this);
        startNewGameButton.setOnClickListener(this);
        switchButton.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    /**
     * Sets a fixed pixel width and requests a new layout. It returns false for a null view, or
     * when changing the layout params throws, in which case the width is logged with the error.
     */
    private boolean setViewWidth(View view, int width) {
        if(view == null) {
            return false;
        }
        try {
            LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = width;
            view.requestLayout();
            return true;
        } catch (Exception e) {
            Map<String, String> data = new HashMap<>();
            data.put("width", String.valueOf(width));
            IxriZaLogger.logError(e, data);
            return false;
        }
    }
}
