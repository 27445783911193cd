package com.ixriza.sdk.social.game;

import com.ixriza.sdk.callback.social.game.GameActionCallback;

/**
 * Keeps the game's action callback, which pages and pushes use to open the game's own screens.
 */
public class GameCallbackManager {

    private static final GameCallbackManager INSTANCE = new GameCallbackManager();

    private volatile GameActionCallback gameActionCallBack;

    private GameCallbackManager() {
    }

    public static GameCallbackManager getInstance() {
        return INSTANCE;
    }

    public GameActionCallback getGameActionCallBack() {
        return gameActionCallBack;
    }

    public void setGameActionCallBack(GameActionCallback callback) {
        this.gameActionCallBack = callback;
    }
}
