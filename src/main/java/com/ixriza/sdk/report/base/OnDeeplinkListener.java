package com.ixriza.sdk.report.base;

/**
 * Deep-link listener kept by ReportManager.
 */
public interface OnDeeplinkListener {
}
