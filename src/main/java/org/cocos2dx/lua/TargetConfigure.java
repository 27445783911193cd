/*
 * A static store of app configuration, filled by init from the running activity. init reads the
 * APP_CHANNEL manifest meta-data and, for four exact channel names, assigns a fixed set of channel
 * and credential strings plus the AR and beta flags. It then records the package's version name.
 * If the channel is missing or unknown, the credential fields stay null and the flags keep their
 * initial values. Nothing in this class assigns the remaining key fields, so their getters return
 * null. getChannel ignores the stored fields and computes its value from Extend's channel type
 * instead.
 */
package org.cocos2dx.lua;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.anduc.Extend;

import org.cocos2dx.lib.Cocos2dxActivity;

public class TargetConfigure {
    /**
     * Kept only for getPackageName; it is null until init runs.
     */
    private static Cocos2dxActivity instance = null;

    private static String s_channel;
    private static String s_appID;
    private static String s_appKey;
    private static String s_fbAppID;
    private static String s_fbSecondKey;
    private static String s_insAppID;
    private static String s_insSecondKey;
    private static String s_appchannel;
    private static String s_appVersion;
    private static String s_wechatAppId;
    private static String s_wechatAppKey;
    private static String s_QQAppId;
    private static String s_QQAppKey;
    private static String s_CTKAppID;
    private static String s_CTKAppKey;
    private static String s_twitterKey;
    private static String s_twitterSecret;

    //adwords
    private static String s_adwords_1_First;
    private static String s_adwords_1_Second;
    private static String s_adwords_2_First;
    private static String s_adwords_2_Second;
    //appsflyer key
    private static String s_appsflyer;
    //Kochava key
    private static String s_kochava;
    private static String s_kochavaSecond;

    /**
     * A boxed Integer that starts at 0, and this class never changes it.
     */
    private static Integer s_toutiaoAppID = 0;

    // adjust
    private static String s_ADJustKey;

    //pushwoosh
    private static String s_pushwooshAppID;
    private static String s_pushwooshProjectID;

    // google play os
    private static String s_GooglePlayClientID;

    /**
     * These initial values, AR true and beta false, hold when APP_CHANNEL is missing or matches
     * none of the branches below.
     */
    private static boolean s_isAR = true;
    private static boolean s_isBeta = false;
    private static boolean s_useExpansionFiles = false;

    public static final String TARGET_CONFIGURE="TARGET_CONFIGURE";

