/*
 * Bridges in-app billing to Lua, with every result reported through a named Lua global function
 * run on the GL thread. init decodes the key and builds the IabHelper, and initIabHelp starts
 * setup and registers a purchase-update receiver. Product IDs from Lua are queued and queried in
 * batches of up to 18. Each inventory answer returns product details and owned purchases to Lua,
 * then starts the next batch or, once the queue is empty, signals Lua. A purchase goes toBuy, then
 * mPurchaseFinishedListener, then comitToServer, then Lua, and Lua then calls postBackToConsume to
 * consume it. All state is static and shared, and helper calls are posted to the UI thread.
 */
package org.cocos2dx.lua;

import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.and.dawnofconquest.aligames.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.util.IabHelper;
import org.cocos2dx.util.IabResult;
import org.cocos2dx.util.Inventory;
import org.cocos2dx.util.Purchase;
import org.cocos2dx.util.Security;
import org.json.JSONException;
import org.json.JSONObject;

public class AndroidPayment
{
    private static String TAG = "ROK";
	private static IabHelper mHelper;
    /**
     * The batch currently being queried. readyToPost rebuilds it, and mGotInventoryListener reads
     * it to choose which SKU details to return.
     */
    private static List<String> skuList = new ArrayList<String>();
    /**
     * Product IDs received from Lua that have not been queried yet; readyToPost drains it from the
     * front.
     */
    private static List<String> returnProductsList = new ArrayList<String>();
    /**
     * Gate checked by toBuy. Only mGotInventoryListener sets it, so no purchase can start before
     * the first inventory callback.
     */
    private static boolean isGooglePlayReady = false;
    private static boolean promoIsRegedit = false;
    private static PromotionCodeBroadcastReceiver promoReceiver = new PromotionCodeBroadcastReceiver();
    /**
     * Item type used when a Purchase is rebuilt from JSON in postBackToConsume and
     * googlePlay2payment.
     */
    private static String item_type = "inapp";
    /**
     * Last product ID handed to launchPurchaseFlow; it is sent to Lua when that purchase fails.
     */
    private static String curProductID = "";
    /**
     * Allows one purchase flow at a time. toBuy clears it and mPurchaseFinishedListener sets it
     * again.
     */
    private static boolean readyToLanuchPurchase = true;
    
    private static Cocos2dxActivity instance;
    private static final int RC_REQUEST = 10001; // 请求代码，它可以是任何数字
    /**
     * Message code matched by mHandler's switch.
     */
    private static final int SDK_PAY_FLAG = 1;
    
    /**
     * Null until init. It holds the output of reTheBullent and is used both by the IabHelper and
     * by Security.verifyPurchase in googlePlay2payment.
     */
    private static String base64EncodedPublicKey = null;

    /**
     * Encoded form chosen by reTheBullent when the channel is "googleplayVN".
     */
    private static String encodeKVForVN = "86z82I82n89[82G113M90-85S89j124q112P106a115k112i114y92t34b108F43j89,90v74J94x93a90G90u84T88W90m74l35O90e86u82B82W89V88Z124w80;88X90N74J94v90b110A40q74y87S98s115m119Q44y127F106d43D108g94P86a81Q122C94d43D119S87,117Q52F113'67d124u35g99R75u66O78a74K107L80I119h109M52W87v45V111Y87f82e119w73;40'80H126[66z105.106h66o118v83r118W84r90y72i88K97H72'72a104=72;93F119,105I92G89C122f34G45,73C99J112t40V90I86h111N98I72V65b114c118U34[52n76v40A75e77Q111V79w76o106/81w40A66w107S73=65Y112j95I117d81j44q80L114;124N92Y52Z78o98n92.114s72z67]67x42I93W77B46L120f47I89d45-73x67h87X72P108u40M74M79M34n74=65;79V92R118Z82A106B43P124w106[43a125K90i88O120w35-78q118B89g118N90n65p98H109X67W110'99R97F104q79=80y83,75x108K87q125W111.106s93p78T108R89e118k92;81F65C81L84r47Q119H80V104F47c65E111x95t41l83Y98D66Q66O84p75v52m106.109m97-105A90B112U83,83K113y48u78u42t94d66U81j125,77,77T65X44[104d107f47E117i66z115b89X81u44'40G116-94r67D47n126P126D122q89g114k83p94i116;113,90t126S72p122-34n34W118=72l106u124=81U79[89z89N66Z83D116a80a78-127J116s112D86y121A48-81,86L78j52r94X126P106z46Q87=83X117]45'115r87O78A52q65f107P114X84J47l112s124m82z93O85Y40C114L65f97d34T46T119U83N126p127r67s120G40s40Y41b52;73L86f73.124h34t46x109E77u105Y113=52R107q124t76h99t86R65Z106O43X75X42k113f113s110-77w45,112s121X88p92w116Z87c65,89y77;108G82]95G90D74U90j89F";
    
