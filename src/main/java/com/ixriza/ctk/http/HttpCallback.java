/*
 * Callback base for one CTK request: subclasses must supply onSuccess, and may override onError as
 * long as they call super so onFailure still runs.
 */
package com.ixriza.ctk.http;

/**
 * Result of one CTK request. onError receives every failure (transport or
 * ServerBusinessException) and hands it to onFailure.
 */
public abstract class HttpCallback {

    /**
     * @param data the envelope's "data" as JSON text, or null when there is none.
     */
    public abstract void onSuccess(String data);

    public void onFailure(Throwable throwable) {
    }

    public void onError(Throwable throwable) {
        onFailure(throwable);
    }
}
