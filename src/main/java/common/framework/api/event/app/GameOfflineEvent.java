package common.framework.api.event.app;

/**
 * Posted when the game releases its resources and leaves.
 */
public class GameOfflineEvent {
}
