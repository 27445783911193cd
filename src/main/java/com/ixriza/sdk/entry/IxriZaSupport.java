package com.ixriza.sdk.entry;

import android.app.Activity;

import com.ixriza.sdk.callback.social.game.GameActionCallback;
import com.ixriza.sdk.callback.social.message.OnEventNoticeUnreadMessageCountListener;
import com.ixriza.sdk.entry.social.SocialEntry;

/**
 * Static facade. Every call is passed straight to SocialEntry with its arguments unchanged.
 */
public class IxriZaSupport {
    private static final String logTag = "IxriZaSupport";

    /**
     * 设置事件公告监听器
     *
     * @param listener OnEventNoticeUnreadMessageCountListener
     */
    public static void setEventNoticeUnreadMessageListener(OnEventNoticeUnreadMessageCountListener listener) {
        SocialEntry.setEventNoticeUnreadListener(listener);
    }

    /**
     * 游戏开启Support接口回调
     *
     * @param callback GameActionCallback
     */
    public static void setGameSupportActionCallback(GameActionCallback callback) {
        SocialEntry.setGameActionCallback(callback);
    }

    /**
     * 展示事件公告
     *
     * @param activity Activity
     */
    public static void showEventNoticeView(Activity activity) {
        SocialEntry.showEventNoticeH5Page(activity);
    }

    /**
     * 显示H5
     *
     * @param url 要显示的url
     */
    public static void showH5Page(String url) {
        SocialEntry.showH5Page(url);
    }

    /**
     * 展示问卷调查
     *
     * @param activity        Activity
     * @param questionnaireId 调查问卷Id
     */
    public static void showQuestionnaireView(Activity activity, String questionnaireId) {
        SocialEntry.showQuestionnaire(activity, questionnaireId);
    }

    /**
     * Same as the full overload with null codes.
     */
    public static void showLotteryView(Activity activity, String entry, String gameUserId, String serverId) {
        showLotteryView(activity, entry, gameUserId, serverId, null);
    }

    /**
     * 展示抽奖界面
     *
     * @param activity   Activity
     * @param entry      入口
     * @param gameUserId 玩家ID
     * @param serverId   服务器ID
     * @param codes      抽奖码
     */
    public static void showLotteryView(Activity activity, String entry, String gameUserId, String serverId, String codes) {
        SocialEntry.showLottery(activity, entry, gameUserId, serverId, codes);
    }
}
