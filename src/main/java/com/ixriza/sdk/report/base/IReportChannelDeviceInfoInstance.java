package com.ixriza.sdk.report.base;

/**
 * Device-info provider of one channel, kept by ReportChannelDeviceInfoManager.
 */
public interface IReportChannelDeviceInfoInstance {
}
