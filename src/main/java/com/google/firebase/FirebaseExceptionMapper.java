/*
 * Turns a Google Play services Status into an exception for Firebase callers. The exception class
 * is chosen from the status code alone, and the status message is carried over as the exception's
 * message.
 */
package com.google.firebase;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.StatusExceptionMapper;

/**
 * The factory that converts a {@link Status} to the appropriate Exception object.
 */
@KeepForSdk
public class FirebaseExceptionMapper implements StatusExceptionMapper {

    /**
     * The status message is passed on as it is, so an exception built here can have a null
     * message.
     */
    @Override
    public Exception getException(Status status) {
        // Status code 8 becomes a plain FirebaseException; every other code becomes
        // FirebaseApiNotAvailableException.
        if (status.getStatusCode() == 8) {
            return new FirebaseException(status.getStatusMessage());
        } else {
            return new FirebaseApiNotAvailableException(status.getStatusMessage());
        }
    }
}
