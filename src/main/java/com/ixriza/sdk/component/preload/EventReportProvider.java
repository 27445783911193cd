/*
 * Receives one report per preload failure, all three parts as plain strings.
 */
package com.ixriza.sdk.component.preload;

/**
 * Told about preload failures: where it happened, what (url or manifest) and the stack trace.
 */
public interface EventReportProvider {
    void report(String where, String what, String exception);
}
