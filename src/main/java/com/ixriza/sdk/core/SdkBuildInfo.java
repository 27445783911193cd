/*
 * Holds the SDK's fixed version and publish date behind one eagerly made instance. Both getters
 * return constants, so every caller sees the same values.
 */
package com.ixriza.sdk.core;

/**
 * Build identity of the SDK, sent as clientversion and shown in the account centre.
 */
public class SdkBuildInfo {

    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final SdkBuildInfo INSTANCE = new SdkBuildInfo();

    private static final String SDK_VERSION = "3.0.0";
    private static final String PUBLISH_DATE = "20201201";

    public static SdkBuildInfo getInstance() {
        return INSTANCE;
    }

    public String getSdkVersion() {
        return SDK_VERSION;
    }

    public String getPublishDate() {
        return PUBLISH_DATE;
    }
}
