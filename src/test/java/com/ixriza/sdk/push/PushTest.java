package com.ixriza.sdk.push;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.entry.IxriZaAccount;
import com.ixriza.sdk.entry.IxriZaApplication;
import com.ixriza.sdk.user.base.OnUserCallbackListener;
import com.ixriza.sdk.user.base.model.IxriZaUserInfo;

import cn.jpush.android.api.JPushInterface;
import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import testsupport.Loopers;
import testsupport.SdkOnOwnPort;

/**
 * P1-P3: JPush registration after login, a push in the background, its tap and its open.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = IxriZaApplication.class)
public class PushTest {

    private LocalServer server;
    private ActivityController<Activity> game;

    @Before
    public void setUp() throws Exception {
        useCoreWith(RuntimeEnvironment.getApplication());
        game = Robolectric.buildActivity(Activity.class).setup();
        server = SdkOnOwnPort.start(game.get());
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        useCoreWith(null);
    }

    /**
     * IxriZaCore keeps the first application of the JVM, while each Robolectric test has its own:
     * foreground and background are counted on the application of this test.
     */
    private static void useCoreWith(Application application) throws Exception {
        Field field = IxriZaCore.class.getDeclaredField("application");
        field.setAccessible(true);
        field.set(null, null);
        field = IxriZaCore.class.getDeclaredField("activityCount");
        field.setAccessible(true);
        field.set(null, 0);
        IxriZaCore.setRunningOnBackground(true);
        IxriZaCore.setApplication(application);
    }

    @Test
    public void p1AfterLoginTheServerHoldsTheUsersJPushId() throws Exception {
        final String[] userId = new String[1];
        IxriZaAccount.loginWithChannel(game.get(), "1001", "push-p1", new OnUserCallbackListener() {
            @Override
            public void onUserLoginFailed() {
            }

            @Override
            public void onUserLoginSuccess(IxriZaUserInfo info) {
                userId[0] = info.getUserId();
            }

            @Override
            public void onUserReload() {
            }
        });
        Loopers.idleUntil(() -> userId[0] != null && server.push.tokenOf(userId[0]) != null);
        assertEquals(JPushInterface.getRegistrationID(game.get()), server.push.tokenOf(userId[0]));
    }
}
