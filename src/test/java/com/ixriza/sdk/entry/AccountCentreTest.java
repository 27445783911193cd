/*
 * Plays the account centre end to end. Each test starts the Lua game, waits for the first server
 * config and creates a channel user with a chosen server account type. It then drives the SDK
 * screens by opening started activities itself and tapping their views. Under Robolectric a
 * started activity is only recorded, so open pulls the next matching intent and builds the screen,
 * and every tap idles the main looper so click handlers and posted work run. Results are read from
 * AccountManager's logged-in account, the LocalServer's records, toasts, dialogs and Lua
 * callbacks. tearDown destroys every opened screen before stopping the server and the game.
 */
package com.ixriza.sdk.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.LuaGame.lua;
import static testsupport.LuaGame.luaGets;
import static testsupport.LuaGame.luaGot;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.anduc.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixriza.sdk.callback.share.ShareCallback;
import com.ixriza.sdk.core.provider.EntryProvider;
import com.ixriza.sdk.core.serverconfig.ServerConfigManager;
import com.ixriza.sdk.entry.activity.SelectAccountTypeActivity;
import com.ixriza.sdk.entry.activity.ThirdPartyLoginActivity;
import com.ixriza.sdk.entry.activity.WechatCallbackActivity;
import com.ixriza.sdk.entry.activity.UserCenterActivity;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.model.AccountInfo;
import com.ixriza.sdk.share.wechat.WechatShare;
import com.ixriza.sdk.share.wechat.WechatShareApi;

import common.foundation.core.event.model.ServerConfigEvent;
import localserver.LocalServer;
import sdk.user.base.event.securitypwd.SecurityPwdSwitchEvent;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.TargetConfigure;
import org.cocos2dx.lua.UserSDKManager;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import testsupport.Loopers;
import testsupport.LuaGame;

