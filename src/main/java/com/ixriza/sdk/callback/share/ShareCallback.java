/*
 * Callback interface that reports how a single share request ended.
 */
package com.ixriza.sdk.callback.share;

/**
 * Result of one share. Exactly one of the three is called, on the main thread.
 */
public interface ShareCallback {
    void onShareSuccess();

    void onShareFailed();

    void onShareCancel();
}
