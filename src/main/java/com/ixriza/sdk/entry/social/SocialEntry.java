/*
 * Forwards social calls (FAQ screens, feedback list, community and notice pages, questionnaires,
 * lotteries, H5 pages, unread-count listeners and the game action callback) to manager singletons
 * that it names only as class-name strings and reaches by reflection. Each manager is looked up
 * once through its static getInstance and kept in a static field. A failed lookup leaves the field
 * null, and the lookup is tried again on the next call. Every public method fetches its manager
 * and then invokes a named method with an explicit parameter-type list. Any failure, including a
 * null manager, is printed and swallowed, so the caller gets no signal that the call did nothing.
 */
package com.ixriza.sdk.entry.social;

import android.app.Activity;

import com.ixriza.sdk.callback.social.game.GameActionCallback;
import com.ixriza.sdk.callback.social.message.OnCommunityUnreadMessageCountListener;
import com.ixriza.sdk.callback.social.message.OnEventNoticeUnreadMessageCountListener;
import com.ixriza.sdk.callback.social.message.OnFAQUnreadMessageCountListener;
import com.ixriza.sdk.core.util.Reflection;

public class SocialEntry {

    /**
     * Manager singletons cached after the first successful reflective lookup; each stays null
     * while its class or its getInstance cannot be reached.
     */
    private static Object unreadMessageManager;
    private static Object gameSupportManager;
    private static Object gameCallbackManager;
    private static Object communityManager;
    private static Object faqManager;

