package com.ixriza.sdk.social.faq;

public class IsShowFaqAidWrapper {
    private boolean isShowAid;

    public boolean isShowAid() {
        return isShowAid;
    }
}
