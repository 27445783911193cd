// Stand-in for the WeChat share module (WeChat SDK, needs the app com.tencent.mm): share channels "wxsession"
// (friends) and "wxtimeline" (moments), answered by ShareServiceStandIn.
package com.ixriza.sdk.share.wechat;

import android.app.Activity;

import com.ixriza.sdk.callback.share.bean.ShareInfo;
import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.share.base.BaseShareInterface;
import com.ixriza.sdk.share.base.R;
import com.ixriza.sdk.share.base.ShareViewModel;
import com.ixriza.sdk.share.standin.ShareServiceStandIn;

public abstract class WechatShare extends BaseShareInterface {

    @Override
    public void init() {
        mViewModel = new ShareViewModel(R.string.sdk_share_wechat);
    }

    @Override
    public boolean checkIsAvailable(Activity activity) {
        return activity == null || AppUtil.isPackageInstalled(activity, "com.tencent.mm");
    }

    @Override
    public void onShare(Activity activity) {
        ShareServiceStandIn.show(this, mShareInfo.getUrl());
    }

    @Override
    public void sharePhoto(Activity activity, ShareInfo info) {
        ShareServiceStandIn.sharePhoto(this, activity, info);
    }

    public static class Session extends WechatShare {
        @Override
        public String getPlatform() {
            return "wxsession";
        }
    }

    public static class Timeline extends WechatShare {
        @Override
        public String getPlatform() {
            return "wxtimeline";
        }
    }
}
