/*
 * Values passed to GameActionCallback.action, one for each game screen that can be requested.
 */
package com.ixriza.sdk.callback.social.game;

/**
 * Game screens that a support page or a push can ask the game to open.
 */
public enum GameSupportAction {
    OpenEventCenter,
    OpenGameMall,
    OpenInfoCenter,
    OpenMailList
}
