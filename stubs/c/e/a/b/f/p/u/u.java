// Stand-in for the Google Play services interface that turns a Status into an exception
// (no served artifact has these member names).
package c.e.a.b.f.p.u;

import com.google.android.gms.common.api.Status;

public interface u {
    Exception a(Status status);
}
