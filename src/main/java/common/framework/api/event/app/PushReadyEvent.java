package common.framework.api.event.app;

/**
 * Posted once a user is known, so the push token can be registered for that user.
 */
public class PushReadyEvent {
}
