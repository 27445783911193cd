/*
 * Callback for a runtime permission request, with one method for a full grant and another that
 * lists the refusals.
 */
package com.ixriza.sdk.component.permission;

import java.util.List;

/**
 * Result of a runtime permission request.
 */
public interface OnPermissionResultListener {

    void onGranted();

    /**
     * permissions: the ones the user refused.
     */
    void onDenied(List<String> permissions);
}
