package com.ixriza.sdk.social.community;

/**
 * The community's record of a game player, as updateGameUser answers it.
 */
public class CommunityUserInfo {
    private long appUserId;

    public long getAppUserId() {
        return appUserId;
    }
}
