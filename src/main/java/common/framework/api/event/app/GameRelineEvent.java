package common.framework.api.event.app;

/**
 * Posted when the game reconnects.
 */
public class GameRelineEvent {
}
