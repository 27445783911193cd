/*
 * Verifies that the game's UserSDKManager calls become CTK reports accepted by a LocalServer on
 * the default port. start sets the server's clock skew, launches the game through LuaGame and
 * waits until the SDK has loaded the event config and learned the time offset, so each test begins
 * with uploads possible. Results are polled from server.ctk with Loopers.idleUntil. The offline
 * test replaces RxJava's computation scheduler with a TestScheduler and drives the upload timer by
 * hand through tickUntil, which waits on ReportManager's pendingTask; tearDown resets
 * RxJavaPlugins so that replacement does not carry into other tests.
 */
package com.ixriza.sdk.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.ixriza.ctk.config.EventConfigManager;
import com.ixriza.ctk.db.EventDbManager;
import com.ixriza.ctk.http.report.RequestBodyFactory;
import com.ixriza.ctk.report.ReportManager;
import com.ixriza.sdk.social.web.SocialWebViewActivity;
import com.ixriza.sdk.user.base.LoginManager;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import localserver.CtkArea;
import localserver.LocalServer;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.UserSDKManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import testsupport.LuaGame;
import testsupport.Loopers;

/** Reports (R1-R3) from Lua's UserSDKManager calls on the started game to the CTK server. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    private LocalServer server;
    private AppActivity game;

    @Before
    public void setUp() throws Exception {
        // A fixed default port, which the offline test reuses when it starts a second server.
        server = new LocalServer(LocalServer.DEFAULT_PORT);
    }

    @After
    public void tearDown() {
        // Undoes the scheduler handler set in the offline test; otherwise later tests would run on
        // a TestScheduler that never advances by itself.
        RxJavaPlugins.reset();
        server.stop();
        LuaGame.stop();
    }

    /** Starts the game (and with it the SDK's report modules); waits until the CTK config and time offset are in. */
    private void start(long clockSkew) throws Exception {
        // Set before the game starts, so the first config fetch already sees the skew.
        server.ctk.setClockSkew(clockSkew);
        game = LuaGame.start();
        // A 5000 ms tolerance: with clockSkew 60000, any offset above 55000 and below 65000 ends
        // the wait.
        Loopers.idleUntil(() -> Math.abs(EventConfigManager.getInstance().getTimeOffset() - clockSkew) < 5000);
    }

    @Test
    public void r1EventsClientEventsAndFixedParamReachTheServer() throws Exception {
        start(60000);
        // The fixed param is set before the events, so it should appear in the whom block of each
        // later report.
        UserSDKManager.addCTKFixedParam("server_id", "s7");
        UserSDKManager.logEvent("level_up", "{\"level\":3,\"a\":{\"b\":1}}");
        UserSDKManager.logEvent("bad_json", "{not json");
        UserSDKManager.logEventCTK("fight", "{\"n\":5,\"o\":{\"b\":1},\"l\":[1,\"x\"]}");

        // All three reports must arrive; their order is not assumed.
        Loopers.idleUntil(() -> server.ctk.accepted("event", "level_up").size() == 1
                && server.ctk.accepted("event", "bad_json").size() == 1
                && server.ctk.accepted("event", "fight").size() == 1);
        // logEvent: values as text; bad JSON still reports, with no values.
        CtkArea.Received levelUp = server.ctk.accepted("event", "level_up").get(0);
        // logEvent turns values into text: number 3 arrives as the string 3, and the nested object
        // as its JSON text.
        assertTrue(levelUp.cxt().getAsJsonPrimitive("level").isString());
        assertEquals("3", levelUp.cxt().get("level").getAsString());
        assertEquals("{\"b\":1}", levelUp.cxt().get("a").getAsString());
        assertEquals("s7", levelUp.whom().get("server_id").getAsString());
        // tt minus when should equal the server offset; with skew 60000, a result such as 60012 is
        // within the 5000 ms tolerance.
        long skew = levelUp.entry.get("tt").getAsLong() - levelUp.entry.get("when").getAsLong();
        assertTrue("tt carries the server offset: " + skew, Math.abs(skew - 60000) < 5000);
        // The malformed event is still reported, with an empty cxt.
        assertEquals(0, server.ctk.accepted("event", "bad_json").get(0).cxt().size());
        // logEventCTK: values keep their types.
        CtkArea.Received fight = server.ctk.accepted("event", "fight").get(0);
        assertTrue(fight.cxt().getAsJsonPrimitive("n").isNumber());
        assertEquals(1, fight.cxt().getAsJsonObject("o").get("b").getAsInt());
        assertEquals("x", fight.cxt().getAsJsonArray("l").get(1).getAsString());
        assertEquals("s7", fight.whom().get("server_id").getAsString());

        // A date in signed params without the caller's Gson keeps its afternoon hour.
        okio.Buffer body = new okio.Buffer();
        // The null second argument means no caller-supplied Gson; the body is written to an okio
        // Buffer so it can be read back as UTF-8.
        RequestBodyFactory.buildSignedBody(Collections.<String, Object>singletonMap("at",
                new java.util.GregorianCalendar(2026, 0, 2, 15, 4, 5).getTime()), null).writeTo(body);
        // Hour 15 in the output shows a 24-hour pattern; a 12-hour one would give 03.
        assertTrue(body.readUtf8().contains("2026-01-02 15:04:05"));
    }

    @Test
    public void r2PayErrorLevelGuideAndTheNineFirebaseTypesReachTheServer() throws Exception {
        start(0);
        UserSDKManager.report2firebase("unknownType", "{}"); // does nothing
        try {
            // Text that parses as JSON but is an array, not an object.
            UserSDKManager.report2firebase("startPay", "[1]");
            fail("text that is not a JSON object must throw");
        } catch (IllegalStateException expected) {
            // thrown on Lua's call, before anything is reported
        }
        // Each of the nine types should map to one name in the expected list.
        for (String type : new String[]{"enterRechargePop", "enterRechargeView", "startPay", "cancelPay",
                "consumerGold", "reportPvp", "reportAlliance", "reportGetGift", "jointAlliance"}) {
            UserSDKManager.report2firebase(type, "{\"k\":1}");
        }
        UserSDKManager.reportPay("9.99");
        UserSDKManager.reportPay("$9.99"); // not a number: logged (no toast in release mode), still reported
        UserSDKManager.logError("lua_error", "nil value");
        UserSDKManager.reportCastleLevel("3");
        UserSDKManager.reportCastleLevel(""); // dropped
        UserSDKManager.reportFinishGuide("u42", "s3", "{}");

        // Fourteen names: nine from the report2firebase loop, two Pay for the two prices, and
        // LevelUp, LevelUp3 and Tutorial; the unknown type, the startPay that threw and the empty
        // castle level add none.
        List<String> expected = new ArrayList<>(Arrays.asList("Pay", "Pay", "LevelUp", "LevelUp3", "Tutorial",
                "PresentOffer", "SelectContent", "InitiatedCheckout", "CancelPay", "SpendVirtualCurrency",
                "PostScore", "Alliance", "GetGift", "JoinGroup"));
        // Sorted because reports can arrive in any order; the received names are sorted the same
        // way before comparing.
        Collections.sort(expected);
        // Uses >= so the wait cannot hang on extra names; assertEquals then checks the exact list.
        Loopers.idleUntil(() -> server.ctk.sdkEventNames().size() >= expected.size()
                && server.ctk.accepted("error", "error").size() == 1
                && server.ctk.accepted("guide", "guide").size() == 1);
        List<String> names = server.ctk.sdkEventNames();
        Collections.sort(names);
        assertEquals(expected, names);
        // Only the pay events carry a price, and both texts arrive as given, including the one
        // with a dollar sign.
        List<String> prices = new ArrayList<>();
        for (CtkArea.Received r : server.ctk.accepted("sdk", "sdk")) {
            if (r.cxt().has("price")) {
                prices.add(r.cxt().get("price").getAsString());
            }
        }
        Collections.sort(prices);
        assertEquals(Arrays.asList("$9.99", "9.99"), prices);
        // No toast was shown for the price that is not a number.
        assertNull(ShadowToast.getLatestToast());
        JsonObject error = server.ctk.accepted("error", "error").get(0).cxt();
        assertEquals("lua_error", error.get("error_name").getAsString());
        assertEquals("nil value", error.get("error_reason").getAsString());
    }

    @Test
    public void r3LoginRegisterShareOnlineReachTheServerAndReleaseClosesSdkScreens() throws Exception {
        start(0);
        // A fresh install: no registration reported yet (the SDK's LoginManager outlives tests in this JVM).
        Object loginPrefs = ReflectionHelpers.getField(LoginManager.getInstance(), "sharedPrefUtil");
        ((SharedPreferences) ReflectionHelpers.getField(loginPrefs, "prefs")).edit().clear().commit();
        UserSDKManager.login();
        // Login answers Lua once through the bridge, and that first recorded call names the login
        // callback.
        Loopers.idleUntil(() -> Cocos2dxLuaJavaBridge.calls().size() == 1);
        assertEquals("userSDKManager_sdkLoginCallBack", Cocos2dxLuaJavaBridge.calls().get(0)[0]);
        // A link share with only the URL and type 1, which should produce the Share event awaited
        // below.
        UserSDKManager.shareFacebookLinkContent("https://game.example/invite", "", "", "", "1");
        UserSDKManager.reportOnline("u42", "s3", "v5", "1.0.7", "Hero");

        Loopers.idleUntil(() -> server.ctk.accepted("online", "online").size() == 1
                && server.ctk.accepted("login", "login").size() == 1
                && server.ctk.sdkEventNames().containsAll(Arrays.asList("Online", "Register", "Share")));
        JsonObject online = server.ctk.accepted("online", "online").get(0).cxt();
        assertEquals("u42", online.get("player_id").getAsString());
        assertEquals("s3", online.get("server_id").getAsString());
        assertEquals("v5", online.get("vip_level").getAsString());

        // releaseRes (the game goes offline) closes the SDK's screens.
        UserSDKManager.showFAQs();
        // showFAQs starts SocialWebViewActivity from the game; building it from that intent gives
        // a live page for releaseRes to close.
        SocialWebViewActivity page = Robolectric.buildActivity(SocialWebViewActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        UserSDKManager.releaseRes();
        assertTrue(page.isFinishing());
    }

    @Test
    public void refusedLiveEventIsDroppedNotCached() throws Exception {
        start(0);
        // The server no longer knows the app's key: every signature fails.
        server.ctk.setAppKey("10001", "another-key");
        UserSDKManager.logEvent("refused_event", "{\"k\":\"v\"}");

        // The refusal is reported as a CTK error carrying the event, after which nothing is cached.
        Loopers.idleUntil(() -> hasCtkError("event"));
        // The refused event is not kept in the event database for a retry.
        assertEquals(0, EventDbManager.getInstance().getCount());
        assertTrue(server.ctk.accepted("event", "refused_event").isEmpty());
    }

    @Test
    public void eventsStoredWhileOfflineGoOutOnTheNextTick() throws Exception {
        start(0);
        // Replacing the computation scheduler means the periodic upload timer fires only when
        // tickUntil advances it; this is set after start, so startup ran on the real scheduler.
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same network can be restored later.
        NetworkInfo network = cm.getActiveNetworkInfo();
        // A null active network makes the device look offline; the broadcast lets the SDK hear of
        // it.
        shadowOf(cm).setActiveNetworkInfo(null);
        game.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The SDK hears of the lost network before the event: the event's own failed upload stores it.
        shadowOf(Looper.getMainLooper()).idle();
        // With the server stopped, any upload attempt also fails.
        server.stop();

        UserSDKManager.logEvent("offline_event", "{\"k\":\"v\"}");
        // The failed upload stores the event, so exactly one row is expected.
        Loopers.idleUntil(() -> EventDbManager.getInstance().getCount() == 1);

        // Back online; the server first refuses the cached event, which stays cached.
        server = new LocalServer(LocalServer.DEFAULT_PORT);
        // Every upload is now answered with 503.
        server.ctk.refuseUploads(503);
        shadowOf(cm).setActiveNetworkInfo(network);
        game.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The next periodic run retries the cached event, and the refusal is reported as a CTK
        // error from the event store.
        tickUntil(clock, () -> hasCtkError("event"));
        // After the 503 the event stays cached for the next run.
        assertEquals(1, EventDbManager.getInstance().getCount());

        // null lifts the refusal, so the next run should succeed and empty the cache.
        server.ctk.refuseUploads(null);
        tickUntil(clock, () -> server.ctk.accepted("event", "offline_event").size() == 1
                && EventDbManager.getInstance().getCount() == 0);
        // remain on the accepted entry is 0, matching the empty cache.
        assertEquals(0, server.ctk.accepted("event", "offline_event").get(0).remain);
    }

    /**
     * Lets one scheduler period pass at a time, until the condition holds (at most 5 periods). Each
     * period's upload run ends before the next tick, which would cancel it.
     */
    private static void tickUntil(TestScheduler clock, Callable<Boolean> condition) throws Exception {
        // Each round runs the main looper, advances one period, waits for the upload run it
        // started, then polls the condition.
        for (int period = 0; period < 5; period++) {
            shadowOf(Looper.getMainLooper()).idle();
            // DEFAULT_PERIOD is used in seconds here, matching the TimeUnit passed.
            clock.advanceTimeBy(EventConfigManager.DEFAULT_PERIOD, TimeUnit.SECONDS);
            // Waiting on the pending run, for up to 60 s, keeps the next advance from cancelling
            // an upload in progress.
            Future<?> run = ReflectionHelpers.getField(ReportManager.getInstance(), "pendingTask");
            // Skipped when no run is scheduled or it was cancelled, since get on a cancelled
            // Future throws CancellationException.
            if (run != null && !run.isCancelled()) {
                run.get(60, TimeUnit.SECONDS);
            }
            // Polls every 20 ms for up to 2 s before moving on to the next period.
            for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; ) {
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        }
        throw new AssertionError("condition not met within 5 periods");
    }

    /** A CTK self-report about a failed upload of the given store reached the server. */
    private boolean hasCtkError(String fromWhat) {
        // CTK errors arrive as reports in the event store named client_ctkError, and their cxt
        // names the failed store in from_what.
        for (CtkArea.Received r : server.ctk.received("event")) {
            if ("client_ctkError".equals(r.what()) && fromWhat.equals(r.cxt().get("from_what").getAsString())) {
                return true;
            }
        }
        return false;
    }
}
