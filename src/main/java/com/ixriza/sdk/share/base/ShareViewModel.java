package com.ixriza.sdk.share.base;

/**
 * What a channel shows of itself: its display name.
 */
public class ShareViewModel {
    private final int mNameResId;

    public ShareViewModel(int nameResId) {
        mNameResId = nameResId;
    }

    public int getNameResId() {
        return mNameResId;
    }
}
