/*
 * Holds the id and msgId that Gson decodes from a support push's JSON payload. parseSupportInfo is
 * the factory the push handler uses, and it returns null whenever the payload cannot be used.
 */
package com.ixriza.sdk.social.push;

import app.core.build.push.action.PushActionConstants;

import com.google.gson.Gson;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.StringUtil;

public class SupportPostDetailInfo {

    private static final String TAG = "SupportPostDetailInfo";

    /**
     * This is 0 when the JSON has no id, and callers treat 0 or a negative id as "no session to
     * open".
     */
    private int id;

    private String msgId;

    // 解析推送客服的数据体
    public static SupportPostDetailInfo parseSupportInfo(String action,String supportValue) {
        // An empty payload returns null before any JSON work is done.
        if(StringUtil.isEmpty(supportValue)) {
            return null;
        }
        // Only the three session actions are decoded. For any other action the method returns null
        // even if the JSON is valid.
        if(!StringUtil.equals(PushActionConstants.SHOW_CS_SESSION,action)&&!StringUtil.equals(PushActionConstants.SHOW_ISSUE_SESSION,action)&&!StringUtil.equals(PushActionConstants.SHOW_PENDING_QUESTION_SESSION,action)) {
            return null;
        }

        SupportPostDetailInfo supportPostInfo = null;
        try{
            Gson gson = new Gson();
            supportPostInfo = gson.fromJson(supportValue, SupportPostDetailInfo.class);
        } catch (Exception e){
            IxriZaLogger.logError(e);
        }
        return supportPostInfo;
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }
}
