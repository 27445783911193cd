/*
 * Immutable record of five player and game strings fixed at construction; vipLevel and gameVersion
 * are kept as text, not numbers, and the class offers no getters.
 */
package common.framework.api.event.app;

/**
 * Posted when the player enters the game, with the player's fields.
 */
public class GameOnlineEvent {

    private final String playerName;
    private final String playerId;
    private final String serverId;
    private final String vipLevel;
    private final String gameVersion;

    public GameOnlineEvent(String playerName, String playerId, String serverId, String vipLevel, String gameVersion) {
        this.playerName = playerName;
        this.playerId = playerId;
        this.serverId = serverId;
        this.vipLevel = vipLevel;
        this.gameVersion = gameVersion;
    }
}
