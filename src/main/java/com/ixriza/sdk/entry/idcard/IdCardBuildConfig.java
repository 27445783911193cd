/*
 * Build constants for the id-card entry module: a release build with debugging off, an empty
 * flavor and version name, and version code -1.
 */
package com.ixriza.sdk.entry.idcard;

public final class IdCardBuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ixriza.sdk.entry.idcard";
  @Deprecated
  public static final String PACKAGE_NAME = "com.ixriza.sdk.entry.idcard";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
}
