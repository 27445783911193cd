package com.ixriza.sdk.user.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ixriza.sdk.core.provider.UserProvider;
import com.ixriza.sdk.entry.IxriZaAccount;
import com.ixriza.sdk.entry.IxriZaApplication;
import com.ixriza.sdk.identifier.IxriZaIdentifier;
import com.ixriza.sdk.user.base.model.IxriZaUserInfo;

import common.framework.app.event.account.UserLoginEvent;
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

import java.util.ArrayList;
import java.util.List;

import testsupport.Loopers;
import testsupport.SdkOnOwnPort;

/**
 * C1 and C7 through IxriZaAccount.loginWithChannel with the arguments UserSDKManager.onUserLoginSuccess
 * passes (activity, channel code, channel user). Later these go from AppActivity through the
 * channel stand-in and UserSDKManager to the Lua payload.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = IxriZaApplication.class)
public class ChannelLoginTest {

    private LocalServer server;
    private Activity activity;
    private final List<Object> results = new ArrayList<>();
    private final List<UserLoginEvent> loginEvents = new ArrayList<>();

    private final OnUserCallbackListener listener = new OnUserCallbackListener() {
        @Override
        public void onUserLoginFailed() {
            results.add("failed");
        }

        @Override
        public void onUserLoginSuccess(IxriZaUserInfo info) {
            results.add(info);
        }

        @Override
        public void onUserReload() {
            results.add("reload");
        }
    };

    @Subscribe
    public void onLogin(UserLoginEvent event) {
        loginEvents.add(event);
    }

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        server = SdkOnOwnPort.start(activity);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        server.stop();
    }

    private Object login(String channelCode, String channelUser) throws Exception {
        int before = results.size();
        IxriZaAccount.loginWithChannel(activity, channelCode, channelUser, listener);
        Loopers.idleUntil(() -> results.size() > before);
        return results.get(before);
    }

    @Test
    public void c1ChannelLoginGivesServerAccountAndSameChannelUserTheSameAccount() throws Exception {
        IxriZaUserInfo first = (IxriZaUserInfo) login("1001", "chan-a");
        String userId = first.getUserId();
        assertEquals("03", server.account.account(userId).get("usertype").getAsString());
        assertEquals(server.account.account(userId).get("sessionid").getAsString(), first.getAuthId());
        assertEquals(IxriZaIdentifier.getInstance(activity).getSdIdSync(), first.getOriginalId());
        // Every later signed request carries the account's ids through the /user/info provider.
        assertEquals(first.getAuthId(), UserProvider.getSessionId());
        assertEquals(userId, UserProvider.getUserId());
        assertEquals(userId, loginEvents.get(0).getUserId());

        assertNotEquals(userId, ((IxriZaUserInfo) login("1001", "chan-b")).getUserId());
        assertNotEquals(userId, ((IxriZaUserInfo) login("1002", "chan-a")).getUserId());
        IxriZaUserInfo again = (IxriZaUserInfo) login("1001", "chan-a");
        assertEquals(userId, again.getUserId());
        assertNotEquals(first.getAuthId(), again.getAuthId());

        // Server unreachable: only the channel user of the last login logs in, offline.
        server.stop();
        assertEquals(userId, ((IxriZaUserInfo) login("1001", "chan-a")).getUserId());
        assertEquals("failed", login("1001", "chan-b"));
    }

    @Test
    public void c1RefusedChannelLoginGivesTheFailedCallback() throws Exception {
        assertEquals("failed", login("1001", ""));
        assertEquals("failed", login("bogus", "chan-a"));
    }

    @Test
    public void c7AccountBoundOnlyForANonGuestWithAProvider() throws Exception {
        String userId = ((IxriZaUserInfo) login("1001", "chan-c")).getUserId();
        assertFalse(IxriZaAccount.isAccountBound());

        server.account.setField(userId, "fbname", "Ann");
        login("1001", "chan-c");
        assertTrue(IxriZaAccount.isAccountBound());

        server.account.setField(userId, "usertype", "01");
        login("1001", "chan-c");
        assertFalse(IxriZaAccount.isAccountBound());
    }
}
