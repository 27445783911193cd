/*
 * Turns a failed request's exception into a short suffix for an error message. It checks the
 * exception types in a fixed order and falls back to an empty suffix for any other type.
 */
package com.ixriza.ctk.network;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.HttpException;

/**
 * Extra text about a failed upload, appended to the error reason.
 */
public class NetworkErrorUtil {

    /**
     * The kind of network failure, or "" when it is none of the known kinds.
     */
    public static String getErrorDetail(Throwable throwable) {
        if (throwable instanceof HttpException) {
            // The status code is appended as a number, so a 404 response gives ", http status
            // 404".
            return ", http status " + ((HttpException) throwable).code();
        }
        if (throwable instanceof UnknownHostException) {
            return ", host not resolved";
        }
        if (throwable instanceof ConnectException) {
            return ", connection refused";
        }
        if (throwable instanceof SocketTimeoutException) {
            return ", timed out";
        }
        return "";
    }

    private NetworkErrorUtil() {
    }
}
