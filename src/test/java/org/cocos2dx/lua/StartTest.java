/*
 * Starts the app with the manifest's application, with a LocalServer answering the SDK. It checks
 * the splash-to-game hand-off, TargetConfigure's channel rules, locale reporting, and the
 * JavaUtils and UserSDKManager calls Lua makes. Tests start AppActivity through LuaGame. tearDown
 * resets TargetConfigure's static flags, because starting AppActivity changes them and later tests
 * expect the fresh-process defaults. Time is driven through the main looper's shadow: idleFor
 * advances the clock, and idle runs what is due.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;

import com.and.dawnofconquest.aligames.R;
import com.anduc.Extend;
import com.google.gson.JsonObject;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.IxriZaLanguage;
import com.ixriza.sdk.core.serverconfig.ServerConfigManager;
import com.ixriza.sdk.identifier.IxriZaIdentifier;

import localserver.LocalServer;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;
import java.util.List;

import testsupport.LuaGame;
import testsupport.Loopers;

/** The start (S1-S6) and the game's language and version (R4), run with the manifest's application. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private LocalServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer(LocalServer.DEFAULT_PORT);
        // The application of this test, from the manifest or from an @Config override. Its shadow
        // records the activities that were started.
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
        LuaGame.stop();
    }

    @Test
    public void splashShowsTheLogoForFiveSecondsThenTheGameStartsTheSdk() throws Exception {
        // A url unique to this run, so finding it in the SDK's server config shows the value came
        // from the config served in this test.
        String shareUrl = "http://share.local/" + System.nanoTime();
        JsonObject config = new JsonObject();
        config.addProperty("updateTime", System.currentTimeMillis());
        config.addProperty("shareUrl", shareUrl);
        server.serverConfig.put("10001", config);

        ROKSplashActivity splash = Robolectric.buildActivity(ROKSplashActivity.class).setup().get();
        // At 4.9 seconds nothing has been started. The next 100 ms cross the five-second mark, and
        // the splash then starts AppActivity and finishes itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The game is started with the splash's own intent. Starting the SDK sets the core
        // application and fetches the server config, which idleUntil waits for by polling the main
        // looper for up to ten seconds.
        LuaGame.start(started);
        assertTrue(IxriZaCore.getApplication() instanceof ROKApplication);
        assertTrue(IxriZaIdentifier.isChinaVersion());
        Loopers.idleUntil(() -> ServerConfigManager.getInstance().getServerConfig() != null
                && shareUrl.equals(ServerConfigManager.getInstance().getServerConfig().getShareUrl()));
    }

    @Test
    public void broughtToFrontSkipsTheLogo() {
        // 0x400000 is the value of Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT. With it, the splash
        // starts the game at setup instead of after the five-second wait.
        Intent launch = new Intent(app, ROKSplashActivity.class).addFlags(0x400000);
        ROKSplashActivity splash = Robolectric.buildActivity(ROKSplashActivity.class, launch).setup().get();
        assertEquals(AppActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    /**
     * The qualifiers give a zh, Hant, CN device locale. The test expects the language to be kept
     * and the country to be reported as TW.
     */
    @Test
    @Config(application = AppApplication.class, qualifiers = "b+zh+Hant+CN")
    public void appApplicationRecordsTheDeviceLocaleAndReportsChinaAsTaiwan() {
        // start(null) builds AppActivity under the AppApplication of this @Config, which records
        // the device locale.
        LuaGame.start(null);
        assertEquals("zh", AppApplication.getDeviceLanguage());
        assertEquals("TW", AppApplication.getDeviceCountry());
    }

    @Test
    public void targetConfigureFollowsTheAppChannel() {
        // The manifest's APP_CHANNEL of forpublish is neither beta nor AR. getChannel follows
        // Extend's channel type: 1001 by default and 1023 after setChannelType(23).
        AppActivity game = LuaGame.start(null);
        assertEquals("forpublish", TargetConfigure.getAppChannel());
        assertFalse(TargetConfigure.isBeta());
        assertFalse(TargetConfigure.isAR());
        assertEquals("1.0", TargetConfigure.getAppVersion());
        assertEquals("1001", TargetConfigure.getChannel());
        Extend.getInstance().setChannelType(23);
        assertEquals("1023", TargetConfigure.getChannel());

        // The mutable package info lets the test change the manifest meta-data, and each
        // TargetConfigure.init reads it again. Only fortest counts as beta, and none of the three
        // is AR.
        Bundle metaData = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        for (String channel : new String[]{"fortaptappublish", "forewpublish", "fortest"}) {
            metaData.putString("APP_CHANNEL", channel);
            TargetConfigure.init(game);
            assertEquals(channel, TargetConfigure.getAppChannel());
            assertEquals(channel.equals("fortest"), TargetConfigure.isBeta());
            assertFalse(TargetConfigure.isAR());
        }
        // None: a fresh process keeps the defaults (AR, not beta).
        LuaGame.stop();
        // The stop call just before this put the flags back to their defaults. init with no
        // APP_CHANNEL leaves them that way and gives a null channel.
        metaData.remove("APP_CHANNEL");
        TargetConfigure.init(game);
        assertNull(TargetConfigure.getAppChannel());
        assertTrue(TargetConfigure.isAR());
        assertFalse(TargetConfigure.isBeta());
    }

    @Test
    public void javaUtilsWakeLockClipboardCarrierAndDeepLink() {
        // The data of the VIEW intent that started the game is what getDeepLinkURI returns.
        LuaGame.start(new Intent(Intent.ACTION_VIEW, Uri.parse("rok://open/castle")));
        assertEquals("rok://open/castle", JavaUtils.getDeepLinkURI());

        // The lock is checked through Robolectric's latest wake lock. A second release finds it no
        // longer held and throws a RuntimeException whose message contains under-locked.
        JavaUtils.wakeLockAcquire();
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        JavaUtils.wakeLockRelease();
        assertFalse(lock.isHeld());
        try {
            JavaUtils.wakeLockRelease();
            fail("a release without an acquire must throw");
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("under-locked"));
        }

        // copy puts plain text on the clipboard. In this environment getCarrier gives the literal
        // [no Carrier].
        JavaUtils.copy("gift code 42");
        assertEquals("gift code 42", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        assertEquals("[no Carrier]", JavaUtils.getCarrier());
    }

    @Test
    public void alarmPostsTheNotificationWhichReplacesByIdCancelsAndReopensTheGame() throws Exception {
        LuaGame.start(null);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // now is taken before addNotify, so a trigger 60 seconds ahead must fall at or after
        // now+60000 and before now+61000.
        long now = System.currentTimeMillis();
        // The first argument does not reach the notification, whose title is the app_name_cn
        // string. The remaining arguments are the text, the delay in seconds as a string, the id,
        // and a repeat interval in ms, where 0 means none.
        JavaUtils.addNotify("ignored", "Troops are ready", "60", 7, 0);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertTrue(alarm.getTriggerAtMs() >= now + 60000 && alarm.getTriggerAtMs() < now + 61000);
        // Firing delivers the alarm's intent, and idling the main looper lets it post notification
        // 7.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        Notification shown = shadowOf(notifications).getNotification(7);
        assertEquals(app.getString(R.string.app_name_cn), shadowOf(shown).getContentTitle());
        assertEquals("Troops are ready", shadowOf(shown).getContentText());

        // Reusing id 7 replaces the shown notification instead of adding a second one, so the
        // manager still holds one.
        JavaUtils.addNotify("ignored", "Harvest is in", "10", 7, 0);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(notifications).size());
        assertEquals("Harvest is in", shadowOf(shadowOf(notifications).getNotification(7)).getContentText());

        // The fired alarms are no longer scheduled. After removeNotify(8) the alarms for 9 and 10
        // remain, and removeAllNotify("once") then leaves only id 10, which repeats every 86400000
        // ms.
        JavaUtils.addNotify("ignored", "once a", "30", 8, 0);
        JavaUtils.addNotify("ignored", "once b", "30", 9, 0);
        JavaUtils.addNotify("ignored", "daily", "30", 10, 86400000);
        JavaUtils.removeNotify(8);
        assertEquals(2, alarms.getScheduledAlarms().size());
        JavaUtils.removeAllNotify("once");
        List<ShadowAlarmManager.ScheduledAlarm> left = alarms.getScheduledAlarms();
        assertEquals(1, left.size());
        assertEquals(86400000, left.get(0).getIntervalMs());

        // Sending the first notification's intent reopens AppActivity. The mask 0x24000000 covers
        // only CLEAR_TOP (0x04000000) and SINGLE_TOP (0x20000000), so any other flags do not
        // affect the check.
        shown.contentIntent.send();
        Intent reopened = shadowOf(app).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), reopened.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, reopened.getFlags() & 0x24000000);
    }

    @Test
    public void luaHidesAndShowsTheEngineView() {
        Cocos2dxActivity game = LuaGame.start(null);
        // Called directly on the test's thread, not through lua(), and checked without idling the
        // looper.
        UserSDKManager.setGLSurfaceViewVisibility(false);
        assertEquals(View.INVISIBLE, game.getGLSurfaceView().getVisibility());
        UserSDKManager.setGLSurfaceViewVisibility(true);
        assertEquals(View.VISIBLE, game.getGLSurfaceView().getVisibility());
    }

    @Test
    public void luaSetsTheSdkLanguageAndVersion() {
        AppActivity game = LuaGame.start(null);
        assertEquals("1.0", IxriZaCore.getGameVersion());
        // Language 2 gives DEUTSCH in the SDK and also switches the activity's resources to de.
        // Language 21 gives ENGLISH.
        UserSDKManager.setLanguage(2);
        assertEquals(IxriZaLanguage.DEUTSCH, IxriZaCore.getGameLanguage());
        assertEquals("de", game.getResources().getConfiguration().locale.getLanguage());
        UserSDKManager.setLanguage(21);
        assertEquals(IxriZaLanguage.ENGLISH, IxriZaCore.getGameLanguage());
        UserSDKManager.setAppVersion("2.0.1");
        assertEquals("2.0.1", IxriZaCore.getGameVersion());
    }
}
