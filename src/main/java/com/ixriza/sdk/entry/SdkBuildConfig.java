package com.ixriza.sdk.entry;

/**
 * Fixed build constants for a release build with debug off. The version code is -1, the marker for
 * unset.
 */
public final class SdkBuildConfig {
  public static final String buildType = "release";
  public static final String versionName = "";
  public static final String flavor = "";
  public static final int unsetVersionCode = -1;
  public static final boolean debug = false;
  public static final String packageName = "com.ixriza.sdk.entry";
  @Deprecated public static final String legacyPackageName = "com.ixriza.sdk.entry";
}
