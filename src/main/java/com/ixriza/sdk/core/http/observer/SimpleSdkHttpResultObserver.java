/*
 * Lets requests whose reply is not needed reuse the base observer's handling.
 */
package com.ixriza.sdk.core.http.observer;

/**
 * An SDK request observer for calls whose reply data nobody reads.
 */
public class SimpleSdkHttpResultObserver extends SdkHttpResultObserver {

    public SimpleSdkHttpResultObserver() {
        super();
    }

    /**
     * showToast is passed unchanged to the base observer.
     */
    public SimpleSdkHttpResultObserver(boolean showToast) {
        super(showToast);
    }

    /**
     * Deliberately empty, so the reply content is dropped.
     */
    @Override
    public void onSuccess(String rspDataContent) {
    }
}
