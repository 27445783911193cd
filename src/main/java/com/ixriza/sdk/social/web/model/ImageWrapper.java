/*
 * Read-only holder of a single string, with a getter and no way to set or change it.
 */
package com.ixriza.sdk.social.web.model;

/**
 * Params of saveImage: {"uri":...}, the image's address.
 */
public class ImageWrapper {
    private String uri;

    public String getUri() {
        return uri;
    }
}
