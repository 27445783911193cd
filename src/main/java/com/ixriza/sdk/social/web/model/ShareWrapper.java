/*
 * Read-only share parameters: type and url are read directly, while toShareInfo copies url, title,
 * content and imageUrl into a ShareInfo.
 */
package com.ixriza.sdk.social.web.model;

import com.ixriza.sdk.callback.share.bean.ShareInfo;

/**
 * Params of share: the platform type (see SocialJsInterface) and the link to share.
 */
public class ShareWrapper {
    private int type;
    private String url;
    private String title;
    private String content;
    private String imageUrl;

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    /**
     * type is not copied, so the caller must read it through getType; each call builds a fresh
     * ShareInfo.
     */
    public ShareInfo toShareInfo() {
        ShareInfo shareInfo = new ShareInfo();
        shareInfo.setUrl(url);
        shareInfo.setTitle(title);
        shareInfo.setContent(content);
        shareInfo.setImageUrl(imageUrl);
        return shareInfo;
    }
}
