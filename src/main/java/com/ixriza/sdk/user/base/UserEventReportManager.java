/*
 * Singleton that turns security-code events into maps and sends each to
 * ReportProvider.reportBusinessData under an event key. Clicks carry from and action; the five
 * ByClient methods all go through logClientRefusal, which tags the map with source client and the
 * code, and they differ only in the key.
 */
package com.ixriza.sdk.user.base;

import com.ixriza.sdk.core.provider.ReportProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Security-code analytics: each event goes to the report module as business data.
 */
public class UserEventReportManager {

    /**
     * Created eagerly, so getInstance never returns null and needs no locking.
     */
    private static final UserEventReportManager instance = new UserEventReportManager();

    public static UserEventReportManager getInstance() {
        return instance;
    }

    private UserEventReportManager() {
    }

    /**
     * from is the screen (account, bindAccount, securitycodeVerify), action open or close.
     */
    public void logSecurityCodeClick(String from, String action) {
        // A fresh map per call, so no two reports share data.
        Map<String, Object> data = new HashMap<>();
        data.put("from", from);
        data.put("action", action);
        ReportProvider.reportBusinessData("securityCodeClick", data);
    }

    public void logSecurityCodeSetByClient(int code) {
        logClientRefusal("securityCodeSet", code);
    }

    public void logSecurityCodeVerifyByClient(int code) {
        logClientRefusal("securityCodeVerify", code);
    }

    public void logSecurityCodeModifyByClient(int code) {
        logClientRefusal("securityCodeModify", code);
    }

    public void logSecurityCodeCloseByClient(int code) {
        logClientRefusal("securityCodeClose", code);
    }

    public void logSecurityCodeCloseByMailByClient(int code) {
        logClientRefusal("securityCodeCloseByMail", code);
    }

    /**
     * An entry refused before any request: 1 bad format, 2 the two new entries differ.
     */
    private void logClientRefusal(String eventKey, int code) {
        // Example: logSecurityCodeSetByClient(2) reports key securityCodeSet with source client
        // and code 2.
        Map<String, Object> data = new HashMap<>();
        data.put("source", "client");
        data.put("code", code);
        ReportProvider.reportBusinessData(eventKey, data);
    }
}
