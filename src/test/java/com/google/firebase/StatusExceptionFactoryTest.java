/*
 * Checks how FirebaseExceptionMapper turns a Status into an exception. Status code 8 gives a plain
 * FirebaseException, and another code, 17 here, gives FirebaseApiNotAvailableException. Both keep
 * the status message unchanged.
 */
package com.google.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.google.android.gms.common.api.Status;

import org.junit.Test;

public class StatusExceptionFactoryTest {

    @Test
    public void statusCodeEightGivesPlainFirebaseExceptionOthersApiNotAvailable() {
        Exception internal = new FirebaseExceptionMapper().getException(new Status(8, "internal"));
        // assertSame compares the exact class rather than using instanceof, so a subclass of
        // FirebaseException would not pass.
        assertSame(FirebaseException.class, internal.getClass());
        assertEquals("internal", internal.getMessage());

        Exception other = new FirebaseExceptionMapper().getException(new Status(17, "api missing"));
        assertSame(FirebaseApiNotAvailableException.class, other.getClass());
        assertEquals("api missing", other.getMessage());
    }
}
