/*
 * Broadcast receiver for JPush intents, dispatched by action string. A registration intent
 * triggers a token refresh through PushManager. A custom message, only while the app is in the
 * background, is parsed from JSON into ReceivedPushData and shown through PushNotificationManager
 * on a worker thread. An opened notification launches the app's default launch intent, and a
 * received notification is deliberately left without action.
 */
package com.ixriza.sdk.push.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.component.util.StringUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.push.base.PushManager;
import com.ixriza.sdk.push.base.PushNotificationManager;
import com.ixriza.sdk.push.base.model.ReceivedPushData;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class JPushReceiver extends BroadcastReceiver {

    private void openDefaultIntent() {
        // Nothing happens if the core has no application context yet.
        if (IxriZaCore.getApplicationContext() == null) return;
        Context context = IxriZaCore.getApplicationContext();
        Intent intent = AppUtil.getLaunchIntent(context);
        context.startActivity(intent);
    }

    private void showNotification(Intent intent) {
        // Foreground apps get no system notification for custom messages, so this returns early
        // unless the app is in the background.
        if (!IxriZaCore.isAppRunningOnBackground()) return;
        if (intent.getExtras() == null) return;
        String message = intent.getExtras().getString("cn.jpush.android.MESSAGE");
        if (StringUtil.isEmpty(message)) return;
        try {

            final ReceivedPushData receivedPushData = new ReceivedPushData();
            JsonParser parser = new JsonParser();
            // The payload must be a JSON object with string fields "title" and "u". If either key
            // is missing, get returns null and the call throws. The catch below then swallows it,
            // and no notification is shown.
            JsonObject dataJson = parser.parse(message).getAsJsonObject();
            receivedPushData.setTitle(dataJson.get("title").getAsString());
            receivedPushData.setU(dataJson.get("u").getAsString());
            // A fresh single-thread executor per message runs the notify call off the receiver
            // thread. shutdown lets the already submitted task finish and then frees the thread.
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            executorService.submit(new Runnable() {
                @Override
                public void run() {
                    PushNotificationManager.notify(receivedPushData);
                }
            });
            executorService.shutdown();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        LogUtil.d("JPushReceiver:onReceive action:" + action);
        // A registration broadcast means JPush has a registration ID, so the manager re-reads the
        // token from its registered push instances.
        if (StringUtil.equals(action, "cn.jpush.android.intent.REGISTRATION")) {
            PushManager.getInstance().refreshToken();
        } else if (StringUtil.equals(action, "cn.jpush.android.intent.MESSAGE_RECEIVED")) {
            showNotification(intent);
        } else if (StringUtil.equals(action, "cn.jpush.android.intent.NOTIFICATION_RECEIVED")) {
        } else if (StringUtil.equals(action, "cn.jpush.android.intent.NOTIFICATION_OPENED")) {
            // Tapping a notification always opens the launch screen; the notification's extras are
            // not read here.
            openDefaultIntent();
        }
    }
}