    /**
     * Must be called before any other method here. It only builds the helper; initIabHelp is what
     * starts billing setup.
     */
    public static void init(Cocos2dxActivity instanceActv, Bundle extras)
    {
        instance = instanceActv;
        base64EncodedPublicKey = reTheBullent();
        mHelper = new IabHelper(instance, base64EncodedPublicKey);
        mHelper.enableDebugLogging(true);
    }
    
    /**
     * Disposes the helper and nulls it. Listeners that check mHelper == null then return early, so
     * callbacks arriving afterwards report nothing to Lua.
     */
    public static void distoryObj()
    {
        if (mHelper != null)
        {
            mHelper.disposeWhenFinished();
            mHelper = null;
        }
    }

	public static IabHelper getHelper(){
		return mHelper;
	}
    
    /**
     * Starts asynchronous setup. On success it registers promoReceiver for purchase-update
     * broadcasts and then notifies Lua with an empty argument.
     */
    public static void initIabHelp()
    {
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                    if (result.isSuccess())
                    {
                        // Re-checked because distoryObj may have run while setup was in progress.
                        if (mHelper == null)
                        {
                            return;
                        }
                        
                        //register BroadReceiver
                        IntentFilter brocastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                        instance.registerReceiver(promoReceiver, brocastFilter);
                        promoIsRegedit = true;
                        
                        // Lua bridge calls are made on the GL thread, never directly from a
                        // billing callback.
                        instance.runOnGLThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(
                                                                                      "paymentManager_android_callBackStartToPost", "");
                            }
                        });
                    }
                    else
                    {
                        // Nothing is sent to Lua on this path, and isGooglePlayReady stays false,
                        // so toBuy fails fast.
                        complain("Problem setting up in-app billing: " + result);
                        return;
                    }
            }
        });
    }
    
    
    
    /**
     * Handles SDK_PAY_FLAG messages whose obj is a Map holding "resultStatus", and forwards that
     * value to paymentManager_alipay_purchase.
     */
    private static Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG:
                {
                    // The cast assumes obj is a Map; any other type throws ClassCastException
                    // here.
                    String resultStatus =  (String) ( ( Map) msg.obj).get("resultStatus");
                    instance.runOnGLThread(new Runnable()
                       {
                       @Override
                       public void run() {
                       Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("paymentManager_alipay_purchase",resultStatus);
                       }
                       });
                }
                    break;
                    
                default:
                    break;
            }
        }
    };
    
    public static void alipay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {
            
            @Override
            public void run() {
            }
        };
        
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
    
    
    /**
     * Reports a failure with an empty argument. toBuy uses it when billing is not ready.
     */
    public static void purchaseFail()
    {
        instance.runOnGLThread(new Runnable()
        {
            @Override
            public void run()
            {
                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(
                                                                      "paymentManager_android_googlePayFailed", "");
            }
        });
        
    }
    
    /**
     * Splits on commas and appends each ID to the queue, so "a,b,c" adds three entries and
     * duplicates are kept. An empty string adds one empty ID. readyToPost then runs on the UI
     * thread.
     */
    public static void requestForProducts(final String products)
    {
        instance.runOnUiThread(new Runnable() {
            public void run() {
                String[] productIDs = products.split(",");
                for (int j = 0; j < productIDs.length; j++)
                {
                    returnProductsList.add(productIDs[j]);
                }
                readyToPost();
            }
        });
    }
    
    
    /**
     * Three outcomes: not ready shows a toast and reports failure, a pending flow makes the call
     * do nothing with no Lua callback, otherwise a purchase flow is launched.
     */
    public static void toBuy(final String pid)
    {
        if (!isGooglePlayReady )
        {
            instance.runOnUiThread(new Runnable() {
                
                @Override
                public void run()
                {
                    // The toast string resource depends on TargetConfigure.isAR().
                    if (TargetConfigure.isAR()) {
                        Toast.makeText(instance, R.string.purchase_fail_de, Toast.LENGTH_SHORT).show();;
                    } else {
                        Toast.makeText(instance, R.string.purchase_fail, Toast.LENGTH_SHORT).show();;
                    }
                }
            });
            // google play init is not ready
            purchaseFail();
            return;
        }
        
        if (readyToLanuchPurchase)
        {
            String ing = "准备购买:" + pid;
            //启动购买
            
            instance.runOnUiThread(new Runnable() {
                public void run() {
                    // Set on the UI thread immediately before launching, so a failure callback
                    // reports this ID.
                    curProductID = pid;
                    try {
                        mHelper.launchPurchaseFlow(instance, pid, RC_REQUEST, mPurchaseFinishedListener);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        complain("Error launching purchase flow. Another async operation in progress.");
                        e.printStackTrace();
                    }
                }
            });

            // Cleared on the calling thread before the posted runnable runs, so a second toBuy
            // made straight after is ignored.
            readyToLanuchPurchase = false;
        }
    }
    
    /**
     * Expects JSON with "originalJson" and "signature", the keys written by comitToServer and the
     * inventory listener. If a key is missing, JSONException is caught and printed, nothing is
     * consumed, and Lua gets no callback.
     */
    static public void postBackToConsume(final String stringPurchase)
    {
        instance.runOnUiThread(new Runnable() {
            public void run() {
                
                try
                {
                    JSONObject obj = new JSONObject(stringPurchase);
                    String originalJson = obj.getString("originalJson");
                    String signature = obj.getString("signature");
                    
                    // The Purchase constructor's JSONException is caught by the outer catch.
                    Purchase pInfo = new Purchase(item_type, originalJson, signature);
                    try
                    {
                        mHelper.consumeAsync(pInfo, mConsumeFinishedListener);
                    }
                    catch (IabHelper.IabAsyncInProgressException e)
                    {
                        complain("Error consuming. Another async operation in progress.");
                        e.printStackTrace();
                    }
                }catch(JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    
    //Listener that's called when we finish querying the items and
    // subscriptions we own
    public static IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.
    QueryInventoryFinishedListener()
    {
        // Runs after each inventory query, whether it came from readyToPost or from
        // receivedBroadcast.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory)
        {
            // Set on every callback, before the disposal and failure checks.
            isGooglePlayReady = true;
            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;
            
            // Is it a failure?
            if (result.isFailure())
            {
                complain("请求商品详情失败: " + result);
                return;
            }
            
            JSONObject AProductsList = new JSONObject();
            
            try
            {
                Iterator<String> it = skuList.iterator();
                while (it.hasNext())
                {
                    String Sku = it.next();
                    // Details are looked up only for the current batch in skuList. When a value is
                    // null, org.json's put leaves that key out.
                    AProductsList.put(Sku, inventory.getSkuDetails(Sku));
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            
            final String pruductList = AProductsList.toString();
            
            instance.runOnGLThread(new Runnable()
               {
               @Override
               public void run()
               {
               Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(
                                                                     "paymentManager_android_reqListCallBack", pruductList);
               }
               });
           
            // Owned purchases keyed by SKU, each with orderId, originalJson and signature, which
            // is the shape postBackToConsume reads back.
            JSONObject NoFinishPurchaseList = new JSONObject();
            
            try
            {
                List<String> OwnerList = inventory.getAllOwnedSkus();
                Iterator<String> it = OwnerList.iterator();
                while (it.hasNext())
                {
                    String Sku = it.next();
                    JSONObject transcationObj = new JSONObject();
                    transcationObj.put("orderId", inventory.getPurchase(Sku).getOrderId());
                    transcationObj.put("originalJson", inventory.getPurchase(Sku).toString());
                    transcationObj.put("signature", inventory.getPurchase(Sku).getSignature());
                    
                    NoFinishPurchaseList.put(Sku, transcationObj);
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }

            final String NoFinishPurchased = NoFinishPurchaseList.toString();
            
            instance.runOnGLThread(new Runnable() {
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("paymentManager_android_saveToNoFinishPurchased", NoFinishPurchased);
                }
            });
            
            // Batching continues here. For example, 40 queued IDs give batches of 18, 18 and 4,
            // and Lua gets reqListCallBack and saveToNoFinishPurchased once per batch. Only after
            // the last batch does Lua get start2Loop4FinishTransaction.
            if (returnProductsList.size() > 0)
            {
                readyToPost();
            }
            else
            {
                instance.runOnGLThread(new Runnable()
                                       {
                                       @Override
                                       public void run()
                                       {
                                       Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(
                                                                                             "paymentManager_android_start2Loop4FinishTransaction",
                                                                                             "");
                                       }
                                       });
            }
            
        }
    };
    
    /**
     * Moves the first IDs from the queue into skuList and starts an asynchronous details query
     * whose answer comes back in mGotInventoryListener.
     */
    public static void readyToPost()
    {
        skuList.clear();
        
        // count starts at 1 and is checked before each take, so takes happen at counts 1 through
        // 18.
        int count = 1;
        Iterator<String> it = returnProductsList.iterator();
        while(it.hasNext()){
            if (count == 19)
            {
                // query at most 18 products per request; the rest follow in later requests
                break;
            }
            else
            {
                String ID = it.next();
                skuList.add(ID);
                count++;
            }
        }
        
        // Removes the batch from the queue by value. List.remove drops the first equal element,
        // which is the one just taken because the batch came from the front.
        Iterator<String> itt = skuList.iterator();
        while (itt.hasNext())
        {
            returnProductsList.remove(itt.next());
        }
        
        
        try
        {
            // The true flag together with skuList requests details for this batch.
            // NullPointerException is caught for the case where mHelper is null, before init or
            // after distoryObj.
            mHelper.queryInventoryAsync(true, skuList, null, mGotInventoryListener);
        }
        catch (IabHelper.IabAsyncInProgressException e)
        {
            complain("Error querying inventory. Another async operation in progress.");
            e.printStackTrace();
        }
        catch (NullPointerException e)
        {
            complain("helper 已经不存在");
            e.printStackTrace();
        }
        
        
    }
    
    
    // Callback for when a purchase is finished
    public static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.
    OnIabPurchaseFinishedListener() {
        // Receives the outcome of launchPurchaseFlow.
        public void onIabPurchaseFinished(IabResult result, final Purchase purchase)
        {
            
            // Reset first, so the next toBuy can launch whatever the outcome.
            readyToLanuchPurchase = true;
            
            String initt = "Purchase finished: " + result + ", purchase: " + purchase;
            
            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;
            
            if (result.isFailure())
            {
                complain("Error purchasing: " + result);
                instance.runOnGLThread(new Runnable()
                                       {
                                       @Override
                                       public void run()
                                       {
                                       Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("paymentManager_android_purchaseFailed",curProductID);
                                       }
                                       });
                return;
            }
            
            String OKINITT = "购买成功的商品是：" + purchase.getSku();
            
            // On success the purchase only goes to Lua. Consumption waits until Lua calls
            // postBackToConsume.
            comitToServer(purchase);
        }
    };


    /**
     * Packs originalJson, signature and orderId into JSON and sends it to
     * paymentManager_android_payCallBack. Both new purchases and signature-checked purchases from
     * googlePlay2payment arrive here.
     */
    public static void comitToServer(Purchase purchase) {
        JSONObject transcationObj = new JSONObject();

        try {
            transcationObj.put("originalJson", purchase.toString());
            transcationObj.put("signature", purchase.getSignature());
            transcationObj.put("orderId", purchase.getOrderId());
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        final String  LobjectS = transcationObj.toString();
        instance.runOnGLThread(new Runnable() {
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("paymentManager_android_payCallBack", LobjectS);
            }
        });
    }

    // Callback for when a consumption is finished
    public static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.
    OnConsumeFinishedListener() {
        // Lua is told paymentManager_android_finishTransactionSuccess whether or not consumption
        // succeeded; the result only decides whether complain is called.
        public void onConsumeFinished(Purchase purchase, IabResult result)
        {
            String consuming = "Consumption finished. Purchase: " + purchase + ", result: " + result;
            
            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;
            
            instance.runOnGLThread(new Runnable()
                                   {
                                   @Override
                                   public void run()
                                   {
                                   Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(
                                                                                         "paymentManager_android_finishTransactionSuccess",
                                                                                         "");
                                   }
                                   });
            
            if (!result.isSuccess())
            {
                complain("Error while consuming: " + result);
            }
            
            String thankBuyFinish = TAG;
        }

        
    };
    
    /**
     * Re-queries inventory without requesting SKU details, through the same listener. Lua
     * therefore receives owned purchases again, details are looked up for the last batch still in
     * skuList, and readyToPost runs if IDs remain queued.
     */
    public static void receivedBroadcast()
    {
        try
        {
            mHelper.queryInventoryAsync(mGotInventoryListener);
        }
        catch (IabHelper.IabAsyncInProgressException e)
        {
            complain("Error querying inventory. Another async operation in progress.");
        }
    }
    
    
    public static void complain(String message)
    {
        String wrongInfo = "出错了: " + message;
    }

    
    /**
     * The three lists are read at the same index, so ownedSkus and signatureList must be at least
     * as long as purchaseDataList or get throws IndexOutOfBoundsException. Each entry is checked
     * against base64EncodedPublicKey; entries that pass go to comitToServer and the rest are
     * skipped.
     */
    public static void googlePlay2payment(ArrayList<String> purchaseDataList,ArrayList<String> ownedSkus,ArrayList<String> signatureList){
        for (int i = 0; i < purchaseDataList.size(); ++i) {
            String purchaseData = purchaseDataList.get(i);
            String signature = signatureList.get(i);
            String sku = ownedSkus.get(i);
            
            // verify signature
            if (Security.verifyPurchase(base64EncodedPublicKey, purchaseData, signature)) {
                complain("Sku is owned: " + sku);
                
                try {
                    // A malformed purchaseData string is printed and skipped, and the loop moves
                    // on to the next entry.
                    Purchase googlePlayPurchase = new Purchase(item_type, purchaseData, signature);
                    comitToServer(googlePlayPurchase);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else {
                complain("Purchase signature verification **FAILED**. Not adding item.");
            }
        }
    }
    
    /**
     * Decodes the encoded string selected for the current channel. Each run of digits is read as a
     * decimal number and ended by one non-digit character, and the number is XORed into one
     * character of the result.
     */
    private static String reTheBullent()
    {
        String encodeKVForRealse = "86C82b82/89=82g113i90]85k89k124-112U106k115a112j114O92c34R108E43;89e90X74G94l93K90H90j84e88[90I74.35L90l86=82I82J89m88f124Q80i88'90G74G94L90[99B93U108H110j125[35r115y83M45l35,126s120g80N90Q87B73O74x35a89t40c47'75=47l75X44[108,43p115;34j80F107P92u76M88-80U122'34N80T85-107q74r40u67e112l73g120S67L107=83q94w67o107k119h86'88-122B48U67w109I78G73L72.114/34=45E117n120w78O88I95l76T89M42]105t125V35W89D84E45x113l104z86n119K98i42'113E78x105X45r48S104C72t112=48M66M43f95A79U126Z93g124V113[85s97,34T94k97B121h41v97s82=116E115H48y44z126F90s98Y74d42m117I126'117k126L84v75X99/107I35c81s92[117;93i92O115n45A82j84Z87M52v112j117[120,81s76o34K122c44B73/85U99'86=116t34C110r81b121s124d124'66p98R106I97x105n43J111Z94m85o125H45k109/47v34P124E111j43h107b109[82=40j45Q122U77v113n82q74q126k85h122y35p116L40z84E46c74O83d74T89S112C126X41s34s34t125S42G108]52e84-94V110X108e85m78w78B125o75]66z41x124z43B43Q90k110b105D105a76p127.35-79,94e94l73i74i75o98r48n45G119P40H105d86=98O95u80M119r76L114h34B72P78=42/119S115E120K122v35C98-110r125z82A116N106i81O45i110o47o92R92U67B78C67=35q35z94X46b121O74y105g116n66,108I86n80]83m34w45N111e126u77]47e114n35v114z46u67/78j80P44d89X124U93y76r43.46k86-76R67D44R44F48'121v74L97B126S125R121a44'40i77O115]124=89E67U120B121S116f120C34H83d87f110q105a87U111-88X52k83k118c90h88s90D108N82s95C90-74W90O89p";
        
        String encodeKV;
        String returnKV = "";
        
        // Any channel other than "googleplayVN" uses encodeKVForRealse.
        if (TargetConfigure.getChannel().compareTo("googleplayVN") == 0){
            encodeKV = encodeKVForVN;
        }else{
            encodeKV = encodeKVForRealse;
        }
 
        String everyPerv = "";
        for(int j =0; j < encodeKV.length(); j++)
        {// digits build up a number; any other char ends it and emits the decoded char
            if(encodeKV.charAt(j)>='0' && encodeKV.charAt(j)<= '9')
            {
                everyPerv = everyPerv + encodeKV.charAt(j);
            }
            else
            {
                int vAscii = Integer.parseInt(everyPerv);
                // XOR is associative, so the four constants act as one combined mask on every
                // number.
                int k = (vAscii ^ 0x0B ^ 0x16 ^ 0x11 ^ 0x17);
                char kc = (char) k;
                returnKV = returnKV + kc;
                everyPerv = "";
            }
        }
        return  returnKV;
    }
    
}
