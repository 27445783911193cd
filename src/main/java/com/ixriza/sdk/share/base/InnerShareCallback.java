package com.ixriza.sdk.share.base;

import com.ixriza.sdk.callback.share.ShareCallback;
import com.ixriza.sdk.callback.share.bean.ShareInfo;

/**
 * Share callback of the SDK's own pages; it is also told, with the platform, when a channel's share
 * comes back, before the result.
 */
public interface InnerShareCallback extends ShareCallback {
    void onShareFinish(String platform, ShareInfo shareInfo);
}
