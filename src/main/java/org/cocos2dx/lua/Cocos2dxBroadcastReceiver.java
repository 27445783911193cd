/*
 * Turns a "rok_receiver" broadcast into a notification by passing flag, packageName, ticker, title
 * and text from the extras to Cocos2dxNotification.doNotify. Broadcasts with any other action are
 * ignored.
 */
package org.cocos2dx.lua;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Cocos2dxBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        if (action.equals("rok_receiver")) {
            Bundle bundle = intent.getExtras();
            // Bundle.getInt returns 0 when "flag" is absent, so a missing flag is passed on as
            // alarm id 0.
            int alarmId = bundle.getInt("flag");
            String packageName = bundle.getString("packageName");
            String ticker = bundle.getString("ticker");
            String title = bundle.getString("title");
            String text = bundle.getString("text");

            Cocos2dxNotification.doNotify(context, packageName, ticker, title, text, alarmId);

        }
    }
            
}
