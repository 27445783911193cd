package c.e.b;

import c.e.a.b.f.p.u.u;

import com.google.android.gms.common.api.Status;
import com.google.firebase.FirebaseApiNotAvailableException;
import com.google.firebase.FirebaseException;

/**
 * The factory that converts a {@link Status} to the appropriate Exception object.
 */
@c.e.a.b.f.o.a_2
public class a_2 implements u {

    @Override
    public Exception a(Status status) {
        // Status code 8 becomes a plain FirebaseException; every other code becomes
        // FirebaseApiNotAvailableException.
        if (status.g() == 8) {
            return new FirebaseException(status.n());
        } else {
            return new FirebaseApiNotAvailableException(status.n());
        }
    }
}
