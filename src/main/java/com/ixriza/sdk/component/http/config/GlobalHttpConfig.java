/*
 * Process-wide singleton holding the interceptor list that IxriZaHttp builds its clients from,
 * plus the retry settings. The list is guarded by its own monitor, while the retry values are
 * volatile fields read without locking.
 */
package com.ixriza.sdk.component.http.config;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;

/**
 * Settings shared by every API service: the global interceptors and the retry policy that
 * SdkUrlInterceptor reads.
 */
public class GlobalHttpConfig {
    /**
     * Total attempts per request on one host; SdkUrlInterceptor adds one when a retry host exists.
     */
    private static final int DEFAULT_RETRY_COUNT = 2;
    /**
     * One second between attempts by default.
     */
    private static final long DEFAULT_RETRY_DELAY_MILLIS = 1000L;

    /**
     * Volatile for the double-checked lazy creation in getInstance.
     */
    private static volatile GlobalHttpConfig instance;

    private final List<Interceptor> interceptors = new ArrayList<>();
    private volatile int retryCount = DEFAULT_RETRY_COUNT;
    private volatile long retryDelay = DEFAULT_RETRY_DELAY_MILLIS;

    private GlobalHttpConfig() {
    }

    public static GlobalHttpConfig getInstance() {
        if (instance == null) {
            synchronized (GlobalHttpConfig.class) {
                if (instance == null) {
                    instance = new GlobalHttpConfig();
                }
            }
        }
        return instance;
    }

    /**
     * The interceptor applies to every API service created afterwards. The same instance is added
     * only once.
     */
    public GlobalHttpConfig addInterceptor(Interceptor interceptor) {
        if (interceptor != null) {
            synchronized (interceptors) {
                // contains compares with equals, so an interceptor equal to one already present is
                // also skipped. Adding a duplicate leaves the list, and so IxriZaHttp's client,
                // unchanged.
                if (!interceptors.contains(interceptor)) {
                    interceptors.add(interceptor);
                }
            }
        }
        return this;
    }

    /**
     * A copy, in the order they were added.
     */
    public List<Interceptor> getInterceptors() {
        synchronized (interceptors) {
            // Returning a copy lets callers iterate and keep it without holding the lock;
            // IxriZaHttp compares these copies to detect additions.
            return new ArrayList<>(interceptors);
        }
    }

    public int getRetryCount() {
        return retryCount;
    }

    /**
     * Delay between attempts, in milliseconds.
     */
    public long getRetryDelay() {
        return retryDelay;
    }
}
