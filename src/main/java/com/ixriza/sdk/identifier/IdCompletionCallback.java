/*
 * A one-method callback with no arguments, so listeners read the ids from elsewhere once it fires.
 */
package com.ixriza.sdk.identifier;

/**
 * Told once, on the main thread, when the device ids are ready.
 */
public interface IdCompletionCallback {

    void onComplete();
}
