/*
 * Compile-time constants describing this push library build: its package name, release build type,
 * and empty flavor and version values.
 */
package com.ixriza.sdk.push.jpush;

public final class JPushBuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.ixriza.sdk.push.jpush";
  @Deprecated
  public static final String APPLICATION_ID = "com.ixriza.sdk.push.jpush";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
}
