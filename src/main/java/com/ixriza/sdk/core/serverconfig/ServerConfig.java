/*
 * Holds the settings that the server sends to the SDK, filled by Gson from the JSON keys named in
 * each SerializedName. Keys missing from the JSON leave fields at their initial values: 0, false,
 * null, or true for isPreloadH5 and isOpenSocialH5. Most getters return the stored field, but some
 * apply rules: the two H5 version getters fall back to "1.0.0", the poll interval is raised to at
 * least 300, and the three OpenAll checks look for the literal entry "all". ServerConfigManager
 * creates, parses and caches this object.
 */
package com.ixriza.sdk.core.serverconfig;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 当前SDK支持的Server端相关配置
 */
public class ServerConfig {
    /**
     * 服务端当前同步配置的时间戳
     */
    @SerializedName(value = "updateTime")
    private long updateTime = 0L;
    /**
     * boardUrlReg and postUrlReg are stored as raw strings. Nothing here compiles or validates
     * them as patterns.
     */
    @SerializedName(value = "boardUrlReg")
    private String boardUrlReg;
    @SerializedName(value = "postUrlReg")
    private String postUrlReg;
    /**
     * community 接口链接
     */
    @SerializedName(value = "communityH5Url")
    private String communityH5Url;
    /**
     * community H5 版本信息
     */
    @SerializedName(value = "communityH5Version")
    private String communityH5Version;
    /**
     * 分享链接
     */
    @SerializedName(value = "shareUrl")
    private String shareUrl;
    /**
     * 消息未读数拉取的轮询间隔
     */
    @SerializedName(value = "msgCountPollInterval")
    private int msgCountPollInterval;
    /**
     * 抽奖的链接
     */
    @SerializedName(value = "lotteryUrl")
    private String lotteryUrl;
    /**
     * 支持中心的域名
     */
    @SerializedName(value = "gameSupportDomain")
    private String gameSupportDomain;
    /**
     * Unlike the support and community versions, eventH5Version has no fallback and is null when
     * absent.
     */
    @SerializedName(value = "eventH5Version")
    private String eventH5Version;
    /**
     * 是否预加载H5
     */
    @SerializedName(value = "isPreloadH5")
    private boolean isPreloadH5 = true;

    /**
     * 支持中心的链接
     */
    @SerializedName(value = "supportH5Url")
    private String supportH5Url;
    /**
     * Like the other booleans without an initializer, restartSupport reads false when its key is
     * absent.
     */
    @SerializedName(value = "restartSupport")
    private boolean restartSupport;
    /**
     * 支持RTVoice的服务器列表
     */
    @SerializedName(value = "rtvoiceServerIds")
    private List<String> rtvoiceServerIds;

    /**
     * H5是否加载缓存
     */
    @SerializedName(value = "isH5LoadCache")
    private boolean isH5LoadCache = false;

    @SerializedName(value = "supportH5Version")
    private String supportH5Version;

    @SerializedName(value = "isSupportFormReport")
    private boolean isSupportFormReport;

    @SerializedName(value = "avatarPrefix")
    private String avatarPrefix;
    /**
     * 支持救助流程的服务器列表
     */
    @SerializedName(value = "aidServerList")
    private List<String> aidServerList;

    /**
     * isCategoryOpenAll reads this list. A missing key leaves it null, and that check then returns
     * false.
     */
    @SerializedName(value = "categoryServerList")
    private List<String> categoryServerList;

    @SerializedName(value = "entryList")
    private List<String> entryList;

    /**
     * maxNewIssueCount is 0 when absent, and its getter applies no lower bound.
     */
    @SerializedName(value = "maxNewIssueCount")
    private int maxNewIssueCount;

    @SerializedName(value = "payUrl")
    private String payUrl;

    @SerializedName(value = "formUrl")
    private String formUrl;

    @SerializedName(value = "isOpenSocialH5")
    private boolean isOpenSocialH5 = true;

    @SerializedName(value = "safePass")
    private boolean safePass;
    /**
     * safe password 安全锁应用的服务器列表
     */
    @SerializedName(value = "safePassServerList")
    private List<String> safePassServerList;

    @SerializedName(value = "safePassVipList")
    private List<String> safePassVipList;
    /**
     * sdkLogger is null when the key is absent. ServerConfigManager then skips its logger update.
     */
    @SerializedName(value = "sdkLogger")
    private LoggerConfig sdkLogger;

    @SerializedName(value = "privacyPolicyUrl")
    private String privacyPolicyUrl;

    @SerializedName(value = "termsForUsageUrl")
    private String termsForUsageUrl;
    /**
     * List getters return the object's own list, not a copy, and return null when the key was
     * absent.
     */
    public List<String> getAidServerList() {
        return aidServerList;
    }

    public String getAvatarPrefix() {
        return avatarPrefix;
    }

    public String getBoardUrlReg() {
        return boardUrlReg;
    }

    public List<String> getCategoryServerList() {
        return categoryServerList;
    }

    public String getCommunityH5Url() {
        return communityH5Url;
    }


