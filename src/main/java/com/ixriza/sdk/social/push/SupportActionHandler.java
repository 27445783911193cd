/*
 * Sends a push action string to the matching support screen or to the game's action callback. The
 * three session actions decode supportValue into a SupportPostDetailInfo and, when its id is
 * positive, call IxriZaCore.release() and then open the matching FAQManager session on the game
 * activity. The four open actions become a GameSupportAction and go to the registered game
 * callback. An empty or unrecognized action does nothing.
 */
package com.ixriza.sdk.social.push;

import android.text.TextUtils;

import app.core.build.push.action.PushActionConstants;

import com.ixriza.sdk.callback.social.game.GameSupportAction;
import com.ixriza.sdk.component.util.StringUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.social.faq.FAQManager;
import com.ixriza.sdk.social.game.GameCallbackManager;

/**
 * 客服相关的action统一处理类
 */
public class SupportActionHandler  {


    /**
     * The action picks the branch, and supportValue is read only by the three session branches.
     * Nothing is returned, and every failed check returns silently.
     */
    public static void handleSupportAction(String action,String supportValue) {
        if(TextUtils.isEmpty(action)) {
            return ;
        }
        if(StringUtil.equals(PushActionConstants.SHOW_CS_SESSION,action)) { //展示回帖对话框
            SupportPostDetailInfo supportPostDetailInfo = SupportPostDetailInfo.parseSupportInfo(action,supportValue);
            // parseSupportInfo returns null for an empty value, an action it does not accept or
            // bad JSON, and a payload without an id decodes to 0. All of these skip the branch, so
            // IxriZaCore.release() is called only when a screen will really be opened.
            if(supportPostDetailInfo != null && supportPostDetailInfo.getId() > 0) {
                IxriZaCore.release();
                FAQManager.getInstance().showCsSession(IxriZaCore.getGameActivity(),supportPostDetailInfo.getId());
                // Only the CS session branch also reports an issue visit, for the same id it just
                // opened.
                FAQManager.getInstance().reportIssueVisit(supportPostDetailInfo.getId());
            }

        } else if(StringUtil.equals(PushActionConstants.SHOW_ISSUE_SESSION,action)) { //展示Issue相关会话
            SupportPostDetailInfo supportPostDetailInfo = SupportPostDetailInfo.parseSupportInfo(action,supportValue);
            if(supportPostDetailInfo != null && supportPostDetailInfo.getId() > 0) {
                IxriZaCore.release();
                // The issue and pending-question actions open the same pending session and differ
                // only in the source tag passed, "fromIssue" or "fromPendingQuestion".
                FAQManager.getInstance().showPendingSession(IxriZaCore.getGameActivity(),supportPostDetailInfo.getId(),"fromIssue");
            }

        } else if(StringUtil.equals(PushActionConstants.SHOW_PENDING_QUESTION_SESSION,action)) { //展示待处理问题
            SupportPostDetailInfo supportPostDetailInfo = SupportPostDetailInfo.parseSupportInfo(action,supportValue);
            if(supportPostDetailInfo != null && supportPostDetailInfo.getId() > 0) {
                IxriZaCore.release();
                FAQManager.getInstance().showPendingSession(IxriZaCore.getGameActivity(),supportPostDetailInfo.getId(),"fromPendingQuestion");
            }

        } else  {
            // This stays null for any action not listed below, which makes the check that follows
            // skip the callback.
            GameSupportAction gameSupportAction = null;
            if (StringUtil.equals(PushActionConstants.OPEN_EVENT_CENTER, action)) { // 打开活动中心
                gameSupportAction = GameSupportAction.OpenEventCenter;
            } else if (StringUtil.equals(PushActionConstants.OPEN_GAME_MALL, action)) { // 打开游戏商城
                gameSupportAction = GameSupportAction.OpenGameMall;
            } else if (StringUtil.equals(PushActionConstants.OPEN_INFO_CENTER, action)) { // 打开信息中心
                gameSupportAction = GameSupportAction.OpenInfoCenter;
            } else if (StringUtil.equals(PushActionConstants.OPEN_MAIL_LIST, action)) { // 打开邮件列表
                gameSupportAction = GameSupportAction.OpenMailList;
            }
            // Both the mapped action and a registered callback are required. If either is missing,
            // release() is not called either.
            if (gameSupportAction != null && GameCallbackManager.getInstance().getGameActionCallBack() != null) {
                IxriZaCore.release();
                GameCallbackManager.getInstance().getGameActionCallBack().action(gameSupportAction);
            }
        }


    }


}
