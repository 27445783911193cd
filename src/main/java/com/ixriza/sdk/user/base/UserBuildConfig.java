package com.ixriza.sdk.user.base;

/**
 * Constants for this library's release build. As static final values, they are inlined into
 * callers at compile time.
 */
public final class UserBuildConfig {

  public static final boolean isDebug = false;
  public static final String libraryPackageName = "com.ixriza.sdk.user.base";
  public static final String buildType = "release";
  public static final String flavor = "";
  public static final int versionCode = -1;
  public static final String versionName = "";
	@Deprecated
  public static final String applicationId = "com.ixriza.sdk.user.base";
}
