/*
 * Read-only holder of two messages and a permission array; isPermissionsEmpty lets callers test
 * the array without a separate null check.
 */
package com.ixriza.sdk.social.web.model;

/**
 * Params of requestPermission and requestSDCardPermission: the messages shown before asking and
 * after a refusal, and the Android permissions asked.
 */
public class PermissionWrapper {
    private String requestMsg;
    private String deniedMsg;
    private String[] permissions;

    public String getRequestMsg() {
        return requestMsg;
    }

    public String getDeniedMsg() {
        return deniedMsg;
    }

    public String[] getPermissions() {
        return permissions;
    }

    /**
     * Null and a zero-length array count alike: permissions null gives true, an empty array gives
     * true, one entry gives false.
     */
    public boolean isPermissionsEmpty() {
        return permissions == null || permissions.length == 0;
    }
}
