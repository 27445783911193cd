/*
 * Abstract with empty hooks, so callers override only the steps they need.
 */
package com.ixriza.sdk.user.base;

public abstract class UserApiActionCallback {

    public void onSuccess() {}

    public void onStart() {}

    public void onComplete() {}
}
