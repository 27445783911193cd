package sdk.user.base.event.securitypwd;

/**
 * Posted on the default EventBus after the security password was verified and its token stored.
 */
public class SecurityPwdVerifiedEvent {
}
