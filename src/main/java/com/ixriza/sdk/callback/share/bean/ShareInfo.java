/*
 * Mutable bean holding share data. The link fields have public setters, while the image path and
 * bitmap can only be set through the nested Builder. The Builder fills one instance and hands that
 * same instance back from build.
 */
package com.ixriza.sdk.callback.share.bean;

import android.graphics.Bitmap;

/**
 * What to share: a link (url, title, content, image url) or a photo (absolute path or bitmap, content).
 */
public class ShareInfo {
    private String url;
    private String title;
    private String content;
    private String imageUrl;
    /**
     * Has no public setter; only Builder.setImageAbsolutePath fills it.
     */
    private String imageAbsolutePath;
    private Bitmap imageBitmap;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageAbsolutePath() {
        return imageAbsolutePath;
    }

    public Bitmap getImageBitmap() {
        return imageBitmap;
    }

    public static class Builder {
        /**
         * Each Builder owns one ShareInfo, so calling build twice returns the same object, and
         * setters called after build still change it.
         */
        private final ShareInfo info = new ShareInfo();

        public Builder setImageAbsolutePath(String imageAbsolutePath) {
            info.imageAbsolutePath = imageAbsolutePath;
            return this;
        }

        public Builder setImageBitmap(Bitmap imageBitmap) {
            info.imageBitmap = imageBitmap;
            return this;
        }

        /**
         * Writes the same content field as the bean's own setContent, so whichever call comes last
         * wins.
         */
        public Builder setContent(String content) {
            info.content = content;
            return this;
        }

        public ShareInfo build() {
            return info;
        }
    }
}
