/*
 * Drives AndroidPayment the way Lua does, through LuaGame on the GL thread, while a LocalServer
 * runs. It then checks which Lua callbacks Cocos2dxLuaJavaBridge recorded and with what arguments.
 * Each test starts a new AppActivity in setUp and resets TargetConfigure in tearDown. Billing is
 * prepared with setUpBilling before products are queried or bought. IabHelper.markPaid lets a
 * purchase go through, and a throwaway RSA key shows that a purchase signed by another key gets no
 * pay callback.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testsupport.LuaGame.lua;
import static testsupport.LuaGame.luaGets;

import android.content.Intent;
import android.util.Base64;

import com.and.dawnofconquest.aligames.R;

import java.lang.reflect.Field;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import localserver.LocalServer;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.util.IabHelper;
import org.cocos2dx.util.Security;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testsupport.LuaGame;

/** Google Play payment (G1-G3) on the started game (AppActivity initialises AndroidPayment), called from Lua. */
@RunWith(RobolectricTestRunner.class)
public class AndroidPaymentTest {

    /**
     * Opened on LocalServer's default port in setUp and stopped in tearDown, so no test leaves it
     * bound for the next.
     */
    private LocalServer server;
    private AppActivity game;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer(LocalServer.DEFAULT_PORT);
        game = LuaGame.start();
    }

    @After
    public void tearDown() {
        server.stop();
        LuaGame.stop();
    }

    /** Every Lua function called since the last Lua call, once the GL thread has run what was posted to it. */
    private static List<String> luaFunctions() throws Exception {
        // A marker is posted to the GL handler after the work the previous call posted there. The
        // assertion fails the test if the GL thread has not reached the marker within two seconds.
        CountDownLatch glDone = new CountDownLatch(1);
        Cocos2dxActivity.glHandler().post(glDone::countDown);
        assertTrue(glDone.await(2, TimeUnit.SECONDS));
        List<String> fns = new ArrayList<>();
        // Only the function names are kept here. Element 1 of each call holds the argument, which
        // the tests read from calls() directly.
        for (String[] call : Cocos2dxLuaJavaBridge.calls()) fns.add(call[0]);
        return fns;
    }

    /**
     * Starts the billing helper from the GL thread, then blocks until Lua receives
     * paymentManager_android_callBackStartToPost, so later product and buy calls find the helper
     * set up.
     */
    private static void setUpBilling() throws Exception {
        lua(AndroidPayment::initIabHelp);
        luaGets("paymentManager_android_callBackStartToPost");
    }

    @Test
    public void productsAreQueriedInBatchesOf18ThenTheFinishLoopStarts() throws Exception {
        setUpBilling();
        // Builds twenty ids, p1 to p20. With batches of 18 the query splits into 18 and 2, so Lua
        // gets two reqListCallBack calls, each followed by saveToNoFinishPurchased, before the
        // finish loop starts.
        StringBuilder ids = new StringBuilder("p1");
        for (int i = 2; i <= 20; i++) ids.append(",p").append(i);
        lua(() -> AndroidPayment.requestForProducts(ids.toString()));

        luaGets("paymentManager_android_start2Loop4FinishTransaction");
        // Read after luaGets returns, so it holds every callback since requestForProducts. Index 0
        // and index 2 are the two product batches, and index 3 is the second unfinished-purchases
        // list.
        List<String[]> calls = Cocos2dxLuaJavaBridge.calls();
        assertEquals(Arrays.asList("paymentManager_android_reqListCallBack", "paymentManager_android_saveToNoFinishPurchased",
                "paymentManager_android_reqListCallBack", "paymentManager_android_saveToNoFinishPurchased",
                "paymentManager_android_start2Loop4FinishTransaction"), luaFunctions());
        assertEquals(18, new JSONObject(calls.get(0)[1]).length());
        assertEquals("p20", new JSONObject(calls.get(2)[1]).getJSONObject("p20").getString("productId"));
        assertEquals(2, new JSONObject(calls.get(2)[1]).length());
        // Nothing is owned, so the list saved after the second batch is the empty JSON object.
        assertEquals("{}", calls.get(3)[1]);
    }

    @Test
    public void buyFailsUntilReadyAndUnpaidThenAPaidPurchaseIsPostedAndConsumed() throws Exception {
        // The static readiness flag is cleared by reflection. With it false, toBuy takes its
        // not-ready path: it reports googlePayFailed and shows the purchase_fail toast.
        Field ready = AndroidPayment.class.getDeclaredField("isGooglePlayReady");
        ready.setAccessible(true);
        ready.set(null, false); // a fresh start: no products queried yet
        lua(() -> AndroidPayment.toBuy("gem"));
        luaGets("paymentManager_android_googlePayFailed");
        // The manifest's channel is not AR, so the toast is not the German one.
        assertEquals(game.getString(R.string.purchase_fail), ShadowToast.getTextOfLatestToast());

        // After setup and a product query the store is ready. The product is not paid yet, so
        // buying reports purchaseFailed with the product id as its argument.
        setUpBilling();
        lua(() -> AndroidPayment.requestForProducts("gem"));
        luaGets("paymentManager_android_start2Loop4FinishTransaction");
        lua(() -> AndroidPayment.toBuy("gem"));
        assertEquals("gem", luaGets("paymentManager_android_purchaseFailed"));

        // Once gem is marked paid, buying it gives payCallBack. Its JSON carries the purchase's
        // own JSON as originalJson, whose orderId must match the outer orderId.
        IabHelper.markPaid("gem");
        lua(() -> AndroidPayment.toBuy("gem"));
        String paid = luaGets("paymentManager_android_payCallBack");
        JSONObject pay = new JSONObject(paid);
        JSONObject purchase = new JSONObject(pay.getString("originalJson"));
        assertEquals("gem", purchase.getString("productId"));
        assertEquals(purchase.getString("orderId"), pay.getString("orderId"));

        // The payCallBack JSON is passed back unchanged, and consuming the purchase ends in
        // finishTransactionSuccess.
        lua(() -> AndroidPayment.postBackToConsume(paid));
        luaGets("paymentManager_android_finishTransactionSuccess");
    }

    @Test
    public void storeBroadcastQueriesInventoryAgainAndUnverifiedPurchasesAreNotCommitted() throws Exception {
        setUpBilling();
        // The store's purchases-updated broadcast makes the game query the inventory again. With
        // nothing owned, Lua gets the empty list.
        game.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        assertEquals("{}", luaGets("paymentManager_android_saveToNoFinishPurchased"));

        // A purchase validly signed, but by another key than the game's.
        KeyPair other = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // Signed with SHA1withRSA over the UTF-8 bytes and encoded as Base64 without line breaks.
        // The assertion below shows the signature verifies against its own public key, so a
        // rejection can only come from the key not being the game's.
        String data = "{\"orderId\":\"GPA.1\",\"productId\":\"gem\",\"purchaseToken\":\"t1\"}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(other.getPrivate());
        signer.update(data.getBytes("UTF-8"));
        String sig = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        assertTrue(Security.verifyPurchase(Base64.encodeToString(other.getPublic().getEncoded(), Base64.NO_WRAP), data, sig));

        // The bridge record is cleared so the check sees only what googlePlay2payment posts. The
        // data, product id and signature are each given as a one-element list.
        Cocos2dxLuaJavaBridge.clear();
        AndroidPayment.googlePlay2payment(new ArrayList<>(Arrays.asList(data)),
                new ArrayList<>(Arrays.asList("gem")), new ArrayList<>(Arrays.asList(sig)));
        assertFalse(luaFunctions().contains("paymentManager_android_payCallBack"));
    }
}
