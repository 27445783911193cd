package com.ixriza.sdk.share.base;

import android.app.Activity;
import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.config.IModuleService;
import com.ixriza.sdk.config.SDKConfig;

/**
 * Registers the share channels with ShareManager at SDK start. Channels are separate modules,
 * found by class name; one that is not in the build is skipped.
 */
@Route(path = "/sdk_share/init")
public class ShareModuleService implements IModuleService {

    private static final String[] CHANNELS = {
            "com.ixriza.sdk.share.facebook.FacebookShare",
            "com.ixriza.sdk.share.twitter.TwitterShare",
            "com.ixriza.sdk.share.whatsapp.WhatsAppShare",
            "com.ixriza.sdk.share.wechat.WechatShare$Session",
            "com.ixriza.sdk.share.wechat.WechatShare$Timeline",
            "com.ixriza.sdk.share.instagram.InstagramShare"
    };

    @Override
    public void init(Context context) {
    }

    @Override
    public void initModule(Activity activity, SDKConfig sdkConfig) {
        for (String channel : CHANNELS) {
            try {
                ShareManager.getInstance().addShareInterface((ShareInterface) Class.forName(channel).newInstance());
            } catch (Exception e) {
                LogUtil.d("ShareModuleService: no share channel " + channel);
            }
        }
    }
}
