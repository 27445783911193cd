package com.ixriza.sdk.report.ctk;

import android.os.Bundle;

import com.ixriza.ctk.report.ReportManager;
import com.ixriza.sdk.callback.report.bean.IxriZaDataPlatform;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.report.base.IReportInstance;

import java.util.HashMap;
import java.util.Map;

/**
 * The CTK report platform: each report goes to the CTK handler of its kind. Reports that only
 * other platforms record on their own (pay, level, store visits and the like) reach CTK as the
 * "l_sdk_reportevent" counts that ReportManager sends with each of them through reportSdkReport.
 */
class CtkReportInstance implements IReportInstance {

    private ReportManager ctk() {
        return ReportManager.getInstance();
    }

    @Override
    public void reportStartup() {
        ctk().reportStartup(new HashMap<String, Object>());
    }

    @Override
    public void reportError(String errorName, String errorReason) {
        Map<String, Object> params = new HashMap<>();
        params.put("error_name", errorName);
        params.put("error_reason", errorReason);
        ctk().reportError(params);
    }

    @Override
    public void reportRegister() {
    }

    @Override
    public void reportLogin() {
        ctk().reportLogin(playerParams());
    }

    @Override
    public void reportSdkReport(String tableName, String eventName) {
        Map<String, Object> params = new HashMap<>();
        params.put("tablename", tableName);
        params.put("eventname", eventName);
        ctk().reportSdk(params);
    }

    @Override
    public void reportSdkReport(Map<String, Object> params) {
        ctk().reportSdk(new HashMap<>(params));
    }

    @Override
    public void reportEnterGiftBagStore() {
    }

    @Override
    public void reportFinishGuide() {
        ctk().reportGuide(playerParams());
    }

    @Override
    public void reportAlliance() {
    }

    @Override
    public void reportEnterGameStore() {
    }

    @Override
    public void reportStartCheckOut() {
    }

    @Override
    public void reportCancelPay() {
    }

    @Override
    public void reportPay(String price) {
    }

    @Override
    public void reportLevelUp(String level) {
    }

    @Override
    public void reportRoleGender(int gender) {
    }

    @Override
    public void reportAddToCart() {
    }

    @Override
    public void reportEvent(String eventName, Map<String, String> eventInfo) {
        Map<String, Object> params = new HashMap<>();
        if (eventInfo != null) {
            params.putAll(eventInfo);
        }
        ctk().reportTagged(eventName, params);
    }

    @Override
    public void reportChannel(Map<String, Object> params) {
    }

    @Override
    public void reportClientEvent(String eventName, Map<String, Object> eventInfo) {
        ctk().reportNamed(eventName, eventInfo == null ? new HashMap<String, Object>() : new HashMap<>(eventInfo));
    }

    @Override
    public void reportShare() {
    }

    @Override
    public void reportConsumerGold() {
    }

    @Override
    public void reportGetGift() {
    }

    @Override
    public void reportPvp() {
    }

    @Override
    public void reportJoinGroup() {
    }

    @Override
    public void reportOnline() {
        ctk().reportOnline(playerParams());
    }

    @Override
    public IxriZaDataPlatform getPlatformName() {
        return IxriZaDataPlatform.IXRIZA;
    }

    @Override
    public void reportCustomEvent(String eventName, Bundle eventInfo) {
        Map<String, Object> params = new HashMap<>();
        if (eventInfo != null) {
            for (String key : eventInfo.keySet()) {
                params.put(key, eventInfo.get(key));
            }
        }
        ctk().reportTagged(eventName, params);
    }

    /**
     * The player the game announced with gameOnline; empty before that.
     */
    private Map<String, Object> playerParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("player_id", IxriZaCore.getGamePlayerId());
        params.put("server_id", IxriZaCore.getGameServerId());
        params.put("vip_level", IxriZaCore.getGamePlayerVipLevel());
        return params;
    }
}
