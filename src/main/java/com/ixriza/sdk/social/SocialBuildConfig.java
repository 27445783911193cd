/*
 * Fixed build constants for the social module: a release build with debugging off, no flavor,
 * version code -1 and an empty version name.
 */
package com.ixriza.sdk.social;

public final class SocialBuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.ixriza.sdk.social";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
  @Deprecated
  public static final String PACKAGE_NAME = "com.ixriza.sdk.social";
}
