/*
 * Opens FAQ and feedback pages through SocialEntry and registers the FAQ unread-count listener.
 * The section and single-question calls always pass "game" as their third argument.
 */
package com.ixriza.sdk.entry;

import android.app.Activity;

import com.ixriza.sdk.callback.social.message.OnFAQUnreadMessageCountListener;
import com.ixriza.sdk.entry.social.SocialEntry;

/**
 * Static facade of the FAQ and feedback pages. Every call is passed to SocialEntry.
 */
public class OneMTFAQ {

    /**
     * 打开FAQ首页
     */
    public static void showFAQ(Activity activity) {
        // Goes to SocialEntry's H5 page opener.
        SocialEntry.showFaqH5Page(activity);
    }

    /**
     * 打开FAQ分类
     *
     * @param sectionCode 分类编码
     */
    public static void showFAQSection(Activity activity, String sectionCode) {
        // The third argument is fixed to "game" by this facade and cannot be set by the caller.
        SocialEntry.showFaqSection(activity, sectionCode, "game");
    }

    /**
     * 打开单个FAQ问题
     *
     * @param questionCode 问题编码
     */
    public static void showSingleFAQ(Activity activity, String questionCode) {
        SocialEntry.showSingleFaq(activity, questionCode, "game");
    }

    /**
     * 打开我的反馈列表
     *
     * @param entry 入口
     */
    public static void showMyIssues(Activity activity, String entry) {
        // Unlike the section and question calls, this takes the entry value from the caller.
        SocialEntry.showMyIssues(activity, entry);
    }

    /**
     * 设置FAQ未读消息监听器
     */
    public static void setUnreadMessageListener(OnFAQUnreadMessageCountListener listener) {
        // The listener is handed to SocialEntry unchanged.
        SocialEntry.setFaqUnreadListener(listener);
    }
}
