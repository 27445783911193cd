/*
 * Shows a list of sign-in providers (Facebook or Instagram, email, Google, WeChat, QQ) and runs
 * one of three flows for the chosen provider: switching to another account, starting a new game by
 * registering, or binding the provider to the logged-in user. An int extra on the launching intent
 * picks the flow. onCreateActivity wires the views, reads that mode, and registers for account
 * changes and for EventBus security-password events. In bind mode, when the user has a security
 * password turned on, a click is parked in pendingClickViewId until a SecurityPwdVerifiedEvent
 * replays it through dispatchClick. Every provider API call shares apiCallback, which shows a
 * progress dialog while the request runs.
 */
package com.ixriza.sdk.entry.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import sdk.user.base.event.securitypwd.SecurityPwdSwitchEvent;
import sdk.user.base.event.securitypwd.SecurityPwdVerifiedEvent;
import app.sdk.build.user.instagram.InstagramAuthListener;

import com.ixriza.sdk.component.util.ToastUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.util.ViewUtil;
import com.ixriza.sdk.core.widget.dialog.SimpleProgressDialogHelper;
import com.ixriza.sdk.entry.R;
import com.ixriza.sdk.entry.thirdparty.EmailBridge;
import com.ixriza.sdk.entry.thirdparty.FacebookBridge;
import com.ixriza.sdk.entry.thirdparty.GoogleBridge;
import com.ixriza.sdk.entry.thirdparty.InstagramBridge;
import com.ixriza.sdk.entry.thirdparty.QQBridge;
import com.ixriza.sdk.entry.thirdparty.WechatBridge;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.ixriza.sdk.user.base.UserEventReportManager;
import com.ixriza.sdk.user.base.model.AccountInfo;
import com.ixriza.sdk.user.base.securitypwd.SecurityPwdManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The activity is both the account-change listener and every button's click listener; onDestroy
 * undoes the account listener and the EventBus subscription made in onCreateActivity.
 */
