package com.ixriza.sdk.share.whatsapp;

import com.ixriza.sdk.share.base.R;
import com.ixriza.sdk.share.base.SendIntentShareInterface;
import com.ixriza.sdk.share.base.ShareViewModel;

/**
 * Share channel "whatsapp": the share goes to the app com.whatsapp by ACTION_SEND.
 */
public class WhatsAppShare extends SendIntentShareInterface {

    @Override
    public void init() {
        mViewModel = new ShareViewModel(R.string.sdk_share_whatsapp);
    }

    @Override
    public String getPlatform() {
        return "whatsapp";
    }

    @Override
    public String getTargetPackage() {
        return "com.whatsapp";
    }

    @Override
    public int getRequestCode() {
        return 30202;
    }
}