    public static void init(Cocos2dxActivity activity)
    {
        instance = activity;

        // The meta-data value is converted with toString, so a numeric entry comes back as its
        // decimal text. An absent key gives null.
        String appChannel = getMetaData(activity, "APP_CHANNEL");
        // The raw value is stored even when no branch matches, so getAppChannel returns whatever
        // the manifest holds.
        s_appchannel = appChannel;
        if (appChannel != null)
        {
            // compareTo returning 0 means exact, case-sensitive equality, so "ForTest" matches no
            // branch.
            if (appChannel.compareTo("fortest") == 0)
            {
                // Only this test branch sets beta to true. Every matched branch sets AR to false.
                s_isAR = false;
                s_isBeta = true;

                s_channel = "android_cn";
                s_appID = "YOUR_APP_ID";
                s_appKey = "YOUR_APP_KEY";
                s_wechatAppId = "YOUR_WECHAT_TEST_APP_ID";
                s_wechatAppKey = "YOUR_WECHAT_TEST_APP_KEY";
                s_QQAppId = "YOUR_QQ_APP_ID";
                s_QQAppKey = "YOUR_QQ_APP_KEY";
                s_CTKAppID = "YOUR_CTK_APP_ID";
                s_CTKAppKey = "YOUR_CTK_APP_KEY";
            }
            else if (appChannel.compareTo("forpublish") == 0)
            {
                s_isAR = false;
                s_isBeta = false;

                s_channel = "android_cn";
                s_appID = "YOUR_APP_ID";
                s_appKey = "YOUR_APP_KEY";
                s_wechatAppId = "YOUR_WECHAT_APP_ID";
                s_wechatAppKey = "YOUR_WECHAT_APP_KEY";
                s_QQAppId = "YOUR_QQ_APP_ID";
                s_QQAppKey = "YOUR_QQ_APP_KEY";
                s_CTKAppID = "YOUR_CTK_APP_ID";
                s_CTKAppKey = "YOUR_CTK_APP_KEY";
            }
            else if (appChannel.compareTo("fortaptappublish") == 0)
            {
                s_isAR = false;
                s_isBeta = false;

                // This branch differs from the "forpublish" branch only in the s_channel value.
                s_channel = "taptap";
                s_appID = "YOUR_APP_ID";
                s_appKey = "YOUR_APP_KEY";
                s_wechatAppId = "YOUR_WECHAT_APP_ID";
                s_wechatAppKey = "YOUR_WECHAT_APP_KEY";
                s_QQAppId = "YOUR_QQ_APP_ID";
                s_QQAppKey = "YOUR_QQ_APP_KEY";
                s_CTKAppID = "YOUR_CTK_APP_ID";
                s_CTKAppKey = "YOUR_CTK_APP_KEY";
            }
            else if (appChannel.compareTo("forewpublish") == 0)
            {
                s_isAR = false;
                s_isBeta = false;

                s_channel = "android_cn";
                s_appID = "YOUR_APP_ID";
                s_appKey = "YOUR_APP_KEY";
                s_wechatAppId = "YOUR_WECHAT_APP_ID";
                s_wechatAppKey = "YOUR_WECHAT_APP_KEY";
                s_QQAppId = "YOUR_QQ_APP_ID";
                s_QQAppKey = "YOUR_QQ_APP_KEY";
                s_CTKAppID = "YOUR_CTK_APP_ID";
                s_CTKAppKey = "YOUR_CTK_APP_KEY";
            }

        }

        PackageManager manager;

        PackageInfo packageInfo = null;

        manager = activity.getPackageManager();

        try {
            // Flags 0 request only the basic package info, which includes versionName. A lookup
            // failure is printed, and packageInfo stays null.
            packageInfo = manager.getPackageInfo(activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The "1.0.0" fallback survives only when the lookup failed. Otherwise it is overwritten,
        // even by a null versionName when the manifest declares none.
        s_appVersion = "1.0.0";
        if (packageInfo != null)
        {
            s_appVersion = packageInfo.versionName;
        }

    }

    private static String getMetaData(Context context, String key)
    {
        String resultData = null;

        try {
            PackageManager packageManager = context.getPackageManager();

            if (packageManager != null) {
                // GET_META_DATA is required; without it applicationInfo.metaData is null and every
                // key would read as missing.
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

                if (applicationInfo != null && applicationInfo.metaData != null) {
                    Object result = applicationInfo.metaData.get(key);

                    if (result != null) {
                        resultData = result.toString();
                    }
                }
            }
        }
        catch (Exception e) {
        // Any failure, including a missing package, yields null, which is the same result as an
        // absent key.
        return resultData;
        }

        return resultData;
    }

    public static String getChannel() {
        // A type of 0 maps to "1001", the same string as type 1. Any other type gives 1000 plus
        // the type, so 5 gives "1005" and -3 gives "997".
        int channelType = Extend.getInstance().getChannelType();
        if(channelType == 0)
            return "1001";
        return String.valueOf(1000+channelType);
    }

    public static String getInsAppID() {
        return s_insAppID;
    }

    public static String getInsSecondKey() {
        return s_insSecondKey;
    }

    public static String getFBAppID() {
        return s_fbAppID;
    }

    public static String getFBSecondKey() {
        return s_fbSecondKey;
    }
    public static String getAppID() {
        return s_appID;
    }

    public static String getAppKey() {
        return s_appKey;
    }

    public static boolean isBeta() {
        return s_isBeta;
    }

    public static boolean isAR() {
        return s_isAR;
    }

    public static String getAdwords_1_First() {
        return s_adwords_1_First;
    }

    public static String getAdwords_1_Second() {
        return s_adwords_1_Second;
    }

    public static String getAdwords_2_First() {
        return s_adwords_2_First;
    }

    public static String getAdwords_2_Second() {
        return s_adwords_2_Second;
    }
    public static String getAppsFlyer() { return s_appsflyer; }

    public static String getKochavaKey() {
        return s_kochava;
    }
    public static String getKochavaSecondKey() {
        return s_kochavaSecond;
    }

    public static Integer getToutiaoAppID() { return s_toutiaoAppID; }

    public static String getADJustKey() { return s_ADJustKey; }

    public static String getPushwooshAppID() {
        return s_pushwooshAppID;
    }

    public static String getPushwooshProjectID() {
        return s_pushwooshProjectID;
    }

    public static String getWechatAppId() {
        return s_wechatAppId;
    }
    public static String getWechatAppKey() {
        return s_wechatAppKey;
    }
    public static String getQQAppId() {
        return s_QQAppId;
    }
    public static String getQQAppKey() {
        return s_QQAppKey;
    }
    public static String getAppChannel() {
        return s_appchannel;
    }
    public static String getAppVersion() {
        return s_appVersion;
    }
    public static String getCTKAppID() {
        return s_CTKAppID;
    }
    public static String getCTKAppKey() {
        return s_CTKAppKey;
    }
    public static String getPackageName()
    {
        // This throws NullPointerException if called before init has stored the activity.
        return instance.getPackageName();
    }

    public static String getGooglePlayClientID()
    {
        return s_GooglePlayClientID;
    }

    public static boolean getUseExpansionFiles()
    {
        // Nothing in this class sets this flag, so it is always false.
        return s_useExpansionFiles;
    }

    public static String getTwitterKey() {
        return s_twitterKey;
    }

    public static String getTwitterSecret() {
        return s_twitterSecret;
    }
}
