/*
 * Starts the SDK through OneMTSDK.init under Robolectric with IxriZaApplication and a LocalServer
 * on the default port. It checks the app id, the language, and how the server config is fetched,
 * cached and announced. Each requestServerConfig below is expected to post one ServerConfigEvent
 * on the default EventBus, whether the answer is applied, left alone or refused. The test counts
 * these events, so each step waits for an exact count. The second test swaps SDKConfigManager's
 * static sdkConfig by reflection to feed init configs it must reject, and puts the original back
 * at the end.
 */
package com.ixriza.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.ixriza.sdk.config.SDKConfig;
import com.ixriza.sdk.config.SDKConfigManager;
import com.ixriza.sdk.core.serverconfig.ServerConfigManager;
import com.ixriza.sdk.entry.IxriZaApplication;
import com.ixriza.sdk.entry.OneMTSDK;

import common.foundation.core.event.model.ServerConfigEvent;
import localserver.LocalServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Collections;

import testsupport.Loopers;

@RunWith(RobolectricTestRunner.class)
@Config(application = IxriZaApplication.class)
public class SdkStartTest {

    private LocalServer server;
    /**
     * Number of ServerConfigEvents since registration; each step waits for an exact value, so one
     * extra or lost event keeps later waits from matching.
     */
    private int events;

    @Subscribe
    public void onEvent(ServerConfigEvent event) {
        events++;
    }

    @Before
    public void setUp() throws Exception {
        // Fixed default port, because nothing here passes the server's address to the SDK; its
        // requests are expected there.
        server = new LocalServer(LocalServer.DEFAULT_PORT);
        // Registered before init so the announcement from the first fetch is counted.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        server.stop();
    }

    @Test
    public void initStartsConfiguredModulesAndFetchesCachesAndAnnouncesServerConfig() throws Exception {
        // Kept in a local so later steps can show, through getUpdateTime, that this first config
        // is still the one held.
        long updateTime = System.currentTimeMillis() + 1000;
        JsonObject config = new JsonObject();
        config.addProperty("updateTime", updateTime);
        config.addProperty("shareUrl", "http://share.local/");
        // Keyed by the game app id, the same "10001" that init is expected to report below.
        server.serverConfig.put("10001", config);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // init runs the configured modules and starts the server-config request; the answer
        // arrives asynchronously, hence the idle loop after it.
        OneMTSDK.init(activity);

        assertEquals("10001", IxriZaCore.getGameAppId());
        assertEquals(IxriZaLanguage.ENGLISH, IxriZaCore.getGameLanguage());
        // Only once the first event has arrived are the parsed config and the cached string in
        // place to be read.
        Loopers.idleUntil(() -> events == 1);
        assertEquals("http://share.local/", ServerConfigManager.getInstance().getServerConfig().getShareUrl());
        // The cached JSON string is checked apart from the parsed object, so the stored copy must
        // also carry the new share URL.
        String cached = ServerConfigManager.getInstance().getServerConfigJsonStr();
        assertTrue(cached, cached.contains("share.local"));

        // The same config again (updateTime not newer) answers "{}": the cached config stays.
        ServerConfigManager.getInstance().requestServerConfig();
        Loopers.idleUntil(() -> events == 2);
        // An unchanged updateTime shows that the "{}" answer did not replace what was cached.
        assertEquals(updateTime, ServerConfigManager.getInstance().getServerConfig().getUpdateTime());

        // A config whose updateTime is 0 is not applied.
        JsonObject stale = new JsonObject();
        // The replacement holds nothing but updateTime 0; the share URL staying the same shows
        // none of it was applied.
        stale.addProperty("updateTime", 0L);
        server.serverConfig.put("10001", stale);
        ServerConfigManager.getInstance().requestServerConfig();
        Loopers.idleUntil(() -> events == 3);
        assertEquals("http://share.local/", ServerConfigManager.getInstance().getServerConfig().getShareUrl());

        // A refused request still announces the config.
        server.stop();
        // A new server on the same port whose serverConfig route answers with a SYSTEM_ERROR
        // failure instead of a config.
        server = new LocalServer(LocalServer.DEFAULT_PORT);
        server.route("/v1/sdk/serverConfig", request -> LocalServer.fail("SYSTEM_ERROR", "down"));
        ServerConfigManager.getInstance().requestServerConfig();
        // A fourth event arrives even for the refused request, and updateTime is unchanged, so a
        // failure keeps the cached config.
        Loopers.idleUntil(() -> events == 4);
        assertEquals(updateTime, ServerConfigManager.getInstance().getServerConfig().getUpdateTime());

        // R4: the game's language and version reach the SDK and its screens.
        OneMTSDK.setGameLanguage(2);
        // Language code 2 is checked through the running activity's resource locale, so
        // setGameLanguage must also update screens that are already open.
        assertEquals("de", activity.getResources().getConfiguration().locale.getLanguage());
        // An unknown code such as 99 falls back to English rather than keeping German.
        OneMTSDK.setGameLanguage(99);
        assertEquals(IxriZaLanguage.ENGLISH, IxriZaCore.getGameLanguage());
        OneMTSDK.setGameVersion("1.2.3");
        assertEquals("1.2.3", IxriZaCore.getGameVersion());
    }

    @Test
    public void badConfigThrows() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SDKConfigManager.init(activity);
        SDKConfig config = SDKConfigManager.getSDKConfig();
        // sdkConfig is static, so setting it with a null target changes what every later init
        // reads; the finally block restores the original.
        Field field = SDKConfigManager.class.getDeclaredField("sdkConfig");
        field.setAccessible(true);
        SDKConfig broken = new SDKConfig();
        // appInfo and urlHosts come from the real config, so in the first case only the module
        // list is wrong.
        broken.appInfo = config.appInfo;
        broken.urlHosts = config.urlHosts;
        // No module answers this path, and init must throw IllegalArgumentException naming it.
        broken.modules = Collections.singletonList("/sdk_nothing/init");
        field.set(null, broken);
        try {
            OneMTSDK.init(activity);
            fail("a module path that resolves to nothing must throw");
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().contains("/sdk_nothing/init"));
        }

        // Neither the code nor the config gives an app id and key.
        broken.modules = Collections.singletonList("/sdk_core/init");
        broken.appInfo = new SDKConfig.AppInfo();
        // The app id and key fields are saved before being cleared, so the finally block can
        // restore them for later tests.
        String appId = IxriZaCore.getAppIdField();
        String appKey = IxriZaCore.getAppKeyField();
        // With the code-side token cleared and an empty AppInfo in the config, init has no source
        // for the app id and must refuse.
        IxriZaCore.setGameAppToken(null, null);
        try {
            OneMTSDK.init(activity);
            fail("a config without app id and key must throw");
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().contains("AppId"));
        } finally {
            IxriZaCore.setGameAppToken(appId, appKey);
            field.set(null, config);
        }
    }
}