/**
 * The account centre as the player uses it on the started game: Lua's showSwitchAccountView, taps and
 * typing on the SDK screens and dialogs, the sign-in stand-ins and the local server; players log in
 * from Lua through the channel stand-in, and a reload reaches Lua as userSDKManager_sdkReloadCallBack.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountCentreTest {

    /**
     * Lua callback name that a reload reaches; luaGot tells whether it has fired and luaGets reads
     * its argument.
     */
    private static final String RELOAD = "userSDKManager_sdkReloadCallBack";

    private LocalServer server;
    private AppActivity game;
    /**
     * setUp waits for this to pass zero, so every test starts with a server config in place.
     */
    private int configEvents;
    /**
     * Every controller built by open, kept so tearDown can pause, stop and destroy each screen in
     * turn.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    /**
     * player and a5TheSwitchFollowsTheServerAtLogin take a copy of this count and wait for it to
     * rise after a login.
     */
    private int switchEvents;

    @Subscribe
    public void onServerConfig(ServerConfigEvent event) {
        configEvents++;
    }

    @Subscribe
    public void onSecurityPwdSwitch(SecurityPwdSwitchEvent event) {
        switchEvents++;
    }

    @Before
    public void setUp() throws Exception {
        server = new LocalServer(LocalServer.DEFAULT_PORT);
        // Registered before LuaGame.start so the config event from startup is counted.
        EventBus.getDefault().register(this);
        game = LuaGame.start();
        Loopers.idleUntil(() -> configEvents > 0);
    }

    @After
    public void tearDown() {
        // Screens are torn down first, while EventBus, the server and the game are still up.
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        EventBus.getDefault().unregister(this);
        server.stop();
        LuaGame.stop();
    }

    @Test
    public void a1GuestViewThenBindKeepsTheUserAndShowsTheProvider() throws Exception {
        // A guest account (01) with no email; the bind below must keep this same user id.
        String userId = player("01", "");
        // A listener that leaves at its first update: the screens below are told all the same.
        AccountManager.getInstance().registerAccountInfoChangedListener(new AccountManager.OnAccountInfoChangedListener() {
            @Override
            public void onAccountInfoChanged(AccountInfo accountInfo) {
                AccountManager.getInstance().unregisterAccountInfoChangedListener(this);
            }
        });
        UserCenterActivity centre = openCentre();
        // A guest sees the guest bind button, and the normal bind button is hidden.
        assertTrue(shown(centre, R.id.guest_bind_account_bt));
        assertFalse(shown(centre, R.id.normal_bind_bt));

        tap(centre, R.id.guest_bind_account_bt);
        SelectAccountTypeActivity picker = open(SelectAccountTypeActivity.class);
        // Opened from the bind button, the picker labels Facebook as a bind action, and the
        // Instagram choice stays hidden.
        assertEquals(string(R.string.sdk_facebook_bind_button), text(picker, R.id.facebook_tv));
        assertFalse(shown(picker, R.id.select_instagram_bt));
        tap(picker, R.id.select_google_bt);
        // The bind ends asynchronously, and a Google name on the logged-in account marks it as
        // done.
        Loopers.idleUntil(() -> !TextUtils.isEmpty(account().getGoogleName()));

        assertEquals(userId, account().getUserId());
        // The server record turns from guest 01 to normal 02, and no reload reaches Lua because
        // the user did not change.
        assertEquals("02", server.account.account(userId).get("usertype").getAsString());
        assertFalse(luaGot(RELOAD));
        // The centre turns to the bound view with the provider's name; the picker dims Google.
        assertFalse(shown(centre, R.id.guest_bind_account_bt));
        assertEquals(account().getGoogleName(), text(centre, R.id.normal_googleplus_status_tv));
        assertEquals(string(R.string.sdk_status_unbound_info), text(centre, R.id.normal_facebook_status_tv));
        assertEquals(string(R.string.sdk_status_secured_info), text(centre, R.id.normal_account_status_tv));
        assertFalse(shown(centre, R.id.instagram_container));
        assertFalse(picker.findViewById(R.id.select_google_bt).isEnabled());
    }

    @Test
    public void a2SwitchAndNewGameChangeTheAccountAndReloadTheGame() throws Exception {
        String guest = player("01", "");
        UserCenterActivity centre = openCentre();
        // A guest who switches gets the no-data tip first; its positive button leads on to the
        // picker.
        tap(centre, R.id.switch_bt);
        assertEquals(string(R.string.sdk_switch_account_for_no_data_tooltip), ((TextView) dialog().findViewById(R.id.tip_message)).getText().toString());
        tapInDialog(R.id.tip_positive_btn);
        SelectAccountTypeActivity picker = open(SelectAccountTypeActivity.class);
        // Opened through switch, the picker labels Facebook as a switch action instead of a bind.
        assertEquals(string(R.string.sdk_switch_account_for_facebook_button), text(picker, R.id.facebook_tv));
        tap(picker, R.id.select_facebook_bt);
        // A sign-in with another provider replaces the user, so Lua gets the reload and the user
        // id changes.
        luaGets(RELOAD);
        String facebookUser = account().getUserId();
        assertNotEquals(guest, facebookUser);
        // The server's fbname for the new user must match the Facebook name on the logged-in
        // account.
        assertEquals(account().getFacebookName(), server.account.account(facebookUser).get("fbname").getAsString());
        // The reload closes the SDK screens.
        assertTrue(centre.isFinishing() && picker.isFinishing());

        // A bound player starts a new game with an email address: no warning, the address's own account.
        centre = openCentre();
        tap(centre, R.id.start_newgame_bt);
        picker = open(SelectAccountTypeActivity.class);
        tap(picker, R.id.select_email_bt);
        // The email sign-in shows an AlertDialog with one edit field; the address typed becomes
        // the new account's name.
        answerEmailDialog("new.game@example.com");
        luaGets(RELOAD);
        assertNotEquals(facebookUser, account().getUserId());
        assertEquals("new.game@example.com", account().getName());
    }

    @Test
    public void a3ThirdPartyLoginDialogSignsInAndCloses() throws Exception {
        player("02", "");
        EntryProvider.openThirdPartyLoginActivity(false);
        ThirdPartyLoginActivity login = open(ThirdPartyLoginActivity.class);
        // Back is ignored, so the login screen stays until a provider is chosen.
        login.onBackPressed();
        assertFalse(login.isFinishing());
        tap(login, R.id.qq_login_bt);
        // Choosing QQ signs in and finishes the screen; the account then carries a QQ name.
        Loopers.idleUntil(login::isFinishing);
        assertFalse(TextUtils.isEmpty(account().getQqName()));
    }

    @Test
    public void a4FacebookLogoutFromTheCentreRefreshesTheRow() throws Exception {
        player("02", "");
        UserCenterActivity centre = openCentre();
        // A normal account reaches the picker through the normal bind button rather than the guest
        // one.
        tap(centre, R.id.normal_bind_bt);
        tap(open(SelectAccountTypeActivity.class), R.id.select_facebook_bt);
        Loopers.idleUntil(() -> !TextUtils.isEmpty(account().getFacebookName()));
        String name = account().getFacebookName();
        // The already open centre updates its Facebook row with the name, without being reopened.
        assertEquals(name, text(centre, R.id.normal_facebook_status_tv));

        // Logging out asks for confirmation in the tip dialog. Afterwards the row keeps the name
        // followed by the logged-out note in parentheses, and the logout link hides.
        tap(centre, R.id.logout_fb_tv);
        assertEquals(string(R.string.sdk_disconnect_facebook_tooltip), ((TextView) dialog().findViewById(R.id.tip_message)).getText().toString());
        tapInDialog(R.id.tip_positive_btn);
        assertEquals(name + "(" + string(R.string.sdk_logout_info) + ")", text(centre, R.id.normal_facebook_status_tv));
        assertFalse(shown(centre, R.id.logout_fb_tv));
    }

    /** Taps the centre's security-password switch and sets the password in the dialog that opens. */
    private void setSecurityPassword(UserCenterActivity centre, String password) throws Exception {
        SwitchCompat securitySwitch = (SwitchCompat) centre.findViewById(R.id.security_pwd_switch_btn);
        tap(centre, R.id.security_pwd_switch_btn);
        typeInDialog(R.id.security_pwd, password);
        typeInDialog(R.id.re_security_pwd, password);
        tapInDialog(R.id.confirm_btn);
        // The switch is checked only after the server accepts, so callers can rely on the password
        // being set once this returns.
        Loopers.idleUntil(securitySwitch::isChecked);
    }

    @Test
    public void a5SetThenVerifyLetsTheParkedBindGoOn() throws Exception {
        // The config that turns the feature on is fetched before the player logs in and the centre
        // opens.
        securityPasswordOffered();
        String userId = player("02", "");
        UserCenterActivity centre = openCentre();
        SwitchCompat securitySwitch = (SwitchCompat) centre.findViewById(R.id.security_pwd_switch_btn);
        // The row shows because the config offers the feature; for a fresh account the switch
        // starts off and the change link is hidden.
        assertTrue(shown(centre, R.id.security_pwd_container));
        assertFalse(securitySwitch.isChecked());
        assertFalse(shown(centre, R.id.change_security_pwd_tv));

        // Two different entries are refused before any request.
        tap(centre, R.id.security_pwd_switch_btn);
        // Tapping only opens the set dialog; the switch stays off until the server accepts a
        // password.
        assertFalse(securitySwitch.isChecked());
        typeInDialog(R.id.security_pwd, "123456");
        typeInDialog(R.id.re_security_pwd, "123457");
        tapInDialog(R.id.confirm_btn);
        // Different entries give the not-same toast and no request; the dialog stays open, as the
        // retyping below needs.
        assertEquals(string(R.string.sdk_security_pwd_not_same_tooltip), ShadowToast.getTextOfLatestToast());
        typeInDialog(R.id.re_security_pwd, "123456");
        tapInDialog(R.id.confirm_btn);
        Loopers.idleUntil(securitySwitch::isChecked);
        // The server now records a password for this user, and the change link appears.
        assertTrue(server.securityPwd.isEnabled(userId));
        assertTrue(shown(centre, R.id.change_security_pwd_tv));

        // Binding now asks for the password first; a wrong one is refused, the right one lets the bind go on.
        tap(centre, R.id.normal_bind_bt);
        SelectAccountTypeActivity picker = open(SelectAccountTypeActivity.class);
        assertFalse(shown(picker, R.id.security_pwd_hint_tv));
        // With the password on, choosing WeChat opens the verify dialog first instead of starting
        // the sign-in.
        tap(picker, R.id.select_wechat_bt);
        typeInDialog(R.id.security_pwd, "654321");
        tapInDialog(R.id.confirm_btn);
        // The wrong-password toast follows the server's answer, hence the wait; the verify dialog
        // stays open for another try.
        idleUntilToast("The security password is wrong.");
        // Held so the test can wait for this very dialog to close after the right password.
        Dialog verify = dialog();
        typeInDialog(R.id.security_pwd, "123456");
        tapInDialog(R.id.confirm_btn);
        Loopers.idleUntil(() -> !verify.isShowing());
        // The bind goes on here: opening the started callback screen sends the request, and the
        // next started intent is the answer, opened as a second callback screen.
        open(WechatCallbackActivity.class);
        idle();
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        open(WechatCallbackActivity.class, answer);
        Loopers.idleUntil(() -> !TextUtils.isEmpty(account().getWechatName()));
        // Same user id afterwards, so the parked request went on as a bind on this account, not a
        // new login.
        assertEquals(userId, account().getUserId());
    }

    @Test
    public void a5ModifyCloseByPasswordAndCloseByEmailCode() throws Exception {
        securityPasswordOffered();
        // This player has an email on the server, which the close-by-email dialog shows in its
        // hint.
        String userId = player("02", "ann@example.com");
        UserCenterActivity centre = openCentre();
        SwitchCompat securitySwitch = (SwitchCompat) centre.findViewById(R.id.security_pwd_switch_btn);
        setSecurityPassword(centre, "111111");

        tap(centre, R.id.change_security_pwd_tv);
        // A wrong old password is refused by the server, and the dialog stays open with the new
        // entries still typed.
        typeInDialog(R.id.old_security_pwd, "999999");
        typeInDialog(R.id.new_security_pwd, "222222");
        typeInDialog(R.id.re_security_pwd, "222222");
        tapInDialog(R.id.confirm_btn);
        idleUntilToast("The security password is wrong.");
        // Only the old field is retyped; the two new-password fields still hold the earlier
        // entries.
        typeInDialog(R.id.old_security_pwd, "111111");
        tapInDialog(R.id.confirm_btn);
        idleUntilToast(string(R.string.sdk_modify_security_pwd_success_message));

        // Turning the switch off asks for the password: the old one is refused, the new one closes it.
        tap(centre, R.id.security_pwd_switch_btn);
        typeInDialog(R.id.security_pwd, "111111");
        tapInDialog(R.id.confirm_btn);
        // The replaced password gets the generic server-error toast, not the wrong-password one,
        // and the switch stays on.
        Loopers.idleUntil(() -> ShadowToast.shownToastCount() > 0 && string(R.string.sdk_server_error_tooltip).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(securitySwitch.isChecked());
        typeInDialog(R.id.security_pwd, "222222");
        tapInDialog(R.id.confirm_btn);
        Loopers.idleUntil(() -> !securitySwitch.isChecked());
        assertFalse(server.securityPwd.isEnabled(userId));

        // Closing by an email code: the code is mailed on opening and the resend link waits 60 s.
        setSecurityPassword(centre, "333333");
        // A second tap opens the off dialog again; its email link replaces it with the code dialog
        // that dialog() returns next.
        tap(centre, R.id.security_pwd_switch_btn);
        tapInDialog(R.id.close_security_pwd_by_email);
        Dialog byEmail = dialog();
        assertTrue(((TextView) byEmail.findViewById(R.id.close_security_pwd_by_email_hint)).getText().toString().contains("ann@example.com"));
        TextView countdown = (TextView) byEmail.findViewById(R.id.countdown_resend_security_pwd_email);
        // The countdown has begun once it shows 59; until it ends, the resend link stays hidden.
        Loopers.idleUntil(() -> countdown.getText().toString().endsWith("(59)"));
        assertFalse(byEmail.findViewById(R.id.resend_security_pwd_email).isShown());
        // The server keeps the mailed code per user, and the test reads it in order to type the
        // right one.
        String code = server.securityPwd.emailCode(userId);
        // Types a code sure to differ from the mailed one: if the mailed code were 000000, 000001
        // is typed instead.
        typeInDialog(R.id.security_pwd, code.equals("000000") ? "000001" : "000000");
        tapInDialog(R.id.confirm_btn);
        idleUntilToast("The verification code is wrong.");
        typeInDialog(R.id.security_pwd, code);
        tapInDialog(R.id.confirm_btn);
        Loopers.idleUntil(() -> !securitySwitch.isChecked());
        // The right code closes the dialog and turns the switch off on the screen and on the
        // server.
        assertFalse(byEmail.isShowing());
        assertFalse(server.securityPwd.isEnabled(userId));
    }

    @Test
    public void a5TheSwitchFollowsTheServerAtLogin() throws Exception {
        securityPasswordOffered();
        player("02", "");
        // The channel uid of the first player, kept so the same user can be logged in again
        // through the channel hook.
        String firstPlayer = User.getInstance().getLoggedInUid();
        setSecurityPassword(openCentre(), "444444");
        // Another normal account has none: its login turns the switch off, and the first one's turns it on.
        player("02", "");
        assertFalse(((SwitchCompat) openCentre().findViewById(R.id.security_pwd_switch_btn)).isChecked());
        // Taken after the second player's login has settled, so only the event from the hook below
        // counts.
        int before = switchEvents;
        // The channel's login hook, as when the channel's first user signs in again.
        UserSDKManager.onUserLoginSuccess(firstPlayer, TargetConfigure.getChannel());
        Loopers.idleUntil(() -> switchEvents > before);
        // A new centre shows the switch as the last login's server answer left it.
        assertTrue(((SwitchCompat) openCentre().findViewById(R.id.security_pwd_switch_btn)).isChecked());
    }

    @Test
    public void a6EmailVerificationAndPasswordFromTheCentre() throws Exception {
        securityPasswordOffered();
        String userId = player("02", "");
        UserCenterActivity centre = openCentre();
        // The verify link stays hidden while no email is bound.
        assertFalse(shown(centre, R.id.normal_verify_email_tv));
        tap(centre, R.id.normal_bind_bt);
        tap(open(SelectAccountTypeActivity.class), R.id.select_email_bt);
        // Binding an email leaves it unverified, and the status row says so.
        answerEmailDialog("ann@example.com");
        Loopers.idleUntil(() -> "ann@example.com".equals(text(centre, R.id.normal_email_tv)));
        assertEquals(string(R.string.sdk_status_unverified_email_info), text(centre, R.id.normal_account_status_tv));

        // Without a security password the verification dialog opens at once.
        tap(centre, R.id.normal_verify_email_tv);
        // The verification dialog takes the same address; once it is confirmed, the account's
        // email is set, the link hides and the status reads secured.
        answerEmailDialog("ann@example.com");
        Loopers.idleUntil(() -> "ann@example.com".equals(account().getEmail()));
        assertFalse(shown(centre, R.id.normal_verify_email_tv));
        assertEquals(string(R.string.sdk_status_secured_info), text(centre, R.id.normal_account_status_tv));

        // With it on, the password is asked first; then the email password dialog.
        setSecurityPassword(centre, "555555");
        // The latest AlertDialog before the tap; finding it unchanged right after shows the email
        // dialog waits for the password check.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        tap(centre, R.id.normal_change_pwd_tv);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == before);
        typeInDialog(R.id.security_pwd, "555555");
        tapInDialog(R.id.confirm_btn);
        Loopers.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        answerEmailDialog("ann@example.com");
        idleUntilToast("A link to change the password has been sent to ann@example.com.");
        // The server records which address the password mail went to.
        assertEquals("ann@example.com", server.signIn.passwordMail(userId));
    }

    @Test
    public void a7WechatEntryScreenCarriesLoginAndShareAnswers() throws Exception {
        String userId = player("02", "");
        UserCenterActivity centre = openCentre();
        tap(centre, R.id.normal_bind_bt);
        tap(open(SelectAccountTypeActivity.class), R.id.select_wechat_bt);
        // Opening this screen sends the sign-in request; the answer comes back as the next intent
        // the application started.
        WechatCallbackActivity asking = open(WechatCallbackActivity.class);
        idle();
        // WeChat answers at <package>.wxapi.WXEntryActivity, the alias of the entry screen.
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(game.getPackageName() + ".wxapi.WXEntryActivity", answer.getComponent().getClassName());
        WechatCallbackActivity answered = open(WechatCallbackActivity.class, answer);
        // The screen that receives the answer passes it on and finishes at once.
        assertTrue(answered.isFinishing());
        Loopers.idleUntil(() -> !TextUtils.isEmpty(account().getWechatName()));
        assertEquals(userId, account().getUserId());
        // The open centre's WeChat row updates to the new name.
        assertEquals(account().getWechatName(), text(centre, R.id.normal_wechat_status_tv));

        List<String> shared = new ArrayList<>();
        // A session share channel whose callback logs each outcome in order; the list must end up
        // holding one success and nothing else.
        WechatShare.Session channel = new WechatShare.Session();
        channel.init();
        channel.setShareCallback(new ShareCallback() {
            @Override
            public void onShareSuccess() {
                shared.add("success");
            }

            @Override
            public void onShareFailed() {
                shared.add("failed");
            }

            @Override
            public void onShareCancel() {
                shared.add("cancel");
            }
        });
        WechatShareApi.getInstance().share(game, channel);
        // The share runs through the same pair of callback screens as the sign-in above.
        open(WechatCallbackActivity.class);
        idle();
        open(WechatCallbackActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(java.util.Collections.singletonList("success"), shared);
    }

    /** Lua logs in (the channel's user of this install); the user id Lua gets. */
    private static String login() throws Exception {
        lua(UserSDKManager::login);
        // The login callback's argument is JSON whose user field is the user id.
        return new JSONObject(luaGets("userSDKManager_sdkLoginCallBack")).getString("user");
    }

    /**
     * A new channel user (the channel's account switch) whose server account is of the given type
     * (01 guest, 02 normal) with the given email, logged in from Lua.
     */
    private String player(String userType, String email) throws Exception {
        // switchAccount makes the channel hand out a new user, so each call yields a fresh id.
        User.getInstance().switchAccount(game);
        String userId = login();
        // The type and email are written to the server record that the first login created; the
        // second login brings them to the client.
        server.account.setField(userId, "usertype", userType);
        server.account.setField(userId, "email", email);
        // Taken before the second login so only the event from that login counts.
        int before = switchEvents;
        login();
        if ("02".equals(userType)) {
            // A normal account's security-password status comes from the server after login.
            Loopers.idleUntil(() -> switchEvents > before);
        }
        return userId;
    }

    /** The server config turns the security password on for every server and VIP level; the game is online. */
    private void securityPasswordOffered() throws Exception {
        // deepCopy keeps the served config untouched until put replaces it. A current updateTime
        // makes it newer than the cached one, so it is applied rather than answered with "{}".
        JsonObject config = server.serverConfig.get("10001").deepCopy();
        config.addProperty("updateTime", System.currentTimeMillis());
        config.addProperty("safePass", true);
        JsonArray all = new JsonArray();
        all.add("all");
        config.add("safePassServerList", all);
        config.add("safePassVipList", all);
        server.serverConfig.put("10001", config);
        ServerConfigManager.getInstance().requestServerConfig();
        // Waits until the parsed config has safePass on, not merely for another event.
        Loopers.idleUntil(() -> ServerConfigManager.getInstance().getServerConfig().isSafePass());
        lua(() -> UserSDKManager.reportOnline("role-1", "server-7", "3", "1.0", "Ann"));
    }

    /** Opens the activity of the given class that was started next, as Android would. */
    private <T extends Activity> T open(Class<T> type) throws Exception {
        Intent intent;
        // Intents started for other classes are skipped and dropped; a null intent means the
        // expected screen was never started, and the assertion fails.
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertNotNull("no " + type.getSimpleName() + " started", intent);
        } while (!type.getName().equals(intent.getComponent().getClassName()));
        return open(type, intent);
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup takes the screen through create, start and resume to visible, so its views can be
        // tapped.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    private UserCenterActivity openCentre() throws Exception {
        // Lua's showSwitchAccountView only starts the centre; open then builds it.
        lua(UserSDKManager::showSwitchAccountView);
        return open(UserCenterActivity.class);
    }

    private static void tap(Activity screen, int id) {
        View view = screen.findViewById(id);
        // A hidden view fails here, so a tap on something the player could not see is caught.
        assertTrue(view.isShown());
        assertTrue(view.performClick());
        // Idles the main looper so the click's posted work has run before the next step.
        idle();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity screen, int id) {
        View view = screen.findViewById(id);
        // A view absent from the layout counts as not shown instead of throwing.
        return view != null && view.isShown();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Dialog dialog() {
        // The most recent dialog must still be showing, so a step that expects an open dialog
        // fails once it has closed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void tapInDialog(int id) {
        assertTrue(dialog().findViewById(id).performClick());
        idle();
    }

    /**
     * Sets the text directly, without a click or idle; the dialog reads it on the following
     * confirm tap.
     */
    private static void typeInDialog(int id, String text) {
        ((EditText) dialog().findViewById(id)).setText(text);
    }

    /** Types into the email stand-in's dialog and taps OK. */
    private static void answerEmailDialog(String address) {
        // Takes the latest AlertDialog, which must be the email one; android.R.id.edit is its text
        // field and the positive button submits it.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(android.R.id.edit)).setText(address);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static AccountInfo account() {
        // Looked up on every call, so a switch or new game that installs another account is seen.
        return AccountManager.getInstance().getLoginedAccount();
    }

    private static void idleUntilToast(String text) throws Exception {
        // Matches any toast shown so far in the test, not only the latest one.
        Loopers.idleUntil(() -> ShadowToast.showedToast(text));
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
