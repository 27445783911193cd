package com.ixriza.sdk.share.base;

import android.app.Activity;
import android.content.Intent;

import com.ixriza.sdk.callback.share.ShareCallback;
import com.ixriza.sdk.callback.share.bean.ShareInfo;

/**
 * One share channel, registered with ShareManager under its platform name.
 */
public interface ShareInterface {
    String getPlatform();

    ShareViewModel getViewModel();

    boolean checkIsAvailable(Activity activity);

    void release();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void setShareCallback(ShareCallback callback);

    void share(Activity activity, ShareInfo info);

    void sharePhoto(Activity activity, ShareInfo info);

    /**
     * Does the channel's own share once the share info is checked and set.
     */
    void onShare(Activity activity);
}
