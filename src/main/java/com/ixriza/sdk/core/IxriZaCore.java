/*
 * Static, process-wide store of SDK state: the application, the game activity, app credentials,
 * channel, language, player details, HTTP environment and foreground tracking. setupSdk, reached
 * directly through initSdk or from module init, checks the credentials, records the activity and
 * application, and starts the server config request. Most getters call checkInitialized, which
 * fails until an application has been stored. Lifecycle callbacks, registered once in
 * setApplication, keep the front activity and the background flag current. gameOnline, gameReline
 * and gameOffline post EventBus events to other modules.
 */
package com.ixriza.sdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import common.foundation.core.event.model.AidConfigRequestEvent;
import common.framework.api.event.app.GameOfflineEvent;
import common.framework.api.event.app.GameOnlineEvent;
import common.framework.api.event.app.GameRelineEvent;

import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.core.http.OneMTSDKHttpEnvironment;
import com.ixriza.sdk.core.provider.ReportProvider;
import com.ixriza.sdk.core.serverconfig.ServerConfigManager;
import com.ixriza.sdk.core.util.LanguageUtil;
import com.ixriza.sdk.core.util.LogSDKInfoProvider;
import com.ixriza.sdk.core.widget.activity.BaseActivity;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

public class IxriZaCore {

  private static final String TAG = "IxriZaCore";

  /**
   * Set once by setApplication; a non-null value is what checkInitialized treats as initialized.
   */
  private static Application application;

  private static Activity gameActivity;
  private static String appId;
  private static String appKey;
  private static String channel;
  private static String gameVersion;
  private static IxriZaLanguage language;
  private static String playerName;
  private static String playerId;
  private static String serverId;
  private static String vipLevel;
  private static String appVersion;

  /**
   * Computed once when the class loads, from the external storage path.
   */
  public static final String BASE_DIR =
      Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "OneMTSDK"
          + File.separator;

  /**
   * Count of onActivityStarted calls minus onActivityStopped calls seen since the callbacks were
   * registered.
   */
  private static int activityCount = 0;

  public static int getActivityCount() {
    return activityCount;
  }

  public static String getAppIdField() {
    return appId;
  }

  public static String getAppKeyField() {
    return appKey;
  }

  /**
   * Closes the SDK's activities through release before posting the offline event.
   */
  public static void gameOffline() {
    checkInitialized();
    IxriZaCore.release();
    EventBus.getDefault().post(new GameOfflineEvent());
  }

  public static void gameOnline(String playerName, String playerId, String serverId, String vipLevel, String gameVersion) {
    checkInitialized();
    // Player fields are stored before reporting and posting, so code run by those calls can read
    // the new values through the getters.
    IxriZaCore.playerName = playerName;
    IxriZaCore.playerId = playerId;
    IxriZaCore.serverId = serverId;
    IxriZaCore.vipLevel = vipLevel;
    IxriZaCore.gameVersion = gameVersion;

    ReportProvider.reportOnline();

    EventBus.getDefault().post(new GameOnlineEvent(playerName, playerId, serverId, vipLevel, gameVersion));
    EventBus.getDefault().post(new AidConfigRequestEvent());
    IxriZaLogger.setSDKInfoProvider(new LogSDKInfoProvider());
  }

  public static void gameReline() {
    checkInitialized();
    EventBus.getDefault().post(new GameRelineEvent());
  }

  public static String getAppVersion() {
    checkInitialized();
    // Cached after the first non-empty result; an empty version is fetched again on the next call.
    if (TextUtils.isEmpty(appVersion)) {
      appVersion = AppUtil.getAppVersion(application);
    }
    return appVersion;
  }

  public static Application getApplication() {
    checkInitialized();
    return application;
  }

  public static Context getApplicationContext() {
    checkInitialized();
    return application.getApplicationContext();
  }

  public static Activity getGameActivity() {
    checkInitialized();
    return gameActivity;
  }

  /** The screen in front: the activity resumed last that is not destroyed, or null. */
  public static Activity getFrontActivity() {
    return frontActivity;
  }

  public static String getGameAppId() {
    checkInitialized();
    return appId;
  }

  public static String getGameAppKey() {
    checkInitialized();
    return appKey;
  }

  public static String getGameChannel() {
    return channel;
  }

  public static IxriZaLanguage getGameLanguage() {
    return language;
  }

  /**
   * Needs no initialization and falls back to "en" when no language is set.
   */
  public static String getGameLanguageStr() {
    IxriZaLanguage language = IxriZaCore.language;
    if(language == null) {
      language = IxriZaLanguage.ENGLISH;
    }
    return language.getLang();
  }

  public static String getGamePlayerId() {
    checkInitialized();
    return playerId;
  }

  public static String getGamePlayerName() {
    return playerName;
  }

  public static String getGamePlayerVipLevel() {
    checkInitialized();
    return vipLevel;
  }


  public static String getGameServerId() {
    checkInitialized();
    return serverId;
  }

  public static String getGameVersion() {
    checkInitialized();
    return gameVersion;
  }

  public static OneMTSDKHttpEnvironment getHttpEnvironment() {
    return httpEnvironment;
  }

  public static String getPublishDate() {
    checkInitialized();
    return SdkBuildInfo.getInstance().getPublishDate();
  }

