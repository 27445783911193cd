package com.ixriza.sdk.share.twitter;

import com.ixriza.sdk.share.base.R;
import com.ixriza.sdk.share.base.SendIntentShareInterface;
import com.ixriza.sdk.share.base.ShareViewModel;

/**
 * Share channel "twitter": the share goes to the app com.twitter.android by ACTION_SEND.
 */
public class TwitterShare extends SendIntentShareInterface {

    @Override
    public void init() {
        mViewModel = new ShareViewModel(R.string.sdk_share_twitter);
    }

    @Override
    public String getPlatform() {
        return "twitter";
    }

    @Override
    public String getTargetPackage() {
        return "com.twitter.android";
    }

    @Override
    public int getRequestCode() {
        return 30201;
    }
}
