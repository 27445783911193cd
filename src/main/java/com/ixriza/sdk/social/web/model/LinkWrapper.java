/*
 * Read-only holder of one link string, exposed through a getter with no setter.
 */
package com.ixriza.sdk.social.web.model;

/**
 * Params of openLink and openGooglePlayLink: {"link":...}.
 */
public class LinkWrapper {
    private String link;

    public String getLink() {
        return link;
    }
}
