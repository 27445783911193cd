/*
 * Drives the push flow end to end on a Robolectric AppActivity, with the SDK hosts pointed at a
 * LocalServer. tapPushInBackground pauses and stops the game, delivers a JPush message, waits for
 * a new notification and sends its content intent; the activity intent it returns is passed to
 * openInGame, which restarts the game and hands it over as a new intent. The lua and luaGets
 * helpers call UserSDKManager entry points and read the values the SDK returns to Lua. Server
 * state under server.push is polled with Loopers.idleUntil because reports arrive asynchronously.
 */
package com.ixriza.sdk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.LuaGame.lua;
import static testsupport.LuaGame.luaGets;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.TextView;

import com.ixriza.sdk.push.base.PushNotificationManager;
import com.ixriza.sdk.push.base.R;
import com.ixriza.sdk.social.web.SocialWebViewActivity;

import cn.jpush.android.api.JPushInterface;
import localserver.LocalServer;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.UserSDKManager;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashSet;
import java.util.Set;

import testsupport.LuaGame;
import testsupport.Loopers;
import testsupport.SdkOnOwnPort;

/**
 * P1-P3 in the game as it runs: JPush registration after the Lua login, a push in the background,
 * its tap, and its open reported on reportOnline / reline.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * A push whose custom action is openGameMall; its msginfo msgId is what p2 and p3 look for.
     */
    private static final String MALL_PUSH = "{\"title\":\"The mall has new offers\",\"u\":{"
            + "\"custom\":{\"action\":\"openGameMall\"},\"msginfo\":{\"msgId\":\"m-mall\"}}}";
    /**
     * A push whose custom action is showCsSession with data id 7, which p3 expects to find as
     * param_supportId on the page it opens.
     */
    private static final String SUPPORT_PUSH = "{\"title\":\"Support answered you\",\"u\":{"
            + "\"custom\":{\"action\":\"showCsSession\",\"data\":{\"id\":7,\"msgId\":\"cs-7\"}},\"msginfo\":{\"msgId\":\"m-cs\"}}}";

    private LocalServer server;
    private Application app;
    private ActivityController<AppActivity> game;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        LuaGame.useCoreWith(app);
        // Port 0 lets the server take any free port, which is why the SDK is then pointed at
        // server.baseUrl() instead of a fixed port.
        server = new LocalServer(0);
        game = Robolectric.buildActivity(AppActivity.class).setup();
        SdkOnOwnPort.pointHostsAt(server.baseUrl());
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        LuaGame.stop();
        // Undoes the useCoreWith(app) call made in setUp.
        LuaGame.useCoreWith(null);
    }

    private StatusBarNotification[] notifications() {
        return ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications();
    }

    /** The game goes to the background, the push arrives, its notification is tapped. */
    private Intent tapPushInBackground(String push) throws Exception {
        // The game has to be stopped first, because in the foreground a push posts no notification
        // (as p2 checks).
        game.pause().stop();
        // Ids already shown, so a notification left from an earlier push is neither counted as new
        // nor tapped again.
        Set<Integer> shown = new HashSet<>();
        for (StatusBarNotification posted : notifications()) {
            shown.add(posted.getId());
        }
        JPushInterface.deliverMessage(app, push);
        Loopers.idleUntil(() -> notifications().length > shown.size());
        for (StatusBarNotification posted : notifications()) {
            if (!shown.contains(posted.getId())) {
                // Sends the content intent of each new notification, as a user's tap would.
                posted.getNotification().contentIntent.send();
            }
        }
        // Runs the main looper so the activity start from the PendingIntent is recorded before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    /** The tap reaches the running game, which forwards the new intent to the push module. */
    private void openInGame(Intent tap) {
        // Brings the stopped game back through restart before newIntent, as when a tapped
        // notification reopens a game in the background.
        game.restart();
        game.newIntent(tap).resume();
    }

    @Test
    public void p1AfterLuaLoginTheServerHoldsTheUsersJPushId() throws Exception {
        lua(UserSDKManager::login);
        // The Lua login callback carries JSON whose user field is the id the server keeps the push
        // token under.
        String userId = new JSONObject(luaGets("userSDKManager_sdkLoginCallBack")).getString("user");
        Loopers.idleUntil(() -> server.push.tokenOf(userId) != null);
        // The stored token must be this device's JPush registration id.
        assertEquals(JPushInterface.getRegistrationID(app), server.push.tokenOf(userId));
    }

    @Test
    public void p2PushInBackgroundIsNotifiedAndItsTapOpensTheGameWithIt() throws Exception {
        // In the foreground a push shows nothing.
        JPushInterface.deliverMessage(app, MALL_PUSH);
        shadowOf(Looper.getMainLooper()).idle();
        // Gives any asynchronous notification work time to finish before asserting that nothing
        // was posted.
        Thread.sleep(200);
        assertEquals(0, notifications().length);

        Intent tap = tapPushInBackground(MALL_PUSH);
        // Inflates the notification's custom RemoteViews to read its text fields.
        View content = notifications()[0].getNotification().contentView.apply(app, null);
        assertEquals("The mall has new offers", ((TextView) content.findViewById(R.id.tv_content)).getText().toString());
        // The app name shown comes from the game's own resources, not from the push module's.
        assertEquals(app.getString(com.and.dawnofconquest.aligames.R.string.app_name),
                ((TextView) content.findViewById(R.id.tv_app_name)).getText().toString());
        assertEquals(AppActivity.class.getName(), tap.getComponent().getClassName());
        // The push JSON travels in the tap intent under KEY_PUSH_INFO, so its msgId can be found
        // in that text.
        assertTrue(tap.getStringExtra(PushNotificationManager.KEY_PUSH_INFO).contains("m-mall"));
    }

    @Test
    public void p3OnlineReportsTheOpenedPushAndRunsItsAction() throws Exception {
        openInGame(tapPushInBackground(MALL_PUSH));
        // reportOnline sends the opened push that is waiting; the Lua callback value 0 is checked
        // next.
        lua(() -> UserSDKManager.reportOnline("p42", "s3", "2", "1.0", "Knight"));
        assertEquals("0", luaGets("userSDKManager_madeleineCallback"));
        Loopers.idleUntil(() -> server.push.opened().size() == 1);
        assertEquals("m-mall", server.push.opened().get(0).getAsJsonObject("msginfo").get("msgId").getAsString());

        // A support reply opens its conversation page when the game reconnects.
        openInGame(tapPushInBackground(SUPPORT_PUSH));
        // reline also reports the opened push and then runs its showCsSession action.
        lua(UserSDKManager::reline);
        Loopers.idleUntil(() -> server.push.opened().size() == 2);
        // The action starts SocialWebViewActivity from the game activity.
        Intent page = shadowOf(game.get()).getNextStartedActivity();
        assertEquals(SocialWebViewActivity.class.getName(), page.getComponent().getClassName());
        Uri url = Uri.parse(page.getStringExtra(SocialWebViewActivity.KEY_URL));
        // showCsSession becomes action csSession on the page URL, and data id 7 becomes
        // param_supportId.
        assertEquals("csSession", url.getQueryParameter("action"));
        assertEquals("7", url.getQueryParameter("param_supportId"));
    }
}
