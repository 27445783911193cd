package com.ixriza.ctk.http.report;

/**
 * The startup handler in ReportDispatcher's chain: "startup" rows to the reportStartup endpoint.
 */
public class AppStartReportHandler extends StartupReportHandler {
}
