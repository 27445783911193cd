package app.sdk.build.user.google;

/**
 * Listener type that GoogleBridge hands on to the Google manager; no member of it is called.
 */
public interface OnGoogleBindListener {
}
