/*
 * Process-wide registry that maps a channel name to its IReportChannelDeviceInfoInstance. It also
 * holds one partner name string. Callers register instances and set the partner name, and others
 * later read them by key.
 */
package com.ixriza.sdk.report.base;

import java.util.concurrent.ConcurrentHashMap;

public class ReportChannelDeviceInfoManager {
    /**
     * A later registration with the same channel name replaces the earlier one. An unknown name
     * returns null, and as ConcurrentHashMap rejects nulls, a null name or instance throws
     * NullPointerException.
     */
    private ConcurrentHashMap<String, IReportChannelDeviceInfoInstance> channelMap = new ConcurrentHashMap<>();
    /**
     * Starts as an empty string until setPartnerName is called. This is a plain field with no
     * synchronization.
     */
    private String partnerName = "";

    public static ReportChannelDeviceInfoManager getInstance() {
        return ChannelDeviceInfoManagerHolder.get();
    }

    public IReportChannelDeviceInfoInstance getChannelDeviceInfoInstance(String channelName) {
        return channelMap.get(channelName);
    }

    public String getPartnerName() {
        return partnerName;
    }

    public void registerChannelDeviceInfoInstance(String channelName, IReportChannelDeviceInfoInstance instance) {
        channelMap.put(channelName, instance);
    }

    public void setPartnerName(String partnerName) {
        this.partnerName = partnerName;
    }

    private ReportChannelDeviceInfoManager() {
    }

    /**
     * Holder idiom: the manager is built when this nested class is first loaded on the first
     * getInstance call.
     */
    public static class ChannelDeviceInfoManagerHolder {
        private static final ReportChannelDeviceInfoManager instance = new ReportChannelDeviceInfoManager();

        private ChannelDeviceInfoManagerHolder() {
        }

        public static ReportChannelDeviceInfoManager get() {
            return instance;
        }
    }
}
