package sdk.user.base.event.securitypwd;

/**
 * Posted on the default EventBus after the stored security-password switch changed.
 */
public class SecurityPwdSwitchEvent {
}
