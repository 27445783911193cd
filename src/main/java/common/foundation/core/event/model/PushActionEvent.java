/*
 * Immutable pair of strings set once in the constructor; either may be null, since nothing here
 * checks them.
 */
package common.foundation.core.event.model;

/**
 * Posted when an opened push carries a custom action; the payload is the action's data as text.
 */
public class PushActionEvent {
    private final String action;
    private final String payload;

    public PushActionEvent(String action, String payload) {
        this.action = action;
        this.payload = payload;
    }

    public String getAction() {
        return action;
    }

    public String getPayload() {
        return payload;
    }
}
