/*
 * Immutable pair of a user id and a session id, fixed by the constructor and read through getters;
 * null values pass through unchanged.
 */
package common.framework.app.event.account;

/**
 * Posted on the default EventBus after each successful login with the account's ids.
 */
public class UserLoginEvent {

    private final String userId;
    private final String sessionId;

    public UserLoginEvent(String userId, String sessionId) {
        this.userId = userId;
        this.sessionId = sessionId;
    }

    public String getUserId() {
        return userId;
    }

    public String getSessionId() {
        return sessionId;
    }
}
