/*
 * Fixed build constants for this library: release type with DEBUG off, empty version name and
 * flavor, and version code -1.
 */
package com.ixriza.sdk.entry;

public final class SdkBuildConfig {
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = -1;
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.ixriza.sdk.entry";
  @Deprecated public static final String APPLICATION_ID = "com.ixriza.sdk.entry";
}
