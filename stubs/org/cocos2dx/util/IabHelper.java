// Stand-in for the Google Play billing helper (the in-app billing sample's IabHelper): a store that
// answers on the UI thread. Setup succeeds, nothing is owned, and a purchase fails as not paid; only a
// test's own call (markPaid) makes the store take the next purchase of a product as paid.
package org.cocos2dx.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Setup, inventory, purchase and consume each finish in a single post to the main looper, and
 * mAsyncOperation allows each helper only one async operation at a time.
 */
public class IabHelper {

    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    static final int IABHELPER_BAD_RESPONSE = -1002;

    private static final String TAG = "IabHelper";
    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String ITEM_TYPE_SUBS = "subs";

    // The store's side, shared by every helper as Google Play is: products paid for by a test's call,
    // and purchases owned until they are consumed.
    private static final Set<String> sPaid = new HashSet<String>();
    private static final Map<String, Purchase> sOwned = new LinkedHashMap<String, Purchase>();

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog = false;
    private boolean mSetupDone = false;
    private boolean mDisposed = false;
    private String mAsyncOperation = null;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /** The stand-in store signs nothing, so the app's key has nothing to check here. */
    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
    }

    /** Tests only: the store takes the next purchase of sku as paid. */
    public static void markPaid(String sku) {
        synchronized (sPaid) {
            sPaid.add(sku);
        }
    }

    private static boolean takePaid(String sku) {
        synchronized (sPaid) {
            return sPaid.remove(sku);
        }
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /**
     * Posts success without binding to any service, unlike the sample, which binds to Google
     * Play's billing service and can report billing as unavailable.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        checkNotDisposed();
        if (mSetupDone) {
            throw new IllegalStateException("IAB helper is already set up.");
        }
        logDebug("Starting in-app billing setup.");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDisposed) return;
                mSetupDone = true;
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        queryInventoryAsync(false, null, null, listener);
    }

    /**
     * With querySkuDetails, each product gets only productId and type, while the sample fetches
     * full details such as price and title from Google Play.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, List<String> moreItemSkus,
                                    List<String> moreSubsSkus, final QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        checkSetupDone("queryInventory");
        flagStartAsync("refresh inventory");
        final List<String> itemSkus = moreItemSkus == null ? new ArrayList<String>() : new ArrayList<String>(moreItemSkus);
        final List<String> subsSkus = moreSubsSkus == null ? new ArrayList<String>() : new ArrayList<String>(moreSubsSkus);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                flagEndAsync();
                if (mDisposed) return;
                Inventory inv = new Inventory();
                try {
                    if (querySkuDetails) {
                        addDetails(inv, itemSkus, ITEM_TYPE_INAPP);
                        addDetails(inv, subsSkus, ITEM_TYPE_SUBS);
                    }
                } catch (JSONException e) {
                    listener.onQueryInventoryFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Bad response: " + e), null);
                    return;
                }
                synchronized (sOwned) {
                    for (Purchase p : sOwned.values()) {
                        inv.addPurchase(p);
                    }
                }
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inv);
            }
        });
    }

    /**
     * No purchase screen is started and requestCode is only logged, while the sample starts Google
     * Play's purchase activity and delivers its result through handleActivityResult.
     */
    public void launchPurchaseFlow(Activity act, final String sku, int requestCode,
                                   final OnIabPurchaseFinishedListener listener) throws IabAsyncInProgressException {
        checkSetupDone("launchPurchaseFlow");
        flagStartAsync("launchPurchaseFlow");
        logDebug("Purchase flow for " + sku + " (request " + requestCode + ")");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                flagEndAsync();
                if (mDisposed) return;
                IabResult result;
                Purchase purchase = null;
                synchronized (sOwned) {
                    if (sOwned.containsKey(sku)) {
                        result = new IabResult(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, "Item already owned: " + sku);
                    } else if (!takePaid(sku)) {
                        result = new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "Purchase not paid: " + sku);
                    } else {
                        try {
                            purchase = newPurchase(sku);
                            sOwned.put(sku, purchase);
                            result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
                        } catch (JSONException e) {
                            result = new IabResult(IABHELPER_BAD_RESPONSE, "Bad purchase data: " + e);
                        }
                    }
                }
                listener.onIabPurchaseFinished(result, result.isSuccess() ? purchase : null);
            }
        });
    }

    /** The stand-in store answers without an activity, so no activity result is a purchase result. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
            throws IabAsyncInProgressException {
        checkSetupDone("consume");
        flagStartAsync("consume");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                flagEndAsync();
                if (mDisposed) return;
                IabResult result;
                synchronized (sOwned) {
                    Purchase owned = sOwned.get(purchase.getSku());
                    if (owned != null && owned.getToken().equals(purchase.getToken())) {
                        sOwned.remove(purchase.getSku());
                        result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
                    } else {
                        result = new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned: " + purchase.getSku());
                    }
                }
                listener.onConsumeFinished(purchase, result);
            }
        });
    }

    /**
     * Disposes at once, even during an async operation, while the sample defers disposal until
     * that operation ends and then unbinds its service.
     */
    public void disposeWhenFinished() {
        logDebug("Disposing.");
        mSetupDone = false;
        mDisposed = true;
    }

    private Purchase newPurchase(String sku) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("orderId", "GPA." + UUID.randomUUID());
        o.put("packageName", mContext.getPackageName());
        o.put("productId", sku);
        o.put("purchaseTime", System.currentTimeMillis());
        o.put("purchaseState", 0);
        o.put("purchaseToken", UUID.randomUUID().toString());
        // The stand-in store holds no signing key: its purchases carry an empty signature.
        return new Purchase(ITEM_TYPE_INAPP, o.toString(), "");
    }

    private static void addDetails(Inventory inv, List<String> skus, String type) throws JSONException {
        for (String sku : skus) {
            JSONObject d = new JSONObject();
            d.put("productId", sku);
            d.put("type", type);
            inv.addSkuDetails(sku, d);
        }
    }

    private void checkNotDisposed() {
        if (mDisposed) {
            throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
        }
    }

    private void checkSetupDone(String operation) {
        checkNotDisposed();
        if (!mSetupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    private synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (mAsyncOperation != null) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        mAsyncOperation = operation;
        logDebug("Starting async operation: " + operation);
    }

    private synchronized void flagEndAsync() {
        logDebug("Ending async operation: " + mAsyncOperation);
        mAsyncOperation = null;
    }

    private void logDebug(String msg) {
        if (mDebugLog) Log.d(TAG, msg);
    }
}
