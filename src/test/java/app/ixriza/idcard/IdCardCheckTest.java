/*
 * Runs the game under Robolectric against a local server on the default port and drives
 * UserSDKManager's ID-card calls from Lua, reading the JSON code each callback returns. The
 * helpers check and status wrap one call each and return only the code field.
 */
package app.ixriza.idcard;

import static org.junit.Assert.assertEquals;
import static testsupport.LuaGame.lua;
import static testsupport.LuaGame.luaGets;

import localserver.LocalServer;

import org.cocos2dx.lua.UserSDKManager;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.LuaGame;

/** I2 from Lua: checkIdCard / checkedIdCardStatus on the started game, answered by the local server. */
@RunWith(RobolectricTestRunner.class)
public class IdCardCheckTest {

    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer(LocalServer.DEFAULT_PORT);
        LuaGame.start();
    }

    @After
    public void tearDown() {
        server.stop();
        LuaGame.stop();
    }

    /** The code Lua gets in userSDKManager_sdkIdCardCallBack {"code","msg"}. */
    private static String check(String gameUserId, String realName, String idNum) throws Exception {
        lua(() -> UserSDKManager.checkIdCard(gameUserId, realName, idNum));
        return new JSONObject(luaGets("userSDKManager_sdkIdCardCallBack")).getString("code");
    }

    /** The code Lua gets in userSDKManager_sdkIdCardStatusCallBack {"code","msg"}. */
    private static String status(String gameUserId) throws Exception {
        lua(() -> UserSDKManager.checkedIdCardStatus(gameUserId));
        return new JSONObject(luaGets("userSDKManager_sdkIdCardStatusCallBack")).getString("code");
    }

    @Test
    public void i2CheckKeepsTheStatusAndRefusesBadEntries() throws Exception {
        // Refused entries leave the status untouched: the first number differs from the accepted
        // one only in its last character, and the empty name is refused as REAL_NAME_EMPTY even
        // with the valid number, so user 1001 stays UNCHECKED.
        assertEquals("ID_NUM_CHECK_ERROR", check("1001", "张三", "110105194912310021"));
        assertEquals("REAL_NAME_EMPTY", check("1001", "", "11010519491231002X"));
        assertEquals("UNCHECKED", status("1001"));

        // Status is kept per user id: acceptance for 1001 leaves 2002 UNCHECKED.
        assertEquals("ACCEPTED", check("1001", "张三", "11010519491231002X"));
        assertEquals("ACCEPTED", status("1001"));
        assertEquals("UNCHECKED", status("2002"));
    }

    @Test
    public void i2UnreachableServerGivesSystemError() throws Exception {
        // Stopping the server first means both calls fail to connect, and each reports
        // SYSTEM_ERROR instead of a status.
        server.stop();
        assertEquals("SYSTEM_ERROR", check("1001", "张三", "11010519491231002X"));
        assertEquals("SYSTEM_ERROR", status("1001"));
    }
}
