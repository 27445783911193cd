package com.ixriza.sdk.identifier;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;

/**
 * A helper class that determines whether a specific permission has been granted.
 */
public class PermissionUtil {

  /**
   * 检查权限是否已经授权
   */
  private static int checkPermission(Context context, String permission) {
    try {
      PackageInfo packageInfo = context.getPackageManager()
          .getPackageInfo(context.getPackageName(), 0);
      int targetSdkVersion = packageInfo.applicationInfo.targetSdkVersion;
      // On API 23+ with targetSdk 23+, runtime permissions apply and ContextCompat reports the
      // real state. Older targets get the manifest grant, so PermissionChecker also consults
      // app-ops.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        if (targetSdkVersion >= Build.VERSION_CODES.M) {
          return ContextCompat.checkSelfPermission(context, permission);
        } else {
          return PermissionChecker.checkSelfPermission(context, permission);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Reached below API 23, or when the package info lookup throws.
    return ContextCompat.checkSelfPermission(context, permission);
  }

  /**
   * Determine context has been authorized
   *
   * @param context    Context
   * @param permission to be check permission
   * @return true if context has been authorized, else false
   */
  private static boolean isGranted(Context context, String permission) {
    return checkPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
  }

  public static boolean hasWriteStoragePermission(Context context) {
    return isGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
  }
}
