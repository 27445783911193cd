package com.ixriza.sdk.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.ixriza.ctk.CTKLibrary;
import com.ixriza.ctk.config.EventConfigManager;
import com.ixriza.ctk.db.EventDbManager;
import com.ixriza.sdk.core.provider.ReportProvider;
import com.ixriza.sdk.entry.IxriZaApplication;
import com.ixriza.sdk.entry.IxriZaReport;
import com.ixriza.sdk.entry.OneMTSDK;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import localserver.CtkArea;
import localserver.LocalServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import testsupport.Loopers;

/**
 * Reports from the game reach the CTK server. Each test calls what UserSDKManager calls, with the
 * arguments it passes, after OneMTSDK.init.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = IxriZaApplication.class)
public class ReportsTest {

    private LocalServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer(LocalServer.DEFAULT_PORT);
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        server.stop();
    }

    /** Starts the SDK (with its report modules) and waits until the CTK config and time offset are in. */
    private void start(long clockSkew) throws Exception {
        server.ctk.setClockSkew(clockSkew);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        OneMTSDK.init(activity);
        Loopers.idleUntil(() -> Math.abs(EventConfigManager.getInstance().getTimeOffset() - clockSkew) < 5000);
    }

    private static Map<String, String> values(String... kv) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1]);
        }
        return map;
    }

    @Test
    public void r1EventsClientEventsAndFixedParamReachTheServer() throws Exception {
        start(60000);
        // addCTKFixedParam("server_id", "s7")
        CTKLibrary.getInstance().addLogReportFixedParam("server_id", "s7");
        // logEvent("level_up", {"level":3,"a":{"b":1}}): values as text
        IxriZaReport.logEvent("level_up", values("level", "3", "a", "{\"b\":1}"));
        // logEvent with malformed JSON: an empty map
        IxriZaReport.logEvent("bad_json", new HashMap<String, String>());
        // logEventCTK("fight", {"n":5,"o":{"b":1},"l":[1,"x"]}): values keep their types
        HashMap<String, Object> typed = new HashMap<>();
        typed.put("n", 5);
        typed.put("o", new JSONObject("{\"b\":1}"));
        typed.put("l", new JSONArray("[1,\"x\"]"));
        IxriZaReport.logClient("fight", typed);

        Loopers.idleUntil(() -> server.ctk.accepted("event", "level_up").size() == 1
                && server.ctk.accepted("event", "bad_json").size() == 1
                && server.ctk.accepted("event", "fight").size() == 1);
        CtkArea.Received levelUp = server.ctk.accepted("event", "level_up").get(0);
        assertEquals("3", levelUp.cxt().get("level").getAsString());
        assertEquals("{\"b\":1}", levelUp.cxt().get("a").getAsString());
        assertEquals("s7", levelUp.whom().get("server_id").getAsString());
        long skew = levelUp.entry.get("tt").getAsLong() - levelUp.entry.get("when").getAsLong();
        assertTrue("tt carries the server offset: " + skew, Math.abs(skew - 60000) < 5000);
        assertEquals(0, server.ctk.accepted("event", "bad_json").get(0).cxt().size());
        JsonObject fight = server.ctk.accepted("event", "fight").get(0).cxt();
        assertEquals("{\"n\":5,\"o\":{\"b\":1},\"l\":[1,\"x\"]}".length(), fight.toString().length());
        assertEquals(5, fight.get("n").getAsInt());
        assertEquals(1, fight.getAsJsonObject("o").get("b").getAsInt());
        assertEquals("x", fight.getAsJsonArray("l").get(1).getAsString());
        assertEquals("s7", server.ctk.accepted("event", "fight").get(0).whom().get("server_id").getAsString());
    }

    @Test
    public void r2PayErrorLevelGuideAndTheNineFirebaseTypesReachTheServer() throws Exception {
        start(0);
        IxriZaReport.reportPay("9.99");
        IxriZaReport.reportPay("$9.99"); // not a number: logged, still reported
        IxriZaReport.logError("lua_error", "nil value");
        IxriZaReport.reportLevelUp("3");
        IxriZaReport.reportLevelUp(""); // dropped
        IxriZaReport.reportFinishGuide();
        // report2firebase: enterRechargePop, enterRechargeView, startPay, cancelPay, consumerGold,
        // reportPvp, reportAlliance, reportGetGift, jointAlliance
        IxriZaReport.reportEnterGiftBagStore();
        IxriZaReport.reportEnterGameStore();
        IxriZaReport.reportStartCheckOut();
        IxriZaReport.reportCancelPay();
        IxriZaReport.reportConsumerGold();
        IxriZaReport.reportPvp();
        IxriZaReport.reportAlliance();
        IxriZaReport.reportGetGift();
        IxriZaReport.reportJoinGroup();

        List<String> expected = new ArrayList<>(Arrays.asList("Pay", "Pay", "LevelUp", "LevelUp3", "Tutorial",
                "PresentOffer", "SelectContent", "InitiatedCheckout", "CancelPay", "SpendVirtualCurrency",
                "PostScore", "Alliance", "GetGift", "JoinGroup"));
        Collections.sort(expected);
        Loopers.idleUntil(() -> server.ctk.sdkEventNames().size() >= expected.size()
                && server.ctk.accepted("error", "error").size() == 1
                && server.ctk.accepted("guide", "guide").size() == 1);
        List<String> names = server.ctk.sdkEventNames();
        Collections.sort(names);
        assertEquals(expected, names);
        List<String> prices = new ArrayList<>();
        for (CtkArea.Received r : server.ctk.accepted("sdk", "sdk")) {
            if (r.cxt().has("price")) {
                prices.add(r.cxt().get("price").getAsString());
            }
        }
        Collections.sort(prices);
        assertEquals(Arrays.asList("$9.99", "9.99"), prices);
        JsonObject error = server.ctk.accepted("error", "error").get(0).cxt();
        assertEquals("lua_error", error.get("error_name").getAsString());
        assertEquals("nil value", error.get("error_reason").getAsString());
    }

    @Test
    public void r3OnlineLoginRegisterAndShareReachTheServer() throws Exception {
        start(0);
        // reportOnline(gameuserid, serverid, vipLevel, internalVersion, nickName)
        OneMTSDK.gameOnline("Hero", "u42", "s3", "v5", "1.0.7");
        // LoginManager and IxriZaShare report through the core's ReportProvider
        ReportProvider.reportLogin();
        ReportProvider.reportRegister();
        ReportProvider.reportShare();

        Loopers.idleUntil(() -> server.ctk.accepted("online", "online").size() == 1
                && server.ctk.accepted("login", "login").size() == 1
                && server.ctk.sdkEventNames().containsAll(Arrays.asList("Online", "Register", "Share")));
        JsonObject online = server.ctk.accepted("online", "online").get(0).cxt();
        assertEquals("u42", online.get("player_id").getAsString());
        assertEquals("s3", online.get("server_id").getAsString());
        assertEquals("v5", online.get("vip_level").getAsString());
        assertEquals("u42", server.ctk.accepted("login", "login").get(0).cxt().get("player_id").getAsString());
    }

    @Test
    public void refusedLiveEventIsDroppedNotCached() throws Exception {
        start(0);
        // The server no longer knows the app's key: every signature fails.
        server.ctk.setAppKey("10001", "another-key");
        IxriZaReport.logEvent("refused_event", values("k", "v"));

        // The refusal is reported as a CTK error carrying the event, after which nothing is cached.
        Loopers.idleUntil(() -> hasCtkError("event"));
        assertEquals(0, EventDbManager.getInstance().getCount());
        assertTrue(server.ctk.accepted("event", "refused_event").isEmpty());
    }

    @Test
    public void eventsStoredWhileOfflineGoOutOnTheNextTick() throws Exception {
        start(0);
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        server.stop();

        IxriZaReport.logEvent("offline_event", values("k", "v"));
        Loopers.idleUntil(() -> EventDbManager.getInstance().getCount() == 1);

        // Back online; the server first refuses the cached event, which stays cached.
        server = new LocalServer(LocalServer.DEFAULT_PORT);
        server.ctk.refuseUploads(503);
        shadowOf(cm).setActiveNetworkInfo(network);
        activity.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        tickUntil(clock, () -> hasCtkError("event"));
        assertEquals(1, EventDbManager.getInstance().getCount());

        server.ctk.refuseUploads(null);
        tickUntil(clock, () -> server.ctk.accepted("event", "offline_event").size() == 1
                && EventDbManager.getInstance().getCount() == 0);
        assertEquals(0, server.ctk.accepted("event", "offline_event").get(0).remain);
    }

    /** Lets one scheduler period pass at a time, until the condition holds (at most 5 periods). */
    private static void tickUntil(TestScheduler clock, Callable<Boolean> condition) throws Exception {
        for (int period = 0; period < 5; period++) {
            shadowOf(Looper.getMainLooper()).idle();
            clock.advanceTimeBy(EventConfigManager.DEFAULT_PERIOD, TimeUnit.SECONDS);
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
        for (CtkArea.Received r : server.ctk.received("event")) {
            if ("client_ctkError".equals(r.what()) && fromWhat.equals(r.cxt().get("from_what").getAsString())) {
                return true;
            }
        }
        return false;
    }
}
