/*
 * Runs the channel account flows on the started game: each test triggers UserSDKManager through
 * LuaGame.lua, reads what Lua received with luaGets, luaGot or luaAnswer, and checks the channel
 * objects User, Payment and Extend as well as the local server's account records. The test
 * registers itself on EventBus before the game starts, to collect UserLoginEvents, and unregisters
 * before stopping the server and the game. The server is bound without any retry, so setUp fails
 * if the port is still held.
 */
package com.ixriza.sdk.user.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static testsupport.LuaGame.lua;
import static testsupport.LuaGame.luaAnswer;
import static testsupport.LuaGame.luaGets;
import static testsupport.LuaGame.luaGot;
import static org.robolectric.Shadows.shadowOf;

import com.anduc.Extend;
import com.anduc.Payment;
import com.anduc.User;
import com.anduc.entity.GameRoleInfo;
import com.anduc.entity.OrderInfo;
import com.ixriza.sdk.core.provider.UserProvider;
import com.ixriza.sdk.entry.activity.UserCenterActivity;
import com.ixriza.sdk.identifier.IxriZaIdentifier;

import common.framework.app.event.account.UserLoginEvent;
import localserver.LocalServer;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.UserSDKManager;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import testsupport.LuaGame;

/**
 * The channel account jobs C1-C7 as the game runs them: Lua calls UserSDKManager on the started game,
 * the channel SDK stand-in answers through the hooks AppActivity registers, the local server logs in.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelLoginTest {

    private LocalServer server;
    private AppActivity game;
    /**
     * Collects every login event of one test in arrival order; c1 checks the first one.
     */
    private final List<UserLoginEvent> loginEvents = new ArrayList<>();

    @Subscribe
    public void onLogin(UserLoginEvent event) {
        loginEvents.add(event);
    }

    @Before
    public void setUp() throws Exception {
        // Bound directly, with no retry loop, so a port still held elsewhere fails setUp at once.
        server = new LocalServer(LocalServer.DEFAULT_PORT);
        EventBus.getDefault().register(this);
        game = LuaGame.start();
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        server.stop();
        LuaGame.stop();
    }

    /** Lua logs in; what Lua gets: {"user","deviceId","authId"}. */
    private static JSONObject login() throws Exception {
        lua(UserSDKManager::login);
        // The argument passed to the login callback is parsed as the JSON object Lua receives.
        return new JSONObject(luaGets("userSDKManager_sdkLoginCallBack"));
    }

    @Test
    public void c1LuaLoginGivesTheServerAccountAndTheSameChannelUserTheSameAccount() throws Exception {
        JSONObject first = login();
        String userId = first.getString("user");
        // The account the server creates for a channel login is recorded with usertype "03"; c7
        // changes this field to "01".
        assertEquals("03", server.account.account(userId).get("usertype").getAsString());
        assertEquals(server.account.account(userId).get("sessionid").getAsString(), first.getString("authId"));
        assertEquals(IxriZaIdentifier.getInstance(game).getSdIdSync(), first.getString("deviceId"));
        // Every later signed request carries the account's ids through the /user/info provider.
        assertEquals(first.getString("authId"), UserProvider.getSessionId());
        assertEquals(userId, UserProvider.getUserId());
        assertEquals(userId, loginEvents.get(0).getUserId());

        JSONObject again = login();
        assertEquals(userId, again.getString("user"));
        // Logging in again with the same channel user returns the same account but a new session
        // id.
        assertNotEquals(first.getString("authId"), again.getString("authId"));

        // The channel's own account switch: another channel user, another account.
        User.getInstance().switchAccount(game);
        String other = login().getString("user");
        assertNotEquals(userId, other);

        // Server unreachable: only the channel user of the last login logs in, offline.
        server.stop();
        assertEquals(other, login().getString("user"));
        User.getInstance().switchAccount(game);
        // With the server stopped and a channel user other than the last one logged in, the
        // failure callback fires with an empty argument.
        lua(UserSDKManager::login);
        assertEquals("", luaGets("userSDKManager_sdkLoginFailedCallBack"));
    }

    @Test
    public void c1ServerRefusalGivesTheLoginFailedCallback() throws Exception {
        Extend.getInstance().setChannelType(1000); // channel code 2000, which the server does not know
        lua(UserSDKManager::login);
        // luaGets only awaits the failure callback; luaGot then confirms that the success callback
        // was never called.
        luaGets("userSDKManager_sdkLoginFailedCallBack");
        assertFalse(luaGot("userSDKManager_sdkLoginCallBack"));
    }

    @Test
    public void c2LogoutAndTheChannelSwitchReachLuaAndTheUserCentreOpens() throws Exception {
        lua(() -> UserSDKManager.showAccountLogout("1"));
        assertEquals("", luaGets("userSDKManager_sdkLogoutCallBack"));
        // The user centre opens the account centre and logs nobody out.
        lua(UserSDKManager::showUserCenter);
        assertEquals(UserCenterActivity.class.getName(),
                shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        // Opening the user centre must not trigger the logout callback.
        assertFalse(luaGot("userSDKManager_sdkLogoutCallBack"));
        User.getInstance().switchAccount(game);
        assertEquals("", luaGets("userSDKManager_sdkSwitchUserCallBack"));
    }

    @Test
    public void c3QuitGoesThroughTheChannelExit() throws Exception {
        lua(UserSDKManager::quitGame);
        assertEquals("", luaGets("userSDKManager_sdkQuitGameCallBack"));
    }

    private static void pay(String price) throws Exception {
        lua(() -> UserSDKManager.Pay("gem_pack", "Gems", price, "CNY", "order-1", "k7", "Ann", "role-1", "15", "2",
                "300", "Lions", "10.0.0.7", "1700000000"));
    }

    private static OrderInfo lastOrder() {
        List<OrderInfo> orders = Payment.getInstance().getOrders();
        // Throws if no order has been placed yet.
        return orders.get(orders.size() - 1);
    }

    @Test
    public void c4PayBuildsTheOrderByChannelTypeAndRefusesAFractionalPrice() throws Exception {
        // Counted beforehand so the final assertion proves that exactly three orders were added
        // and the fractional price added none.
        int before = Payment.getInstance().getOrders().size();
        pay("499");
        OrderInfo order = lastOrder();
        assertEquals(499.0, order.getAmount(), 0);
        assertEquals(1, order.getCount());
        assertEquals("order-1", order.getCpOrderID());
        assertEquals("gem_pack", order.getGoodsID());
        assertEquals("Gems", order.getGoodsDesc());
        assertEquals("10.0.0.7", order.getExtrasParams());
        GameRoleInfo role = Payment.getInstance().getLastRole();
        assertEquals("k7", role.getServerName());
        assertEquals("role-1", role.getGameRoleID());
        assertEquals("Lions", role.getPartyName());

        // Channel type 445 replaces the goods id with "1", while 24 keeps the id and sets the
        // description to "0".
        Extend.getInstance().setChannelType(445);
        pay("499");
        assertEquals("1", lastOrder().getGoodsID());
        assertEquals("Gems", lastOrder().getGoodsDesc());
        Extend.getInstance().setChannelType(24);
        pay("499");
        assertEquals("gem_pack", lastOrder().getGoodsID());
        assertEquals("0", lastOrder().getGoodsDesc());

        // A price such as "4.99" throws NumberFormatException out of lua(...) before any order is
        // recorded.
        try {
            pay("4.99");
            fail("a fractional price must throw");
        } catch (NumberFormatException expected) {
            assertEquals(before + 3, Payment.getInstance().getOrders().size());
        }
    }

    @Test
    public void c5RoleInfoGoesToTheChannelAsCreateOrLogin() throws Exception {
        // The final true marks a role creation. The assertions show balance "300", level "15",
        // party id "a-9" and power "5000" taken from the arguments.
        lua(() -> UserSDKManager.setQuickSDKUserInfo("k7", "Ann", "role-1", "300", "2", "15", "Lions", "1700000000",
                "a-9", "5000", true));
        GameRoleInfo role = User.getInstance().getRoleInfo();
        assertTrue(User.getInstance().isRoleCreate());
        assertEquals("k7", role.getServerName());
        assertEquals("300", role.getGameBalance());
        assertEquals("15", role.getGameUserLevel());
        assertEquals("a-9", role.getPartyId());
        assertEquals("5000", role.getGameRolePower());

        // The same role sent with false is reported as a login, and the raised level "16" replaces
        // the stored role info.
        lua(() -> UserSDKManager.setQuickSDKUserInfo("k7", "Ann", "role-1", "300", "2", "16", "Lions", "1700000000",
                "a-9", "5000", false));
        assertFalse(User.getInstance().isRoleCreate());
        assertEquals("16", User.getInstance().getRoleInfo().getGameUserLevel());
    }

    @Test
    public void c6SocialOnlyForChannelType23AndRealNameByChannelFunction105() throws Exception {
        // Function 104 is supported, yet showSocial calls nothing until the channel type is 23;
        // after that it calls exactly 104, once.
        Extend.getInstance().setFunctionSupported(104, true);
        int before = Extend.getInstance().getCalledFunctions().size();
        lua(UserSDKManager::showSocial);
        assertEquals(before, Extend.getInstance().getCalledFunctions().size());
        Extend.getInstance().setChannelType(23);
        lua(UserSDKManager::showSocial);
        List<Integer> called = Extend.getInstance().getCalledFunctions();
        assertEquals(Collections.singletonList(104), called.subList(before, called.size()));

        // The real-name check gives three different callbacks: not-verify while function 105 is
        // unsupported, failed while logged out, and success with the channel's logged-in uid after
        // a login.
        lua(UserSDKManager::verifyRealName);
        luaGets("userSDKManager_sdkNotVerifyRealName");
        Extend.getInstance().setFunctionSupported(105, true);
        lua(() -> UserSDKManager.showAccountLogout("1"));
        luaGets("userSDKManager_sdkLogoutCallBack");
        lua(UserSDKManager::verifyRealName);
        luaGets("userSDKManager_sdkVerifyRealNameFailed");
        login();
        lua(UserSDKManager::verifyRealName);
        JSONObject verified = new JSONObject(luaGets("userSDKManager_sdkVerifyRealNameSuccess"));
        assertEquals(User.getInstance().getLoggedInUid(), verified.getString("uid"));
    }

    @Test
    public void c7AccountBoundOnlyForANonGuestWithAProvider() throws Exception {
        // A fresh channel account is not bound. Each server-side change is followed by a login
        // before isAccountBound is asked again: setting fbname makes it bound, and switching
        // usertype to "01" makes it unbound again.
        String userId = login().getString("user");
        assertFalse(luaAnswer(UserSDKManager::isAccountBound));

        server.account.setField(userId, "fbname", "Ann");
        login();
        assertTrue(luaAnswer(UserSDKManager::isAccountBound));

        server.account.setField(userId, "usertype", "01");
        login();
        assertFalse(luaAnswer(UserSDKManager::isAccountBound));
    }
}
