package com.ixriza.sdk.component.imageloader;

/**
 * Marks a listener set on ImageLoaderOptions that watches the loaded resource.
 */
public interface OnResourceInterceptListener {
}
