/*
 * Mutable holder for one message. Its parsed payload is cached until u changes.
 */
package com.ixriza.sdk.push.base.model;

/**
 * One received push message: its title and its "u" payload (a JSON string).
 */
public class ReceivedPushData {

    private String title;
    private String u;
    private PushInfo pushInfo;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setU(String u) {
        this.u = u;
        // Clearing the cache makes the next getPushInfo parse the new payload.
        this.pushInfo = null;
    }

    /**
     * The payload parsed once; null when there is no payload.
     */
    public PushInfo getPushInfo() {
        // When fromU returns null, nothing is cached, so each call parses again.
        if (pushInfo == null) {
            pushInfo = PushInfo.fromU(u);
        }
        return pushInfo;
    }

    /**
     * The same message always gives the same id, used as notification id and request code.
     */
    public int getNotifyId() {
        // Comes from the String hashCode of the payload, so it can be negative. A missing payload
        // gives 0.
        return u == null ? 0 : u.hashCode();
    }
}
