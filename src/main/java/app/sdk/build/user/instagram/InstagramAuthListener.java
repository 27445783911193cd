/*
 * Callback with two outcomes; an implementer handles both to get the code or the failure text.
 */
package app.sdk.build.user.instagram;

/**
 * Result of an Instagram authorization: the auth code, or the reason it failed.
 */
public interface InstagramAuthListener {
    void onSuccess(String authCode);

    void onFail(String message);
}
