package common.foundation.core.event.model;

/**
 * Posted after each server-config request, whether the config changed or not.
 */
public class ServerConfigEvent {
}