  public static String getSdkVersion() {
    checkInitialized();
    return SdkBuildInfo.getInstance().getSdkVersion();
  }

  /**
   * Throws an Error rather than an Exception, so a catch of Exception around an SDK call does not
   * intercept it.
   */
  private static void checkInitialized() {
    if (application == null) {
      throw new ExceptionInInitializerError("请先进行初始化SDK后再调用！");
    }
  }

  public static boolean isAppRunningOnBackground() {
    checkInitialized();
    return runningOnBackground;
  }

  public static boolean isHttpEnvironmentReleaseMode() {
    return httpEnvironment == OneMTSDKHttpEnvironment.RELEASE;
  }

  private static boolean logEnabled = false;

  public static boolean isLogEnabled() {
    return logEnabled;
  }

  public static boolean isRTL() {
    checkInitialized();
    // True only for ARABIC and FARSI; an unset language counts as left-to-right.
    return language != null && (language == IxriZaLanguage.ARABIC || language == IxriZaLanguage.FARSI);
  }

  public static void release() {
    BaseActivity.closeAllActivity();
  }

  public static void setApplication(Application app) {
    // Only the first non-null application is kept, so the lifecycle callbacks are registered once;
    // later calls are ignored.
    if (application == null && app != null) {
      application = app;
      application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }
  }

  public static void setBetaHttpEnvironment() {
    httpEnvironment = OneMTSDKHttpEnvironment.BETA;
  }

  public static void setDebugHttpEnvironment() {
    httpEnvironment = OneMTSDKHttpEnvironment.DEBUG;
  }

  public static void setDevHttpEnvironment() {
    httpEnvironment = OneMTSDKHttpEnvironment.DEV;
  }

  public static void setGameAppToken(String appId, String appKey) {
    IxriZaCore.appId = appId;
    IxriZaCore.appKey = appKey;
  }

  public static void setGameChannel(String channel) {
    IxriZaCore.channel = channel;
  }

  public static void setGameLanguage(IxriZaLanguage language) {
    // Null is ignored; before setupSdk has stored an activity, the language is only stored and
    // applied later by setupSdk.
    if (language == null) {
      return;
    }
    IxriZaCore.language = language;

    if (gameActivity != null) {
      LanguageUtil.updateLanguage(gameActivity, language);
    }
  }

  public static void setGameVersion(String version) {
    // Null or empty versions are ignored here, while initSdk stores whatever it receives.
    if (!TextUtils.isEmpty(version)) {
      gameVersion = version;
    }
  }

  public static void setHttpEnvironment(OneMTSDKHttpEnvironment env) {
    if (env != null) {
      IxriZaCore.httpEnvironment = env;
    }
  }

  public static void setLogEnabled(boolean enable) {
    logEnabled = enable;
  }

  public static boolean setRunningOnBackground(boolean isRunningOnBackground) {
    runningOnBackground = isRunningOnBackground;
    return runningOnBackground;
  }

  /**
   * Overwrites the credentials, channel and version unconditionally but keeps the current language
   * when null is passed; setupSdk then validates the credentials.
   */
  public static void initSdk(Activity activity, String appId, String appKey, String channel, String version, IxriZaLanguage language) {
    IxriZaCore.appId = appId;
    IxriZaCore.appKey = appKey;
    IxriZaCore.channel = channel;
    IxriZaCore.gameVersion = version;
    if(language != null) {
      IxriZaCore.language = language;
    }

    setupSdk(activity);
  }

  public static void setupSdk(Activity activity) {
    // Both checks run before any state changes, so a rejected call leaves the previous activity
    // and application in place.
    if(activity == null) {
      throw new IllegalArgumentException("初始化SDK传入的Activity不能为空");
    }

    if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
      throw new IllegalArgumentException("AppId 和 AppKey 不能为空！！！");
    }

    gameActivity = activity;

    setApplication(activity.getApplication());

    //设置SDK的语言
    LanguageUtil.updateLanguage(activity, language);

    //访问一次，用于SdkBuildInfo初始化
    SdkBuildInfo.getInstance();

    //开始进行请求
    ServerConfigManager.getInstance().requestServerConfig();
  }

  private static Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
      // Cleared only when the destroyed activity is the front one, so destroying one behind it
      // keeps the current value.
      if (frontActivity == activity) {
        frontActivity = null;
      }
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
      frontActivity = activity;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
      activityCount++;
      // Only the move from 0 to 1 marks foreground: A starts (1, foreground), B starts (2), A
      // stops (1, still foreground), B stops (0, background).
      if (activityCount == 1) {
        setRunningOnBackground(false);
      }
    }

    @Override
    public void onActivityStopped(Activity activity) {
      activityCount--;
      if (activityCount == 0) {
        setRunningOnBackground(true);
      }
    }
  };

  /**
   * Starts true and flips to false on the first activity start seen after registration.
   */
  private static boolean runningOnBackground = true;

  private static Activity frontActivity;

  /**
   * Defaults to RELEASE; the setters change it, and setHttpEnvironment ignores null.
   */
  private static OneMTSDKHttpEnvironment httpEnvironment = OneMTSDKHttpEnvironment.RELEASE;
}
