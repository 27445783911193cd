// Stand-in for the Google Play services marker annotation (no served artifact has this name).
package c.e.a.b.f.o;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface a_2 {
}
