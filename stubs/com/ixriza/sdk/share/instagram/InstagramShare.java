// Stand-in for the Instagram share module (needs the app com.instagram.android): share channel "instagram", a
// picture share (the share image, the server's share picture or the default one), answered by ShareServiceStandIn.
package com.ixriza.sdk.share.instagram;

import android.app.Activity;

import com.ixriza.sdk.callback.share.bean.ShareInfo;
import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.share.base.PictureShareInterface;
import com.ixriza.sdk.share.base.R;
import com.ixriza.sdk.share.base.ShareViewModel;
import com.ixriza.sdk.share.standin.ShareServiceStandIn;

public class InstagramShare extends PictureShareInterface {

    @Override
    public void init() {
        mViewModel = new ShareViewModel(R.string.sdk_share_instagram);
    }

    @Override
    public String getPlatform() {
        return "instagram";
    }

    @Override
    public boolean checkIsAvailable(Activity activity) {
        return activity == null || AppUtil.isPackageInstalled(activity, "com.instagram.android");
    }

    @Override
    public void onPictureShare(Activity activity, String picturePath) {
        ShareServiceStandIn.show(this, picturePath);
    }

    @Override
    public void sharePhoto(Activity activity, ShareInfo info) {
        ShareServiceStandIn.sharePhoto(this, activity, info);
    }
}
