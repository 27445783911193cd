/*
 * Forwards each received broadcast to AndroidPayment.receivedBroadcast, but only while
 * AndroidPayment has a helper; otherwise the broadcast is dropped.
 */
package org.cocos2dx.lua;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by AndroidPayment once billing is set up, for Google Play's PURCHASES_UPDATED broadcast
 * (e.g. a promotion code redeemed in the store): the inventory is queried again.
 */
public class PromotionCodeBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AndroidPayment.getHelper() != null) {
            AndroidPayment.receivedBroadcast();
        }
    }
}
