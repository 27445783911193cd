/*
 * Static helpers for the app's own package and UI. A shared static list tracks activities so that
 * closeAllActivities can finish them; callers keep it current with addActivity and removeActivity.
 * Other helpers look up the app icon, label, version and launch intent, or check whether a package
 * is installed. The rest show or hide the soft keyboard, copy text to the clipboard, open a link,
 * check for the main thread, change the locale or end the process. The icon, label, version and
 * installed lookups catch exceptions and return 0, "" or false instead.
 */
package com.ixriza.sdk.component.util;

import android.support.annotation.NonNull;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AppUtil {
    /**
     * Holds strong references until removeActivity is called; duplicates are allowed, and remove
     * drops only the first match.
     */
    private static List<Activity> activities = new ArrayList<>(10);

    public static void addActivity(Activity activity) {
      activities.add(activity);
    }

    public static void closeAllActivities(){
        if(activities!=null){
            // The list is not emptied here; a Throwable from one finish is printed and the loop
            // moves on.
            for(Activity activity : activities){
                try {
                    activity.finish();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void closeInputMethod(View view){
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard only when the input method reports itself active, using the view's
        // window token.
        if(imm.isActive()){
            imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
        }
    }

    public static void copyToClipboard(Context context,String text){
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // "1" is only the clip label; text is what is copied.
        ClipData clipData = ClipData.newPlainText("1",text);
        clipboard.setPrimaryClip(clipData);

        clipboard.getPrimaryClip();
    }

    public static void exit(){
        // Kills the current process by its own pid, then calls System.exit(0).
        Process.killProcess(Process.myPid());
        System.exit(0);
    }

    public static int getAppIcon(Context context) {
        // Stays 0 when the lookup fails, and 0 is not a usable resource id.
        int icon = 0;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            icon = info.icon;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return icon;
    }

    public static String getAppName(Context context){
      String appName = "";
      try {
        PackageManager packageManager =  context.getPackageManager();
        ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        CharSequence name = packageManager.getApplicationLabel(applicationInfo);
        // Returns "" for a null label, and also when any exception is swallowed.
        appName = name == null ? "" : name.toString();
      } catch (Exception e) {
      }
      return appName;
    }

    public static String getAppVersion(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            // Returns the manifest versionName, which may be null; "" is returned only when the
            // lookup throws.
            return pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

  public static Intent getLaunchIntent(Context context) {
    PackageManager packageManager = context.getPackageManager();
    // Null when the package has no launcher activity.
    return packageManager.getLaunchIntentForPackage(context.getPackageName());
  }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static void goToGooglePlayByLink(Context context, String link) {
        // Uses whatever app handles ACTION_VIEW for the parsed URI; no store package is targeted
        // despite the name.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(link);
        intent.setData(uri);
        context.startActivity(intent);
    }

    public static boolean isMainThread(){
        // Both the current looper and the current thread must match the main looper's.
        return Looper.myLooper() == Looper.getMainLooper() && Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    public static boolean isPackageInstalled(Context context,String packageId){
        if(packageId ==null){
            return false;
        }

        PackageInfo packageInfo = null;
        try {
            // A package that is not found throws, the exception is swallowed, and the method
            // returns false.
            packageInfo = context.getPackageManager().getPackageInfo(packageId, 0);
        }catch (Exception e){
        }

        return packageInfo!=null;
    }

    public static void openInputMethod(View view){
        InputMethodManager imm = (InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }

    public static void removeActivity(Activity activity) {
      activities.remove(activity);
    }

  public static void updateLanguage(Context context, @NonNull Locale locale) {
    // The @NonNull annotation is not enforced at runtime, so nulls are still checked.
    if(context==null || locale==null){
      return;
    }

    Resources res = context.getResources();
    Configuration config = res.getConfiguration();
    DisplayMetrics dm = res.getDisplayMetrics();
    // Changes only this context's Resources, in place, through the locale field and
    // updateConfiguration.
    config.locale = locale;
    res.updateConfiguration(config, dm);
  }
}
