/*
 * Four named environments that an SDK build can be pointed at.
 */
package com.ixriza.sdk.core.http;

/**
 * The host table the SDK talks to.
 */
public enum OneMTSDKHttpEnvironment {
    DEV,
    DEBUG,
    BETA,
    RELEASE
}
