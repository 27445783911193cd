/*
 * Read-only holder of one boolean, which stays false unless the field is filled.
 */
package com.ixriza.sdk.social.web.model;

/**
 * The page's ixriza-sdk-field meta values; withHeader tells whether the native header shows.
 */
public class OmtHtmlHeaderMetaModel {
    private boolean withHeader;

    public boolean isWithHeader() {
        return withHeader;
    }
}
