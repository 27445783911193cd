package com.ixriza.sdk.report.base;

import android.os.Bundle;

import com.ixriza.sdk.callback.report.bean.IxriZaDataPlatform;

import java.util.Map;

/**
 * One report platform. ReportManager hands every report to each registered instance.
 */
public interface IReportInstance {

    void reportStartup();

    void reportError(String errorName, String errorReason);

    void reportRegister();

    void reportLogin();

    void reportSdkReport(String tableName, String eventName);

    void reportSdkReport(Map<String, Object> params);

    void reportEnterGiftBagStore();

    void reportFinishGuide();

    void reportAlliance();

    void reportEnterGameStore();

    void reportStartCheckOut();

    void reportCancelPay();

    void reportPay(String price);

    void reportLevelUp(String level);

    void reportRoleGender(int gender);

    void reportAddToCart();

    void reportEvent(String eventName, Map<String, String> eventInfo);

    void reportChannel(Map<String, Object> params);

    void reportClientEvent(String eventName, Map<String, Object> eventInfo);

    void reportShare();

    void reportConsumerGold();

    void reportGetGift();

    void reportPvp();

    void reportJoinGroup();

    void reportOnline();

    IxriZaDataPlatform getPlatformName();

    void reportCustomEvent(String eventName, Bundle eventInfo);
}
