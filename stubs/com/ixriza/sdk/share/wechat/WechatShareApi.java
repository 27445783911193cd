// Stand-in for the WeChat OpenSDK share request (SendMessageToWX) and the WeChat app: a share is parked and goes
// through the SDK's WeChat entry screen (WechatCallbackActivity, type 2); doShare hands it to WeChat, which
// answers at <package>.wxapi.WXEntryActivity; handleShareResult gives the answer to the share channel.
package com.ixriza.sdk.share.wechat;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.ixriza.sdk.config.WechatConfig;
import com.ixriza.sdk.entry.activity.WechatCallbackActivity;
import com.ixriza.sdk.share.base.BaseShareInterface;

import java.util.UUID;

public class WechatShareApi {

    private static final String EXTRA_COMMAND_TYPE = "_wxapi_command_type";
    private static final String EXTRA_ERROR_CODE = "_wxapi_baseresp_errcode";
    private static final String EXTRA_TRANSACTION = "_wxapi_baseresp_transaction";
    private static final int COMMAND_SENDMESSAGE = 2;
    private static final int ERR_OK = 0;
    private static final int ERR_USER_CANCEL = -2;

    private static final WechatShareApi INSTANCE = new WechatShareApi();

    private BaseShareInterface channel;
    private String transaction;

    public static WechatShareApi getInstance() {
        return INSTANCE;
    }

    /** How a WeChat share channel sends its share: parked, then through the WeChat entry screen. */
    public synchronized void share(Activity activity, BaseShareInterface channel) {
        this.channel = channel;
        this.transaction = null;
        activity.startActivity(WechatCallbackActivity.newIntent(activity, WechatConfig.CALLBACK_TYPE_SHARE));
    }

    /** Hands the parked share to WeChat, which answers at the WXEntryActivity alias. */
    public synchronized void doShare(final Activity activity) {
        if (channel == null) {
            return;
        }
        transaction = UUID.randomUUID().toString().replace("-", "");
        // WeChat gets no SendMessageToWX request in this stub: the answer intent that WeChat would
        // send back is built and started here.
        final Intent answer = new Intent()
                .setClassName(activity.getPackageName(), activity.getPackageName() + ".wxapi.WXEntryActivity")
                .putExtra(EXTRA_COMMAND_TYPE, COMMAND_SENDMESSAGE)
                .putExtra(EXTRA_ERROR_CODE, ERR_OK)
                .putExtra(EXTRA_TRANSACTION, transaction);
        System.out.println("wechat -> share " + channel.getPlatform()
                + (channel.mShareInfo != null ? " " + channel.mShareInfo.getUrl() : ""));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                activity.startActivity(answer);
            }
        });
    }

    /** Gives WeChat's answer to the parked share to its channel; other intents are ignored. */
    public void handleShareResult(Intent intent) {
        BaseShareInterface shared;
        synchronized (this) {
            if (intent == null || channel == null || transaction == null
                    || intent.getIntExtra(EXTRA_COMMAND_TYPE, 0) != COMMAND_SENDMESSAGE
                    || !transaction.equals(intent.getStringExtra(EXTRA_TRANSACTION))) {
                return;
            }
            shared = channel;
            channel = null;
            transaction = null;
        }
        int errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, -1);
        shared.triggerOnShareFinish();
        if (errorCode == ERR_OK) {
            shared.triggerOnShareSuccess();
        } else if (errorCode == ERR_USER_CANCEL) {
            shared.triggerOnShareCancel();
        } else {
            shared.triggerOnShareFailure();
        }
    }
}
