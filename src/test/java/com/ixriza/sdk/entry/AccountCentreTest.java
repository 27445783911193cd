package com.ixriza.sdk.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixriza.sdk.core.provider.EntryProvider;
import com.ixriza.sdk.core.serverconfig.ServerConfigManager;
import com.ixriza.sdk.entry.activity.SelectAccountTypeActivity;
import com.ixriza.sdk.entry.activity.ThirdPartyLoginActivity;
import com.ixriza.sdk.entry.activity.WechatCallbackActivity;
import com.ixriza.sdk.entry.activity.UserCenterActivity;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.OnUserCallbackListener;
import com.ixriza.sdk.user.base.model.AccountInfo;
import com.ixriza.sdk.user.base.model.IxriZaUserInfo;

import common.foundation.core.event.model.ServerConfigEvent;
import localserver.LocalServer;
import sdk.user.base.event.securitypwd.SecurityPwdSwitchEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import testsupport.Loopers;

/**
 * The account centre as the player uses it: Lua's showSwitchAccountView (IxriZaAccount), taps and
 * typing on the SDK screens and dialogs, the sign-in stand-ins and the local server. UserSDKManager
 * does not compile yet, so the reload that Lua gets as userSDKManager_sdkReloadCallBack is read from
 * the channel-login listener it registers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = IxriZaApplication.class)
public class AccountCentreTest {

    private LocalServer server;
    private Activity game;
    private int configEvents;
    private final List<String> results = new ArrayList<>();
    private final List<ActivityController<?>> screens = new ArrayList<>();

    private final OnUserCallbackListener lua = new OnUserCallbackListener() {
        @Override
        public void onUserLoginFailed() {
            results.add("failed");
        }

        @Override
        public void onUserLoginSuccess(IxriZaUserInfo info) {
            results.add("login " + info.getUserId());
        }

        @Override
        public void onUserReload() {
            results.add("reload");
        }
    };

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
        EventBus.getDefault().register(this);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        OneMTSDK.init(game);
        Loopers.idleUntil(() -> configEvents > 0);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        EventBus.getDefault().unregister(this);
        server.stop();
    }

    @Test
    public void a1GuestViewThenBindKeepsTheUserAndShowsTheProvider() throws Exception {
        String userId = player("01", "");
        UserCenterActivity centre = openCentre();
        assertTrue(shown(centre, R.id.guest_bind_account_bt));
        assertFalse(shown(centre, R.id.normal_bind_bt));

        tap(centre, R.id.guest_bind_account_bt);
        SelectAccountTypeActivity picker = open(SelectAccountTypeActivity.class);
        assertEquals(string(R.string.sdk_facebook_bind_button), text(picker, R.id.facebook_tv));
        assertFalse(shown(picker, R.id.select_instagram_bt));
        tap(picker, R.id.select_google_bt);
        Loopers.idleUntil(() -> !TextUtils.isEmpty(account().getGoogleName()));

        assertEquals(userId, account().getUserId());
        assertEquals("02", server.account.account(userId).get("usertype").getAsString());
        assertFalse(results.contains("reload"));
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
        tap(centre, R.id.switch_bt);
        assertEquals(string(R.string.sdk_switch_account_for_no_data_tooltip), ((TextView) dialog().findViewById(R.id.tip_message)).getText().toString());
        tapInDialog(R.id.tip_positive_btn);
        SelectAccountTypeActivity picker = open(SelectAccountTypeActivity.class);
        assertEquals(string(R.string.sdk_switch_account_for_facebook_button), text(picker, R.id.facebook_tv));
        tap(picker, R.id.select_facebook_bt);
        Loopers.idleUntil(() -> results.contains("reload"));
        String facebookUser = account().getUserId();
        assertNotEquals(guest, facebookUser);
        assertEquals(account().getFacebookName(), server.account.account(facebookUser).get("fbname").getAsString());
        // The reload closes the SDK screens.
        assertTrue(centre.isFinishing() && picker.isFinishing());

        // A bound player starts a new game with an email address: no warning, the address's own account.
        results.clear();
        centre = openCentre();
        tap(centre, R.id.start_newgame_bt);
        picker = open(SelectAccountTypeActivity.class);
        tap(picker, R.id.select_email_bt);
        answerEmailDialog("new.game@example.com");
        Loopers.idleUntil(() -> results.contains("reload"));
        assertNotEquals(facebookUser, account().getUserId());
        assertEquals("new.game@example.com", account().getName());
    }

    @Test
    public void a3ThirdPartyLoginDialogSignsInAndCloses() throws Exception {
        player("02", "");
        EntryProvider.openThirdPartyLoginActivity(false);
        ThirdPartyLoginActivity login = open(ThirdPartyLoginActivity.class);
        login.onBackPressed();
        assertFalse(login.isFinishing());
        tap(login, R.id.qq_login_bt);
        Loopers.idleUntil(login::isFinishing);
        assertFalse(TextUtils.isEmpty(account().getQqName()));
    }

    @Test
    public void a4FacebookLogoutFromTheCentreRefreshesTheRow() throws Exception {
        player("02", "");
        UserCenterActivity centre = openCentre();
        tap(centre, R.id.normal_bind_bt);
        tap(open(SelectAccountTypeActivity.class), R.id.select_facebook_bt);
        Loopers.idleUntil(() -> !TextUtils.isEmpty(account().getFacebookName()));
        String name = account().getFacebookName();
        assertEquals(name, text(centre, R.id.normal_facebook_status_tv));

        tap(centre, R.id.logout_fb_tv);
        assertEquals(string(R.string.sdk_disconnect_facebook_tooltip), ((TextView) dialog().findViewById(R.id.tip_message)).getText().toString());
        tapInDialog(R.id.tip_positive_btn);
        assertEquals(name + "(" + string(R.string.sdk_logout_info) + ")", text(centre, R.id.normal_facebook_status_tv));
        assertFalse(shown(centre, R.id.logout_fb_tv));
    }

    /** The game's channel login (UserSDKManager.onUserLoginSuccess) of a channel user; its user id. */
    private String channelLogin(String channelUser) throws Exception {
        int before = results.size();
        IxriZaAccount.loginWithChannel(game, "1001", channelUser, lua);
        Loopers.idleUntil(() -> results.size() > before);
        return AccountManager.getInstance().getUserId();
    }

    /** A player whose server account is of the given type (01 guest, 02 normal) with the given email. */
    private String player(String userType, String email) throws Exception {
        String channelUser = "chan-" + UUID.randomUUID();
        String userId = channelLogin(channelUser);
        server.account.setField(userId, "usertype", userType);
        server.account.setField(userId, "email", email);
        int before = switchEvents;
        channelLogin(channelUser);
        if ("02".equals(userType)) {
            // A normal account's security-password status comes from the server after login.
            Loopers.idleUntil(() -> switchEvents > before);
        }
        return userId;
    }

    /** The server config turns the security password on for every server and VIP level; the game is online. */
    private void securityPasswordOffered() throws Exception {
        JsonObject config = server.serverConfig.get("10001").deepCopy();
        config.addProperty("updateTime", System.currentTimeMillis());
        config.addProperty("safePass", true);
        JsonArray all = new JsonArray();
        all.add("all");
        config.add("safePassServerList", all);
        config.add("safePassVipList", all);
        server.serverConfig.put("10001", config);
        ServerConfigManager.getInstance().requestServerConfig();
        Loopers.idleUntil(() -> ServerConfigManager.getInstance().getServerConfig().isSafePass());
        OneMTSDK.gameOnline("Ann", "role-1", "server-7", "3", "1.0");
    }

    /** Opens the activity of the given class that was started next, as Android would. */
    private <T extends Activity> T open(Class<T> type) throws Exception {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertNotNull("no " + type.getSimpleName() + " started", intent);
        } while (!type.getName().equals(intent.getComponent().getClassName()));
        return open(type, intent);
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    private UserCenterActivity openCentre() throws Exception {
        IxriZaAccount.showSwitchAccountView(game);
        return open(UserCenterActivity.class);
    }

    private static void tap(Activity screen, int id) {
        View view = screen.findViewById(id);
        assertTrue(view.isShown());
        assertTrue(view.performClick());
        idle();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity screen, int id) {
        View view = screen.findViewById(id);
        return view != null && view.isShown();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void tapInDialog(int id) {
        assertTrue(dialog().findViewById(id).performClick());
        idle();
    }

    private static void typeInDialog(int id, String text) {
        ((EditText) dialog().findViewById(id)).setText(text);
    }

    /** Types into the email stand-in's dialog and taps OK. */
    private static void answerEmailDialog(String address) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(android.R.id.edit)).setText(address);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static AccountInfo account() {
        return AccountManager.getInstance().getLoginedAccount();
    }

    private static void idleUntilToast(String text) throws Exception {
        Loopers.idleUntil(() -> ShadowToast.showedToast(text));
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
