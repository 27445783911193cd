/*
 * Callback through which the SDK hands the game a requested screen action.
 */
package com.ixriza.sdk.callback.social.game;

/**
 * Told when a support page or a push asks the game to open one of its own screens.
 */
public interface GameActionCallback {
    void action(GameSupportAction action);
}