public class SelectAccountTypeActivity extends BaseUserActivity
        implements AccountManager.OnAccountInfoChangedListener, View.OnClickListener{

    /**
     * Mode values come from the ActivityLauncher.KEY_SELECT_ACCOUNT_TYPE extra. Each start*Action
     * method tests only for SWITCH and BIND and treats any other value, including NEW_GAME, as the
     * new-game registration flow.
     */
    public static final int ACCOUNT_TYPE_SWITCH = 1;
    public static final int ACCOUNT_TYPE_NEW_GAME = 2;
    public static final int ACCOUNT_TYPE_BIND = 3;

    /**
     * Overwritten in setupForIntentType; a launch without the extra also ends up in switch mode.
     */
    private int accountType = ACCOUNT_TYPE_SWITCH;

    // View id of the click waiting for security password verification, -1 when none
    private int pendingClickViewId;

    private LinearLayout facebookButton;
    private LinearLayout emailButton;
    private LinearLayout googleButton;
    private LinearLayout instagramButton;
    private LinearLayout wechatButton, qqButton;
    private TextView facebookTextView, googleTextView, instagramTextView, emailTextView,wechatTextView, qqTextView;
    private TextView hintTextView;
    private TextView securityPwdHintTextView;

    /**
     * Never assigned in this class, so it stays false: Facebook is shown, Instagram is hidden, and
     * startInstagramLoginRequest installs no auth listener.
     */
    private boolean useInstagram = false;

    @Override
    public int getContentLayoutResId() {
        return R.layout.ixriza_user_choose_account_type;
    }

    /**
     * Must run before setupForIntentType, bindClickListeners and the other methods that touch
     * these fields, which are null until looked up here.
     */
    public void initViews() {
        facebookButton = (LinearLayout) findViewById(R.id.select_facebook_bt);
        emailButton = (LinearLayout) findViewById(R.id.select_email_bt);
        googleButton = (LinearLayout) findViewById(R.id.select_google_bt);
        instagramButton = (LinearLayout) findViewById(R.id.select_instagram_bt);
        googleTextView = (TextView) findViewById(R.id.google_tv);
        instagramTextView = (TextView) findViewById(R.id.instagram_tv);
        emailTextView = (TextView) findViewById(R.id.email_tv);
        facebookTextView = (TextView) findViewById(R.id.facebook_tv);
        hintTextView = (TextView) findViewById(R.id.hint_tv);
        securityPwdHintTextView = (TextView) findViewById(R.id.security_pwd_hint_tv);
        wechatButton = (LinearLayout) findViewById(R.id.select_wechat_bt);
        wechatTextView = (TextView) findViewById(R.id.wechat_tv);
        qqButton = (LinearLayout) findViewById(R.id.select_qq_bt);
        qqTextView = (TextView) findViewById(R.id.qq_tv);
    }


    /**
     * Called after setupForIntentType in onCreateActivity, so its choice between Instagram and
     * Facebook overrides the visibility set there.
     */
    private void updateLoginButtonVisibility() {
        if (useInstagram) {
            instagramButton.setVisibility(View.VISIBLE);
            facebookButton.setVisibility(View.GONE);
        } else {
            instagramButton.setVisibility(View.GONE);
            facebookButton.setVisibility(View.VISIBLE);
        }
    }
    private void initButtonTags() {
        instagramButton.setTag("accountInstagram");
        facebookButton.setTag("accountFacebook");
        googleButton.setTag("accountGoogle");
        emailButton.setTag("accountEmail");
        wechatButton.setTag("accountWechat");
        qqButton.setTag("accountQQ");
        ViewUtil.toggleViews(instagramButton, facebookButton, googleButton, emailButton,wechatButton, qqButton);
    }
    /**
     * The hint shows only when the security password feature is enabled and its switch is not yet
     * checked; otherwise it is hidden. It is re-evaluated on every SecurityPwdSwitchEvent, so it
     * disappears once the switch is turned on.
     */
    private void updateSecurityPwdHint() {
        if (SecurityPwdManager.getInstance().isSecurityPwdEnable()) {
            if (SecurityPwdManager.getInstance().isSecurityPwdSwitchChecked()) {
                securityPwdHintTextView.setVisibility(View.GONE);
            } else {
                securityPwdHintTextView.setVisibility(View.VISIBLE);
                securityPwdHintTextView.setText(buildSecurityPwdTooltip());
                // The transparent highlight keeps the tapped keyword from flashing a selection
                // color. LinkMovementMethod is what lets the ClickableSpan receive taps at all.
                securityPwdHintTextView.setHighlightColor(getResources().getColor(R.color.omt_sdk_core_transparent));
                securityPwdHintTextView.setMovementMethod(LinkMovementMethod.getInstance());
            }

        } else {
            securityPwdHintTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Colors the whole tooltip first, then underlines, gold-colors and makes clickable the first
     * occurrence of the keyword string. For example, if the keyword begins at index 12 and is 13
     * characters long, the three extra spans cover indices 12 up to 25, end exclusive.
     */
    private SpannableString buildSecurityPwdTooltip() {
        String textColorText = getString(R.string.sdk_bind_account_for_security_pwd_tooltip);
        SpannableString builder = new SpannableString(textColorText);
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.omt_sdk_entry_tip)), 0, textColorText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        String linkText = getString(R.string.sdk_bind_account_for_security_pwd_tooltip_keyword);
        int linkStartIndex = textColorText.indexOf(linkText);
        // When the keyword is absent from the tooltip, only the base color is applied and nothing
        // in the text is clickable.
        if (linkStartIndex == -1) {
            return builder;
        }
        int linkEndIndex = linkStartIndex + linkText.length();

        builder.setSpan(new UnderlineSpan(), linkStartIndex, linkEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Logs the tap with a bindAccount/open pair before opening the dialog for setting
                // a security password.
                UserEventReportManager.getInstance().logSecurityCodeClick(
                        "bindAccount",
                        "open"
                );
                SecurityPwdManager.getInstance().showSetSecurityPwdDialog(SelectAccountTypeActivity.this);
            }
        };
        builder.setSpan(clickableSpan, linkStartIndex, linkEndIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.omt_sdk_uc_gold_port)), linkStartIndex, linkEndIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return builder;
    }

    @Override
    public void onAccountInfoChanged(AccountInfo accountInfo) {
        bindAccountNames(accountInfo);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is passed to both the Facebook and Google bridges, leaving each to decide
        // whether the request code belongs to it.
        super.onActivityResult(requestCode, resultCode, data);
        FacebookBridge.onActivityResult(requestCode, resultCode, data);

        GoogleBridge.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Only binding is gated. When the user has a security password, the clicked id is stored
        // and the verify dialog is shown, and the action runs later from
        // onVerifySecurityPwdSuccess. Switch and new-game clicks dispatch at once.
        if (accountType == ACCOUNT_TYPE_BIND && SecurityPwdManager.getInstance().isUserEnableSecurityPwd()) {
            pendingClickViewId = viewId;
            SecurityPwdManager.getInstance().showVerifySecurityPwdDialog(this);
        } else {
            dispatchClick(viewId);
        }
    }

    @Override
    public void onCreateActivity(Bundle savedInstanceState) {
        super.onCreateActivity(savedInstanceState);

        AccountManager.getInstance().registerAccountInfoChangedListener(this);

        // EventBus rejects a second registration of the same subscriber, so this check keeps a
        // repeated call from throwing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initViews();
        // setupForIntentType sets accountType, which the click handlers and the Instagram listener
        // read later, so it runs before the listeners are attached.
        setupForIntentType();
        bindClickListeners();
        startInstagramLoginRequest();

        updateLoginButtonVisibility();
        initButtonTags();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        AccountManager.getInstance().unregisterAccountInfoChangedListener(this);
        GoogleBridge.release();
        FacebookBridge.release();
        InstagramBridge.release();
        // Pairs with the guarded register in onCreateActivity, so event handlers stop reaching
        // this activity once it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSecurityPwdSwitchStatusChanged(SecurityPwdSwitchEvent event) {
        updateSecurityPwdHint();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVerifySecurityPwdSuccess(SecurityPwdVerifiedEvent event) {
        // Replays the click parked by onClick. dispatchClick then resets the field to -1, so a
        // later verification with no parked click does nothing.
        if (pendingClickViewId != -1) {
            dispatchClick(pendingClickViewId);
        }
    }

    private void setupForIntentType() {
        // Starts from a fixed visibility set, with Instagram hidden and every other provider
        // shown, before the mode-specific texts are applied.
        instagramButton.setVisibility(View.GONE);
        facebookButton.setVisibility(View.VISIBLE);
        googleButton.setVisibility(View.VISIBLE);
        emailButton.setVisibility(View.VISIBLE);
        wechatButton.setVisibility(View.VISIBLE);
        qqButton.setVisibility(View.VISIBLE);
        Intent intent = getIntent();
        accountType = intent.getIntExtra(ActivityLauncher.KEY_SELECT_ACCOUNT_TYPE, ACCOUNT_TYPE_SWITCH);
        // Each mode sets its own title, hint and Facebook label. Only bind mode fills in the
        // already linked names from the logged-in account and evaluates the security password
        // hint.
        if (accountType == ACCOUNT_TYPE_SWITCH) {
            setTitle(getString(R.string.sdk_switch_account_button));
            hintTextView.setText(R.string.sdk_switch_account_for_android_tooltip);
            facebookTextView.setText(R.string.sdk_switch_account_for_facebook_button);
        } else if (accountType == ACCOUNT_TYPE_BIND) {
            setTitle(getString(R.string.sdk_bind_account_view_title));
            hintTextView.setText(R.string.sdk_bind_account_for_android_tooltip);
            facebookTextView.setText(R.string.sdk_facebook_bind_button);
            bindAccountNames(AccountManager.getInstance().getLoginedAccount());

            updateSecurityPwdHint();
        } else {
            setTitle(getString(R.string.sdk_start_a_new_game_view_title));
            hintTextView.setText(R.string.sdk_start_a_new_game_for_android_tooltip);
            facebookTextView.setText(R.string.sdk_start_a_new_game_for_facebook_button);
        }
    }

    private void bindAccountNames(AccountInfo accountInfo) {
        // A null account leaves every button unchanged.
        if (accountInfo == null) {
            return;
        }
        // Each provider with a non-empty name shows that name in place of its label, and its
        // button is disabled and dimmed to 60% opacity so it cannot be picked again.
        if (!TextUtils.isEmpty(accountInfo.getInstagramName())) {
            instagramTextView.setText(accountInfo.getInstagramName());
            instagramButton.setEnabled(false);
            instagramButton.setAlpha(0.6f);
        }

        if (!TextUtils.isEmpty(accountInfo.getFacebookName())) {
            facebookTextView.setText(accountInfo.getFacebookName());
            facebookButton.setEnabled(false);
            facebookButton.setAlpha(0.6f);
        }
        // The email entry is driven by the account's plain name field rather than a
        // provider-specific name.
        if (!TextUtils.isEmpty(accountInfo.getName())) {
            emailTextView.setText(accountInfo.getName());
            emailButton.setEnabled(false);
            emailButton.setAlpha(0.6f);
        }

        if (!TextUtils.isEmpty(accountInfo.getGoogleName())) {
            googleTextView.setText(accountInfo.getGoogleName());
            googleButton.setEnabled(false);
            googleButton.setAlpha(0.6f);
        }

        if (!TextUtils.isEmpty(accountInfo.getWechatName())){
            wechatTextView.setText(accountInfo.getWechatName());
            wechatButton.setEnabled(false);
            wechatButton.setAlpha(0.6f);
        }
        if (!TextUtils.isEmpty(accountInfo.getQqName())){
            qqTextView.setText(accountInfo.getQqName());
            qqButton.setEnabled(false);
            qqButton.setAlpha(0.6f);
        }
    }

    public void bindClickListeners() {
        emailButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        googleButton.setOnClickListener(this);
        instagramButton.setOnClickListener(this);
        wechatButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);
    }

    /**
     * Matches the id against each button in turn; an id that matches none runs no action.
     * pendingClickViewId is cleared in every case, so a verified click fires only once.
     */
    private void dispatchClick(final int viewId) {
        if (viewId == facebookButton.getId()) {
            startFacebookAction();
        } else if (viewId == emailButton.getId()) {
            startEmailAction();
        } else if (viewId == googleButton.getId()) {
            startGoogleAction();
        } else if (viewId == instagramButton.getId()) {
            startInstagramAction();
        } else if (viewId == wechatButton.getId()){
            startWeChatAction();
        } else if (viewId == qqButton.getId()){
            startQqAction();
        }
        pendingClickViewId = -1;
    }

    private void startEmailAction() {
        // Email opens a dialog for the current mode instead of calling an API directly, so it
        // never goes through apiCallback.
        if (accountType == ACCOUNT_TYPE_SWITCH) {
            EmailBridge.showSwitchEmailDialog(this);
        } else if (accountType == ACCOUNT_TYPE_BIND) {
            EmailBridge.showBindEmailDialog(this);
        } else {
            EmailBridge.showStartNewGameDialog(this);
        }
    }

    private void startFacebookAction() {
        if (accountType == ACCOUNT_TYPE_SWITCH) {
            FacebookBridge.loginWithFacebook(this, apiCallback);
        } else if (accountType == ACCOUNT_TYPE_BIND){
            // The Facebook, QQ and WeChat bind calls pass the logged-in user id; the Google bind
            // call passes a boolean flag instead.
            FacebookBridge.bindWithFacebook(this, AccountManager.getInstance().getUserId(), apiCallback);
        } else {
            FacebookBridge.registerWithFacebook(this, apiCallback);
        }
    }


    private void startGoogleAction() {
        if (accountType == ACCOUNT_TYPE_SWITCH) {
            GoogleBridge.loginWithGoogleGames(this, apiCallback);
        } else if (accountType == ACCOUNT_TYPE_BIND){
            GoogleBridge.bindWithGoogleGames(this, true, apiCallback);
        } else {
            GoogleBridge.registerWithGoogleGames(this, apiCallback);
        }
    }

    private void startInstagramAction() {
        // Only opens authorization. The login, bind or register request is sent later from the
        // listener in startInstagramLoginRequest, once an auth code arrives, and that listener
        // exists only when useInstagram is true.
        InstagramBridge.authorize(this);
    }
    private void startQqAction() {
        if (accountType == ACCOUNT_TYPE_SWITCH) {
            QQBridge.loginWithQQ(this, apiCallback);
        } else if (accountType == ACCOUNT_TYPE_BIND){
            QQBridge.bindWithQQ(this, AccountManager.getInstance().getUserId(), apiCallback);
        } else {
            QQBridge.registerWithQQ(this, apiCallback);
        }
    }
    private void startWeChatAction() {
        if (accountType == ACCOUNT_TYPE_SWITCH) {
            WechatBridge.loginWithWechat(this, apiCallback);
        } else if (accountType == ACCOUNT_TYPE_BIND){
            WechatBridge.bindWithWechat(this, AccountManager.getInstance().getUserId(), apiCallback);
        } else {
            WechatBridge.registerWithWechat(this, apiCallback);
        }
    }

    /**
     * The listener reads accountType when the auth code arrives, not when it is installed, so it
     * follows the mode set in setupForIntentType.
     */
    private void startInstagramLoginRequest() {
        if (useInstagram) {
            InstagramBridge.init(this);
            InstagramBridge.setAuthListener(new InstagramAuthListener() {
                @Override
                public void onFail(String error) {
                    // Failures show the error text as a short toast using the application context.
                    ToastUtil.showToastShort(IxriZaCore.getApplicationContext(), error);
                }

                @Override
                public void onSuccess(String authCode) {
                    if (accountType == ACCOUNT_TYPE_SWITCH) {
                        InstagramBridge.loginWithInstagram(SelectAccountTypeActivity.this, authCode, apiCallback);
                    } else if (accountType == ACCOUNT_TYPE_BIND) {
                        InstagramBridge.bindWithInstagram(SelectAccountTypeActivity.this, authCode, AccountManager.getInstance().getUserId(), apiCallback);
                    } else {
                        InstagramBridge.registerWithInstagram(SelectAccountTypeActivity.this, authCode, apiCallback);
                    }

                }
            });
        }
    }

    /**
     * Shared by apiCallback across all provider requests.
     */
    public final SimpleProgressDialogHelper progressDialogHelper = new SimpleProgressDialogHelper();

    /**
     * Every provider API call in this activity reports progress here. onStart shows the dialog
     * over this activity and onComplete dismisses it, each after calling the superclass hook.
     */
    public final UserApiActionCallback apiCallback = new UserApiActionCallback() {

        @Override
        public void onStart() {
            super.onStart();
            progressDialogHelper.show(SelectAccountTypeActivity.this);
        }

        @Override
        public void onComplete() {
            super.onComplete();
            progressDialogHelper.dismiss();
        }
    };

}
