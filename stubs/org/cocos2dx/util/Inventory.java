// Stand-in for the Google Play billing helper (the in-app billing sample's Inventory): the product
// details and the owned, not yet consumed purchases that one inventory query returned.
package org.cocos2dx.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class Inventory {

    /**
     * Product details are kept as raw JSON, where the sample's Inventory holds SkuDetails objects.
     */
    private final Map<String, JSONObject> mSkuMap = new HashMap<String, JSONObject>();
    private final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    /** The store's details of a queried product, or null when it was not queried. */
    public JSONObject getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    public List<String> getAllOwnedSkus() {
        return new ArrayList<String>(mPurchaseMap.keySet());
    }

    void addSkuDetails(String sku, JSONObject details) {
        mSkuMap.put(sku, details);
    }

    void addPurchase(Purchase p) {
        mPurchaseMap.put(p.getSku(), p);
    }
}
