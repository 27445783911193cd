// Stand-in for the Facebook share module (Facebook SDK share dialog): share channel "facebook", answered by
// ShareServiceStandIn. Facebook's dialog falls back to the web, so it needs no installed app.
package com.ixriza.sdk.share.facebook;

import android.app.Activity;

import com.ixriza.sdk.callback.share.bean.ShareInfo;
import com.ixriza.sdk.share.base.BaseShareInterface;
import com.ixriza.sdk.share.base.R;
import com.ixriza.sdk.share.base.ShareViewModel;
import com.ixriza.sdk.share.standin.ShareServiceStandIn;

public class FacebookShare extends BaseShareInterface {

    @Override
    public void init() {
        mViewModel = new ShareViewModel(R.string.sdk_share_facebook);
    }

    @Override
    public String getPlatform() {
        return "facebook";
    }

    @Override
    public void onShare(Activity activity) {
        ShareServiceStandIn.show(this, mShareInfo.getUrl());
    }

    @Override
    public void sharePhoto(Activity activity, ShareInfo info) {
        ShareServiceStandIn.sharePhoto(this, activity, info);
    }
}
