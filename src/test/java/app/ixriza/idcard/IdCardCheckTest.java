package app.ixriza.idcard;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.ixriza.sdk.component.idcard.model.IdCardAuthRequestParamsMap;
import com.ixriza.sdk.entry.IxriZaApplication;

import localserver.LocalServer;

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
 * I2 through the calls UserSDKManager.checkIdCard / checkedIdCardStatus make, with their arguments.
 * Later from Lua through UserSDKManager (userSDKManager_sdkIdCardCallBack / ..StatusCallBack).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = IxriZaApplication.class)
public class IdCardCheckTest {

    private LocalServer server;
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = SdkOnOwnPort.start(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String check(String gameUserId, String realName, String idNum) throws Exception {
        IdCardAuthRequestParamsMap.Builder builder = new IdCardAuthRequestParamsMap.Builder();
        builder.setGameUserId(gameUserId);
        builder.setRealName(realName);
        builder.setIdNum(idNum);
        int before = results.size();
        IdCardAuth.checkIdCard(builder.build(), new CheckResultCallback() {
            @Override
            public void onCheckResult(String result, String detail) {
                results.add(result);
            }
        });
        Loopers.idleUntil(() -> results.size() > before);
        return results.get(before);
    }

    private String status(String gameUserId) throws Exception {
        IdCardAuthRequestParamsMap.Builder builder = new IdCardAuthRequestParamsMap.Builder();
        builder.setGameUserId(gameUserId);
        int before = results.size();
        IdCardAuth.queryIdCardStatus(builder.build(), new CheckedStatusCallback() {
            @Override
            public void onCheckedStatus(String result, String detail) {
                results.add(result);
            }
        });
        Loopers.idleUntil(() -> results.size() > before);
        return results.get(before);
    }

    @Test
    public void i2CheckKeepsTheStatusAndRefusesBadEntries() throws Exception {
        assertEquals("ID_NUM_CHECK_ERROR", check("1001", "张三", "110105194912310021"));
        assertEquals("REAL_NAME_EMPTY", check("1001", "", "11010519491231002X"));
        assertEquals("ID_NUM_LENGTH_ERROR", check("1001", "张三", "1101051949123100"));
        assertEquals("UNCHECKED", status("1001"));

        assertEquals("ACCEPTED", check("1001", "张三", "11010519491231002X"));
        assertEquals("ACCEPTED", status("1001"));
        assertEquals("UNCHECKED", status("2002"));
    }

    @Test
    public void i2UnreachableServerGivesSystemError() throws Exception {
        server.stop();
        assertEquals("SYSTEM_ERROR", check("1001", "张三", "11010519491231002X"));
        assertEquals("SYSTEM_ERROR", status("1001"));
    }
}
