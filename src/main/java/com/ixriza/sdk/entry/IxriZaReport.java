/*
 * Game-facing report calls. Each one-line method maps to a ReportManager method, sometimes under a
 * different name: logError goes to reportError and logClient goes to reportClientEvent.
 */
package com.ixriza.sdk.entry;

import com.ixriza.sdk.report.base.ReportManager;

import java.util.Map;

/**
 * Static facade of the report module. Every call is passed to ReportManager, which hands it to
 * each registered report platform.
 */
public class IxriZaReport {

    public static void reportPay(String price) {
        // The price is passed on as text, and any parsing is left to ReportManager.
        ReportManager.getInstance().reportPay(price);
    }

    public static void logError(String errorName, String errorReason) {
        ReportManager.getInstance().reportError(errorName, errorReason);
    }

    public static void logEvent(String eventName, Map<String, String> eventInfo) {
        // logEvent takes string values, while logClient takes object values. Keep the two apart
        // when adding events.
        ReportManager.getInstance().reportEvent(eventName, eventInfo);
    }

    public static void logClient(String eventName, Map<String, Object> eventInfo) {
        // Goes to reportClientEvent, which is a separate path from reportEvent.
        ReportManager.getInstance().reportClientEvent(eventName, eventInfo);
    }

    public static void reportLevelUp(String level) {
        ReportManager.getInstance().reportLevelUp(level);
    }

    /**
     * This call and the ones below carry no data; only which method is called tells the events
     * apart.
     */
    public static void reportFinishGuide() {
        ReportManager.getInstance().reportFinishGuide();
    }

    public static void reportEnterGiftBagStore() {
        ReportManager.getInstance().reportEnterGiftBagStore();
    }

    public static void reportEnterGameStore() {
        ReportManager.getInstance().reportEnterGameStore();
    }

    public static void reportStartCheckOut() {
        ReportManager.getInstance().reportStartCheckOut();
    }

    public static void reportCancelPay() {
        ReportManager.getInstance().reportCancelPay();
    }

    public static void reportConsumerGold() {
        ReportManager.getInstance().reportConsumerGold();
    }

    public static void reportPvp() {
        ReportManager.getInstance().reportPvp();
    }

    public static void reportAlliance() {
        ReportManager.getInstance().reportAlliance();
    }

    public static void reportGetGift() {
        ReportManager.getInstance().reportGetGift();
    }

    public static void reportJoinGroup() {
        ReportManager.getInstance().reportJoinGroup();
    }
}
