// Stand-in for Google Play services' Status: g() is the status code, n() the status message.
package com.google.android.gms.common.api;

public class Status {

    private final int statusCode;
    private final String statusMessage;

    public Status(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    public int g() {
        return statusCode;
    }

    public String n() {
        return statusMessage;
    }
}
