// Stand-in for the Google Play billing helper (the in-app billing sample's Purchase): one purchase as
// the store signs it, its original JSON and signature; toString() gives back the original JSON.
package org.cocos2dx.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

    private final String mItemType;
    private final String mOriginalJson;
    private final String mSignature;
    private final String mOrderId;
    private final String mSku;
    private final String mToken;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        mItemType = itemType;
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mOrderId = o.optString("orderId");
        mSku = o.optString("productId");
        mToken = o.optString("purchaseToken");
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getSku() {
        return mSku;
    }

    public String getSignature() {
        return mSignature;
    }

    String getItemType() {
        return mItemType;
    }

    String getToken() {
        return mToken;
    }

    /** The purchase JSON as the store signed it (the game stores and parses it back). */
    @Override
    public String toString() {
        // The sample's Purchase prefixes the JSON with "PurchaseInfo(type:" and the item type,
        // while this stub returns the original JSON alone.
        return mOriginalJson;
    }
}