    /**
     * 获取社区H5模板的版本号，未配置时为1.0.0
     */
    public String getCommunityH5Version() {
        // TextUtils.isEmpty treats null and "" alike, so a JSON value of "" also becomes "1.0.0".
        // "2.3.1" is returned unchanged.
        return TextUtils.isEmpty(communityH5Version) ? "1.0.0" : communityH5Version;
    }

    public List<String> getEntryList() {
        return entryList;
    }


    public String getEventH5Version() {
        return eventH5Version;
    }

    public String getFormUrl() {
        return formUrl;
    }

    public String getGameSupportDomain() {
        return gameSupportDomain;
    }

    public String getLotteryUrl() {
        return lotteryUrl;
    }

    public int getMaxNewIssueCount() {
        return maxNewIssueCount;
    }

    /**
     * 获取SDK中，未读消息数的轮询间隔。小于300，均认为是300
     */
    public int getMsgCountPollInterval() {
        // A missing key leaves 0, which returns 300. -10 also returns 300, while 600 returns 600.
        return msgCountPollInterval < 300 ? 300 : msgCountPollInterval;
    }

    public String getPayUrl() {
        return payUrl;
    }

    public String getPostUrlReg() {
        return postUrlReg;
    }

    public List<String> getRtvoiceServerIds() {
        return rtvoiceServerIds;
    }

    public List<String> getSafePassServerList() {
        return safePassServerList;
    }

    public List<String> getSafePassVipList() {
        return safePassVipList;
    }

    public LoggerConfig getSdkLogger() {
        return sdkLogger;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getSupportH5Url() {
        return supportH5Url;
    }

    public String getSupportH5Version() {
        // Uses the same fallback rule as getCommunityH5Version: null or "" gives "1.0.0".
        return TextUtils.isEmpty(supportH5Version) ? "1.0.0" : supportH5Version;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public boolean isAidOpenAll() {
        // The match is exact and case-sensitive, so "ALL" does not count. A null list returns
        // false rather than throwing.
        return aidServerList != null && aidServerList.contains("all");
    }

    public boolean isCategoryOpenAll() {
        return categoryServerList != null && categoryServerList.contains("all");
    }

    public boolean isH5LoadCache() {
        return isH5LoadCache;
    }

    public boolean isOpenSocialH5() {
        return isOpenSocialH5;
    }

    public boolean isPreloadH5() {
        return isPreloadH5;
    }

    public boolean isRTVoiceOpenAll() {
        // Uses the same "all" rule as isAidOpenAll, applied to rtvoiceServerIds.
        return rtvoiceServerIds != null && rtvoiceServerIds.contains("all");
    }

    public boolean isRestartSupport() {
        return restartSupport;
    }

    public boolean isSafePass() {
        return safePass;
    }

    public boolean isSupportFormReport() {
        return isSupportFormReport;
    }

    /**
     * This is the only setter. It lets code replace the logger section after Gson has parsed the
     * rest.
     */
    public void setSdkLogger(LoggerConfig sdkLoggerConfig) {
        this.sdkLogger = sdkLoggerConfig;
    }

    public String getTermsForUsageUrl() {
        return this.termsForUsageUrl;
    }

    public String getPrivacyPolicyUrl() {
        return this.privacyPolicyUrl;
    }

    @Override
    public String toString() {
        // Prints the raw fields, not the getter results. An interval of 0 prints as 0 even though
        // getMsgCountPollInterval returns 300.
        return "ServerConfig{"
                + "updateTime=" + updateTime
                + ", boardUrlReg='" + boardUrlReg + '\''
                + ", postUrlReg='" + postUrlReg + '\''
                + ", communityH5Url='" + communityH5Url + '\''
                + ", communityH5Version='" + communityH5Version + '\''
                + ", shareUrl='" + shareUrl + '\''
                + ", msgCountPollInterval=" + msgCountPollInterval
                + ", lotteryUrl='" + lotteryUrl + '\''
                + ", gameSupportDomain='" + gameSupportDomain + '\''
                + ", eventH5Version='" + eventH5Version + '\''
                + ", isPreloadH5=" + isPreloadH5
                + ", supportH5Url='" + supportH5Url + '\''
                + ", restartSupport=" + restartSupport
                + ", rtvoiceServerIds=" + rtvoiceServerIds
                + ", isH5LoadCache=" + isH5LoadCache
                + ", supportH5Version='" + supportH5Version + '\''
                + ", isSupportFormReport=" + isSupportFormReport
                + ", avatarPrefix='" + avatarPrefix + '\'' + ", aidServerList=" + aidServerList
                + ", categoryServerList=" + categoryServerList
                + ", entryList=" + entryList
                + ", maxNewIssueCount=" + maxNewIssueCount
                + ", payUrl='" + payUrl + '\''
                + ", formUrl='" + formUrl + '\''
                + ", isOpenSocialH5=" + isOpenSocialH5
                + ", safePass=" + safePass
                + ", safePassServerList=" + safePassServerList
                + ", safePassVipList=" + safePassVipList
                + ", sdkLogger=" + this.sdkLogger
                + ", privacyPolicyUrl='" + this.privacyPolicyUrl + '\''
                + ", termsForUsageUrl='" + this.termsForUsageUrl + '\''
                + '}';
    }
}
