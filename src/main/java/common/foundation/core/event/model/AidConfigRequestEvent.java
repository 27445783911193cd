package common.foundation.core.event.model;

/**
 * Posted when the player comes online, so the support module asks the server whether to show aid.
 */
public class AidConfigRequestEvent {
}
