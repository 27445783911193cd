/*
 * Singleton that fans every analytics event out to the registered IReportInstance implementations,
 * in registration order. Most event methods also send a counting record through reportSdkReport to
 * table "l_sdk_reportevent" under a fixed event name. Pay and level-up events send a parameter map
 * instead. Custom events are instead routed per platform through internalReport, with the string
 * map first copied into a Bundle. Some methods wrap the whole loop in one try, and others catch
 * per instance, which decides whether one failing instance blocks the rest.
 */
package com.ixriza.sdk.report.base;

import android.os.Bundle;
import android.text.TextUtils;

import com.ixriza.sdk.callback.report.bean.IxriZaDataPlatform;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.component.util.StringUtil;
import com.ixriza.sdk.component.util.ToastUtil;
import com.ixriza.sdk.core.IxriZaCore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ReportManager {

    /**
     * Iteration order here is the order in which instances receive events. The register methods
     * keep out nulls and entries already present by equals. It is a plain ArrayList with no
     * locking.
     */
    private List<IReportInstance> reportInstanceList = new ArrayList<>();
    /**
     * Only stored and handed back here; nothing in this class invokes it.
     */
    private OnDeeplinkListener onDeeplinkListener;

    public static ReportManager getInstance() {
        return ReportManagerHolder.get();
    }

    /**
     * Body is empty, yet ReportBaseModuleService still calls it at module start, so calls must
     * keep compiling.
     */
    @Deprecated
    public void reportActivate() {

    }

    public void reportStartup() {
        // One try surrounds the whole loop, so an exception from one instance skips every instance
        // registered after it. The same holds for reportError, reportRoleGender, reportAddToCart,
        // reportEvent, reportChannel and reportClientEvent.
        try {
            for (IReportInstance reportInstance : reportInstanceList) {
                reportInstance.reportStartup();
            }
        } catch (Exception e) {
            LogUtil.e(android.util.Log.getStackTraceString(e));
        }
    }

    public void reportError(String errorName, String errorReason) {
        try {
            for (IReportInstance reportInstance : reportInstanceList) {
                reportInstance.reportError(errorName, errorReason);
            }
        } catch (Exception e) {
            LogUtil.e(android.util.Log.getStackTraceString(e));
        }
    }

    public void reportRegister() {
        for (IReportInstance reportInstance : reportInstanceList) {
            // Per-instance try: a failing instance is logged and the rest still get the event. If
            // the platform call throws, that instance's counting record is skipped too.
            try {
                reportInstance.reportRegister();
                //记录注册事件次数
                reportInstance.reportSdkReport("l_sdk_reportevent", "Register");
            } catch (Exception e) {
                IxriZaLogger.logError(e);
            }
        }
    }

    public void reportLogin() {
        for (IReportInstance reportInstance : reportInstanceList) {
            try {
                reportInstance.reportLogin();
            } catch (Exception e) {
                IxriZaLogger.logError(e);
            }
        }
    }

    public void reportEnterGiftBagStore() {
        for (IReportInstance reportInstance : reportInstanceList) {
            try {
                reportInstance.reportEnterGiftBagStore();
                //记录进入礼包商店事件次数
                reportInstance.reportSdkReport("l_sdk_reportevent", "PresentOffer");
            } catch (Exception e) {
                IxriZaLogger.logError(e);
            }
        }
    }

    public void reportFinishGuide() {
        for (IReportInstance reportInstance : reportInstanceList) {
            try {
                reportInstance.reportFinishGuide();
                // Counts the event under the name "Tutorial".
                reportInstance.reportSdkReport("l_sdk_reportevent", "Tutorial");
            } catch (Exception e) {
                IxriZaLogger.logError(e);
            }
        }
    }

    public void reportAlliance() {
        for (IReportInstance reportInstance : reportInstanceList) {
            try {
                reportInstance.reportAlliance();
                //记录联盟申请事件次数
                reportInstance.reportSdkReport("l_sdk_reportevent", "Alliance");
            } catch (Exception e) {
                IxriZaLogger.logError(e);
            }
        }
    }

    public void reportEnterGameStore() {
        for (IReportInstance reportInstance : reportInstanceList) {
            try {
                reportInstance.reportEnterGameStore();
                //记录进入商店事件次数
                reportInstance.reportSdkReport("l_sdk_reportevent", "SelectContent");
            } catch (Exception e) {
                IxriZaLogger.logError(e);
            }
        }
    }

    public void reportStartCheckOut() {
        for (IReportInstance reportInstance : reportInstanceList) {
            try {
                reportInstance.reportStartCheckOut();
                //记录发起付费次数
                reportInstance.reportSdkReport("l_sdk_reportevent", "InitiatedCheckout");
            } catch (Exception e) {
                IxriZaLogger.logError(e);
            }
        }
    }

    public void reportCancelPay() {
        for (IReportInstance reportInstance : reportInstanceList) {
            try {
                reportInstance.reportCancelPay();
                //记录取消付费次数
                reportInstance.reportSdkReport("l_sdk_reportevent", "CancelPay");
            } catch (Exception e) {
                IxriZaLogger.logError(e);
            }
        }
    }

    public void reportPay(String price) {
        // Only a check: the parsed value is thrown away. A value such as "$4.99", or a null,
        // throws here. It is then logged as "reportPayFailed" and, outside release mode, shown as
        // a toast, but the price is still forwarded unchanged to every instance below.
        try {
            Double.valueOf(price);
        } catch (Exception e) {
            try {
                Map params = new HashMap<>();
                params.put("where", "ReportManager|reportPay");
                params.put("what", "price：" + price);
                IxriZaLogger.logInfo("reportPayFailed", params);
            } catch (Throwable e2) {
                LogUtil.e(android.util.Log.getStackTraceString(e2));
            }
            if (!IxriZaCore.isHttpEnvironmentReleaseMode()) {
                ToastUtil.showToastLong(IxriZaCore.getApplicationContext(), "传入的付费金额有错误，只能是纯数字，不能包含货币字符串！");
            }
        }

        for (IReportInstance reportInstance : reportInstanceList) {
            try {
                reportInstance.reportPay(price);
                //记录付费事件和收益
                Map<String, Object> params = new HashMap<>();
                // Pay uses the map form of reportSdkReport so the raw price string travels with
                // the "Pay" record.
                params.put("tablename", "l_sdk_reportevent");
                params.put("eventname", "Pay");
                params.put("price", price);
                reportInstance.reportSdkReport(params);
            } catch (Exception e) {
                IxriZaLogger.logError(e);
            }
        }
    }

    public void reportLevelUp(String level) {
        // A null or empty level returns before any instance is called.
        if (StringUtil.isEmpty(level)) return;
        for (IReportInstance reportInstance : reportInstanceList) {
            try {
                reportInstance.reportLevelUp(level);
                //记录升级事件
                Map<String, Object> params = new HashMap<>();
                // The level goes under the key "citylvl" in the "LevelUp" record.
                params.put("citylvl", level);
                params.put("tablename", "l_sdk_reportevent");
                params.put("eventname", "LevelUp");
                reportInstance.reportSdkReport(params);

                //统计每个等级的用户数量
                reportInstance.reportSdkReport("l_sdk_reportevent", "LevelUp" + level);
            } catch (Exception e) {
                IxriZaLogger.logError(e);
            }
        }
    }

    /**
     * @param gender GENDER_MALE||GENDER_FEMALE
     */
    public void reportRoleGender(int gender) {
        try {
            for (IReportInstance reportInstance : reportInstanceList) {
                reportInstance.reportRoleGender(gender);
            }
        } catch (Exception e) {
            LogUtil.e(android.util.Log.getStackTraceString(e));
        }
    }

    public void reportAddToCart() {
        try {
            for (IReportInstance reportInstance : reportInstanceList) {
                reportInstance.reportAddToCart();
            }
        } catch (Exception e) {
            LogUtil.e(android.util.Log.getStackTraceString(e));
        }
    }

    public void reportEvent(String eventName, Map<String, String> param) {
        try {
            for (IReportInstance reportInstance : reportInstanceList) {
                reportInstance.reportEvent(eventName, param);
            }
        } catch (Exception e) {
            LogUtil.e(android.util.Log.getStackTraceString(e));
        }
    }

    public void reportChannel(Map<String, Object> params) {
        try {
            for (IReportInstance reportInstance : reportInstanceList) {
                reportInstance.reportChannel(params);
            }
        } catch (Exception e) {
            LogUtil.e(android.util.Log.getStackTraceString(e));
        }
    }

    public void reportClientEvent(String eventName, Map<String, Object> eventInfo) {
        try {
            for (IReportInstance reportInstance : reportInstanceList) {
                reportInstance.reportClientEvent(eventName, eventInfo);
            }
        } catch (Exception e) {
            LogUtil.e(android.util.Log.getStackTraceString(e));
        }
    }

    public void reportShare() {
        for (IReportInstance reportInstance : reportInstanceList) {
            try {
                reportInstance.reportShare();
                // Counts the event under the name "Share".
                reportInstance.reportSdkReport("l_sdk_reportevent", "Share");
            } catch (Exception e) {
                IxriZaLogger.logError(e);
            }
        }
    }

    public void reportConsumerGold() {
        for (IReportInstance reportInstance : reportInstanceList) {
            try {
                reportInstance.reportConsumerGold();
                //记录消耗虚拟货币事件次数
                reportInstance.reportSdkReport("l_sdk_reportevent", "SpendVirtualCurrency");
            } catch (Exception e) {
                IxriZaLogger.logError(e);
            }
        }
    }

    public void reportGetGift() {
        for (IReportInstance reportInstance : reportInstanceList) {
            try {
                reportInstance.reportGetGift();
                //记录领取礼包事件次数
                reportInstance.reportSdkReport("l_sdk_reportevent", "GetGift");
            } catch (Exception e) {
                IxriZaLogger.logError(e);
            }
        }
    }

    public void reportPvp() {
        for (IReportInstance reportInstance : reportInstanceList) {
            try {
                reportInstance.reportPvp();
                // PvP is counted under the name "PostScore".
                reportInstance.reportSdkReport("l_sdk_reportevent", "PostScore");
            } catch (Exception e) {
                IxriZaLogger.logError(e);
            }
        }
    }

    public void reportJoinGroup() {
        for (IReportInstance reportInstance : reportInstanceList) {
            try {
                reportInstance.reportJoinGroup();
                // Counts the event under the name "JoinGroup".
                reportInstance.reportSdkReport("l_sdk_reportevent", "JoinGroup");
            } catch (Exception e) {
                IxriZaLogger.logError(e);
            }
        }
    }

    public void reportOnline() {
        for (IReportInstance reportInstance : reportInstanceList) {
            try {
                reportInstance.reportOnline();
                // Counts the event under the name "Online".
                reportInstance.reportSdkReport("l_sdk_reportevent", "Online");
            } catch (Exception e) {
                IxriZaLogger.logError(e);
            }
        }
    }

    /**
     * 以打点的形式上报自定义事件和事件信息
     */
    public void reportCustomEvent(String eventName, Map<String, String> eventInfo, List<String> platforms) {
        // A null or empty platform list, or an empty event name, sends nothing. A null eventInfo
        // is allowed and becomes an empty Bundle.
        if (platforms == null || platforms.size() == 0 || TextUtils.isEmpty(eventName)) {
            return;
        }
        // One Bundle is built and the same object is passed to every platform's call.
        Bundle bundle = mapToBundle(eventInfo);
        for (String platform : platforms) {
            // Each platform string is resolved separately, so a list naming the same platform
            // twice reports twice.
            internalReport(eventName, bundle, IxriZaDataPlatform.getIxriZaDataPlatform(platform));
        }
    }

    public void setOnDeeplinkListener(OnDeeplinkListener onDeeplinkListener) {
        this.onDeeplinkListener = onDeeplinkListener;
    }

    public OnDeeplinkListener getOnDeeplinkListener() {
        return onDeeplinkListener;
    }

    /**
     * For IXRIZA, every instance whose platform matches receives the event. For any other platform,
     * only the first match in registration order receives it. Platforms are compared with ==.
     */
    private void internalReport(String eventName, Bundle eventInfo, IxriZaDataPlatform platform) {
        try {
            // Each matching instance has its own try, so one throwing instance does not stop the
            // other IXRIZA instances.
            if (platform == IxriZaDataPlatform.IXRIZA) {
                for (IReportInstance reportInstance : reportInstanceList) {
                    try {
                        if (reportInstance.getPlatformName() == platform) {
                            reportInstance.reportCustomEvent(eventName, eventInfo);
                        }
                    } catch (Exception e) {
                        IxriZaLogger.logError(e);
                    }
                }
            } else {
                for (IReportInstance reportInstance : reportInstanceList) {
                    try {
                        if (reportInstance.getPlatformName() == platform) {
                            // If this call throws, the break below is never reached and the loop
                            // goes on to the next instance with the same platform. So the first
                            // match that succeeds gets the event.
                            reportInstance.reportCustomEvent(eventName, eventInfo);
                            // Stops after the first matching non-IXRIZA instance.
                            break;
                        }
                    } catch (Exception e) {
                        IxriZaLogger.logError(e);
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e(android.util.Log.getStackTraceString(e));
        }
    }

    /**
     * Copies each entry as a String extra in map iteration order. A null map gives an empty
     * Bundle.
     */
    private Bundle mapToBundle(Map<String, String> eventInfo) {
        Bundle bundle = new Bundle();
        if (eventInfo != null) {
            Iterator<Map.Entry<String, String>> iterator = eventInfo.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                bundle.putString(entry.getKey(), entry.getValue());
            }
        }
        return bundle;
    }

    /**
     * Null is ignored and an instance already present by equals is not added twice, so each
     * instance receives every event only once.
     */
    public void registerReportInstance(IReportInstance reportInstance) {
        if (reportInstance != null) {
            if (!reportInstanceList.contains(reportInstance)) {
                reportInstanceList.add(reportInstance);
            }
        }
    }

    /**
     * A null or empty array does nothing, and null elements are skipped. The contains check runs
     * after each add, so a duplicate inside the same call is added only once.
     */
    public void registerReportInstance(IReportInstance... reportInstances) {
        if (reportInstances == null || reportInstances.length <= 0) return;
        for (IReportInstance reportInstance : reportInstances) {
            if (reportInstance != null) {
                if (!reportInstanceList.contains(reportInstance)) {
                    reportInstanceList.add(reportInstance);
                }
            }
        }
    }

    private ReportManager() {

    }

    /**
     * Holder idiom: the manager is built when this nested class is first loaded on the first
     * getInstance call.
     */
    public static class ReportManagerHolder {
        private static final ReportManager instance = new ReportManager();

        private ReportManagerHolder() {
        }

        public static ReportManager get() {
            return instance;
        }
    }

}
