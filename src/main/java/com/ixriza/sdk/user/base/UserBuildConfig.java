/*
 * Compile-time constants for this library module's release build. Debugging is off, there is no
 * flavor, the version code is -1 and the version name is empty.
 */
package com.ixriza.sdk.user.base;

public final class UserBuildConfig {

  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.ixriza.sdk.user.base";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
	@Deprecated
  public static final String APPLICATION_ID = "com.ixriza.sdk.user.base";
}
