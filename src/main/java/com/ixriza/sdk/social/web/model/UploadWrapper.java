/*
 * Read-only upload parameters; params may be null, which WebUploadFileUtil.uploadFile accepts by
 * sending only the file part.
 */
package com.ixriza.sdk.social.web.model;

import java.util.Map;

/**
 * Params of uploadImage: the upload URL, the local image path, the largest size to send (0 for
 * the default) and the form fields sent with it.
 */
public class UploadWrapper {
    private String url;
    private String path;
    private int width;
    private int height;
    private Map<String, String> params;

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Map<String, String> getParams() {
        return params;
    }
}
