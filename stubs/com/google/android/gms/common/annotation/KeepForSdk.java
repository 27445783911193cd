// Stand-in for the Google Play services marker annotation (no served artifact has it).
package com.google.android.gms.common.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface KeepForSdk {
}
