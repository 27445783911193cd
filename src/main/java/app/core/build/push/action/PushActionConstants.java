/*
 * Names the values a push's custom action field may carry for the support module. A push is
 * matched by comparing that field with these constants, so each string must equal what the push
 * sends exactly.
 */
package app.core.build.push.action;

/**
 * Values of a push's custom "action" field that the support module handles.
 */
public class PushActionConstants {
    public static final String SHOW_CS_SESSION = "showCsSession";
    public static final String SHOW_ISSUE_SESSION = "showIssueSession";
    public static final String SHOW_PENDING_QUESTION_SESSION = "showPendingQuestionSession";
    public static final String OPEN_EVENT_CENTER = "openEventCenter";
    public static final String OPEN_GAME_MALL = "openGameMall";
    public static final String OPEN_INFO_CENTER = "openInfoCenter";
    public static final String OPEN_MAIL_LIST = "openMailList";
}