    /**
     * Looks up the FAQ manager on first use. On failure it prints the error and returns null, and
     * the next call tries the lookup again.
     */
    public static Object getFaqManager() {
        if (faqManager == null) {
            try {
                faqManager = Reflection.invokeStaticMethod("com.ixriza.sdk.social.faq.FAQManager", "getInstance", null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return faqManager;
    }

    /**
     * Uses the same lazy lookup as getFaqManager, for the manager that receives the game action
     * callback. It is public like getFaqManager, while the other three lookups are private.
     */
    public static Object getGameCallbackManager() {
        if (gameCallbackManager == null) {
            try {
                gameCallbackManager = Reflection.invokeStaticMethod("com.ixriza.sdk.social.game.GameCallbackManager", "getInstance", null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return gameCallbackManager;
    }

    /**
     * Shared by showQuestionnaire, showEventNoticeH5Page, showH5Page and showLottery.
     */
    private static Object getGameSupportManager() {
        if (gameSupportManager == null) {
            try {
                gameSupportManager = Reflection.invokeStaticMethod("com.ixriza.sdk.social.gamesupport.GameSupportManager", "getInstance", null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return gameSupportManager;
    }

    /**
     * Used only by showCommunityH5Page.
     */
    private static Object getCommunityManager() {
        if (communityManager == null) {
            try {
                communityManager = Reflection.invokeStaticMethod("com.ixriza.sdk.social.community.CommunityManager", "getInstance", null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return communityManager;
    }

    /**
     * Shared by the three unread-count listener setters.
     */
    private static Object getUnreadMessageManager() {
        if (unreadMessageManager == null) {
            try {
                unreadMessageManager = Reflection.invokeStaticMethod("com.ixriza.sdk.social.message.UnreadMessageManager", "getInstance", null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return unreadMessageManager;
    }


    /**
     * 打开FAQ选择类型界面
     */
    public static void showFaqSection(Activity activity, String code, String source) {
        Object manager = getFaqManager();
        try {
            // If getFaqManager returned null, getClass throws a NullPointerException inside this
            // try, and it is printed like any reflection failure, so the call just does nothing.
            Reflection.invokeMethod(manager.getClass(), "showFAQSectionWithCode", manager,
                    new Class[]{Activity.class, String.class, String.class}, activity, code, source);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开单个FAQ问题界面
     */
    public static void showSingleFaq(Activity activity, String code, String source) {
        Object manager = getFaqManager();
        try {
            // Differs from showFaqSection only in the target method name; the Activity, code and
            // source are passed through unchanged.
            Reflection.invokeMethod(manager.getClass(), "showSingleFAQWithCode", manager,
                    new Class[]{Activity.class, String.class, String.class}, activity, code, source);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示FAQ H5页面
     */
    public static void showFaqH5Page(Activity activity) {
        Object manager = getFaqManager();
        try {
            // Only the Activity is passed, so the Class array lists a single parameter type to
            // match the target's signature.
            Reflection.invokeMethod(manager.getClass(), "showFAQH5Page", manager,
                    new Class[]{Activity.class}, activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示反馈列表界面
     */
    public static void showMyIssues(Activity activity, String entry) {
        Object manager = getFaqManager();
        try {
            // entry is forwarded unchanged as the second argument after the Activity.
            Reflection.invokeMethod(manager.getClass(), "showMyIssues", manager,
                    new Class[]{Activity.class, String.class}, activity, entry);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示调查问卷
     */
    public static void showQuestionnaire(Activity activity, String questionnaireId) {
        Object manager = getGameSupportManager();
        try {
            // questionnaireId is forwarded as given, with no check for null or empty.
            Reflection.invokeMethod(manager.getClass(), "showQuestionnaireView", manager,
                    new Class[]{Activity.class, String.class}, activity, questionnaireId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示社区H5页面
     */
    public static void showCommunityH5Page(Activity activity) {
        Object manager = getCommunityManager();
        try {
            Reflection.invokeMethod(manager.getClass(), "showCommunityH5Page", manager,
                    new Class[]{Activity.class}, activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示游戏内公告H5页面（Game Support）
     */
    public static void showEventNoticeH5Page(Activity activity) {
        Object manager = getGameSupportManager();
        try {
            // Goes to the same game support manager as showQuestionnaire, passing only the
            // Activity.
            Reflection.invokeMethod(manager.getClass(), "showEventNoticeH5Page", manager,
                    new Class[]{Activity.class}, activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置社区未读消息的监听器
     */
    public static void setCommunityUnreadListener(OnCommunityUnreadMessageCountListener listener) {
        Object manager = getUnreadMessageManager();
        try {
            // The listener interface is given explicitly as the parameter type, so the method is
            // found by that declared type and not by the runtime class of the listener passed in.
            Reflection.invokeMethod(manager.getClass(), "setOnCommunityUnreadMessageCountListener", manager,
                    new Class[]{OnCommunityUnreadMessageCountListener.class}, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置FAQ未读消息的监听器
     */
    public static void setFaqUnreadListener(OnFAQUnreadMessageCountListener listener) {
        Object manager = getUnreadMessageManager();
        try {
            // Goes to the same unread message manager as the community setter but targets a
            // different method name.
            Reflection.invokeMethod(manager.getClass(), "setOnFAQUnreadMessageCountListener", manager,
                    new Class[]{OnFAQUnreadMessageCountListener.class}, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置游戏内公告的未读消息的监听器
     */
    public static void setEventNoticeUnreadListener(OnEventNoticeUnreadMessageCountListener listener) {
        Object manager = getUnreadMessageManager();
        try {
            Reflection.invokeMethod(manager.getClass(), "setOnEventNoticeUnreadMessageCountListener", manager,
                    new Class[]{OnEventNoticeUnreadMessageCountListener.class}, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 拉取H5页面
     */
    public static void showH5Page(String url) {
        Object manager = getGameSupportManager();
        try {
            // Takes no Activity; the url is the only argument.
            Reflection.invokeMethod(manager.getClass(), "showH5Page", manager,
                    new Class[]{String.class}, url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置Action回调
     */
    public static void setGameActionCallback(GameActionCallback callBack) {
        Object manager = getGameCallbackManager();
        try {
            // The target method name ends in CallBack with a capital B, unlike this wrapper, and
            // the string has to match the target exactly.
            Reflection.invokeMethod(manager.getClass(), "setGameActionCallBack", manager,
                    new Class[]{GameActionCallback.class}, callBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 拉起游戏内抽奖界面
     */
    public static void showLottery(Activity activity, String entry, String gameUserId, String serverId, String codes) {
        // The target takes four Strings in the order entry, gameUserId, serverId, codes. Because
        // every one is a String, swapped arguments are not caught by the signature.
        Object manager = getGameSupportManager();
        try {
            Reflection.invokeMethod(manager.getClass(), "showLottery", manager,
                    new Class[]{Activity.class, String.class, String.class, String.class, String.class}, activity, entry, gameUserId, serverId, codes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
