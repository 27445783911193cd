/*
 * Adds to the three share outcomes a failure form that carries a numeric reason code.
 */
package com.ixriza.sdk.callback.share;

/**
 * Photo share result. Besides the share results, a request that never reaches a platform fails
 * with a code: 1 = no activity or image, 5 = no such platform.
 */
public interface PhotoShareCallback extends ShareCallback {
    void onShareFailed(int code);
}
