/*
 * Carries the code and message of a reply the server refused; HttpManager uses code -1 when no
 * reply body came at all.
 */
package com.ixriza.ctk.http;

/**
 * The CTK server answered, but with a code other than success.
 */
public class ServerBusinessException extends RuntimeException {
    private final int errorCode;

    public ServerBusinessException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        // The reporters' reason strings include this text, so it shows both the code and the
        // message.
        return "ServerBusinessException{code=" + errorCode + ", msg=" + getMessage() + "}";
    }
}
