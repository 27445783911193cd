package com.ixriza.sdk.share.base;

import com.ixriza.sdk.callback.share.ShareCallback;
import com.ixriza.sdk.callback.share.bean.ShareInfo;

/**
 * Share callback of the SDK's own pages; it is also told when a channel has handed the share over.
 */
public interface InnerShareCallback extends ShareCallback {
    void onShareFinish(String platform, ShareInfo shareInfo);
}
