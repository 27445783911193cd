/*
 * Lets the game register a community unread-count listener without depending on SocialEntry
 * directly.
 */
package com.ixriza.sdk.entry;

import com.ixriza.sdk.callback.social.message.OnCommunityUnreadMessageCountListener;
import com.ixriza.sdk.entry.social.SocialEntry;

/**
 * Static facade of the community. Every call is passed to SocialEntry.
 */
public class IxriZaCommunity {

    /**
     * 设置社区未读消息监听器
     */
    public static void setUnreadMessageListener(OnCommunityUnreadMessageCountListener listener) {
        // The listener is handed to SocialEntry unchanged.
        SocialEntry.setCommunityUnreadListener(listener);
    }
}
