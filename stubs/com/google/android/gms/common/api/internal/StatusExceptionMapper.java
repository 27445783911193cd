// Stand-in for the Google Play services interface that turns a Status into an exception
// (no served artifact has it).
package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.api.Status;

public interface StatusExceptionMapper {
    Exception getException(Status status);
}
