// Stand-in for the share services of Facebook, WeChat and Instagram: their share screen answers once,
// later on the main thread, with success unless a test or the start command's "answer" line set another
// result for the next share.
package com.ixriza.sdk.share.standin;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ixriza.sdk.callback.share.bean.ShareInfo;
import com.ixriza.sdk.share.base.BaseShareInterface;

public final class ShareServiceStandIn {
    public static final int SUCCESS = 0;
    public static final int FAILURE = 1;
    public static final int CANCEL = 2;

    private static int sNextResult = SUCCESS;

    private ShareServiceStandIn() {
    }

    /**
     * For tests and the start command: the result the next share answers with; later shares succeed again.
     */
    public static void setNextResult(int result) {
        sNextResult = result;
    }

    /**
     * The result the next share answers with, which later shares no longer get. The start command
     * answers another app's intent with it too, so that one "answer" line is taken by what comes next.
     */
    public static int takeNextResult() {
        int result = sNextResult;
        sNextResult = SUCCESS;
        return result;
    }

    /**
     * Opens the service's share screen for what is shared; its answer reaches the channel's callback.
     */
    public static void show(final BaseShareInterface channel, String shared) {
        final int result = takeNextResult();
        // No share screen opens in this stub, unlike the real services: the share is only printed,
        // and the queued result answers.
        System.out.println("share -> " + channel.getPlatform() + " " + shared);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                channel.triggerOnShareFinish();
                if (result == CANCEL) {
                    channel.triggerOnShareCancel();
                } else if (result == FAILURE) {
                    channel.triggerOnShareFailure();
                } else {
                    channel.triggerOnShareSuccess();
                }
            }
        });
    }

    /**
     * A photo share: the same checks as a link share, then the service's share screen.
     */
    public static void sharePhoto(BaseShareInterface channel, Activity activity, ShareInfo info) {
        if (!channel.checkIsAvailable(activity)) {
            channel.onUnInstalled(activity);
            return;
        }
        if (activity == null || info == null) {
            channel.triggerOnShareFailure();
            return;
        }
        channel.mShareInfo = info;
        show(channel, TextUtils.isEmpty(info.getImageAbsolutePath()) ? "photo (bitmap)" : info.getImageAbsolutePath());
    }
}
