/*
 * Static entry facade for the SDK, where most methods pass straight to IxriZaCore,
 * IxriZaIdentifier or SocialProvider. init sets up the logger from the current HTTP environment,
 * loads the SDK config and initialises every module it lists through ARouter services, so the
 * environment setters must run before init to affect the logger. Invalid module config stops init
 * with an IllegalArgumentException after the problem is logged.
 */
package com.ixriza.sdk.entry;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.config.IModuleService;
import com.ixriza.sdk.config.SDKConfig;
import com.ixriza.sdk.config.SDKConfigManager;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.IxriZaLanguage;
import com.ixriza.sdk.core.http.OneMTSDKHttpEnvironment;
import com.ixriza.sdk.core.provider.SocialProvider;
import com.ixriza.sdk.core.util.LogSDKInfoProvider;
import com.ixriza.sdk.identifier.IdCompletionCallback;
import com.ixriza.sdk.identifier.IxriZaIdentifier;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
public class OneMTSDK {
    private static final String className = "com.ixriza.sdk.entry.OneMTSDK";

  /**
   * Registers the callback on the identifier instance obtained for this context.
   */
  public static void  prepare(Context context, IdCompletionCallback completionCallback){
      IxriZaIdentifier.getInstance(context).setCompletionCallback(completionCallback);
  }


    /**
     * The logger environment is picked before IxriZaLogger.init so the logger starts with it. Any
     * environment other than DEBUG or BETA leaves the logger's default.
     */
    public static void init(Activity activity) {
        if (IxriZaCore.getHttpEnvironment() == OneMTSDKHttpEnvironment.DEBUG) {
            IxriZaLogger.setDebugEnvironment();
        } else if (IxriZaCore.getHttpEnvironment() == OneMTSDKHttpEnvironment.BETA) {
            IxriZaLogger.setBetaEnvironment();
        }
        IxriZaLogger.init(IxriZaCore.getApplication(), new LogSDKInfoProvider());


        // Config is loaded from the activity before any module is started, and the same SDKConfig
        // object is passed to each module.
        SDKConfigManager.init(activity);
        SDKConfig sdkConfig = SDKConfigManager.getSDKConfig();
        if (sdkConfig != null && sdkConfig.modules != null) {
            List<String> modulesRouterPathList = SDKConfigManager.getCurrentModulesInitRouterPathList();
            // Modules start in list order and empty paths are skipped; a path that resolves to no
            // service throws, so modules before it stay initialised and those after it never
            // start.
            for (String path : modulesRouterPathList) {
                if (!TextUtils.isEmpty(path)) {
                    // navigation() looks up the service registered for the path; the cast assumes
                    // it implements IModuleService.
                    IModuleService routerService = (IModuleService) ARouter.getInstance().build(path).navigation();
                    if (routerService != null) {
                        routerService.initModule(activity, sdkConfig);
                    } else {
                        Map<String, String> tips = new HashMap<>();
                        tips.put("where", "OneMTSDK|init");
                        tips.put("what", "配置文件内容异常，配置信息为空或modules节点为空");
                        // Logging is wrapped so that a logger failure cannot stop the
                        // IllegalArgumentException below from being thrown.
                        try {
                            IxriZaLogger.logInfo("sdkConfig",tips);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        throw new IllegalArgumentException("初始化SDK失败，请检查onemt-sdk-config.json配置文件中的 " + path + " 是否正确");
                    }
                }
            }
        } else {
            // Reached when the config or its modules list is null; no module is started.
            Map<String, String> tips = new HashMap<>();
            tips.put("where", "OneMTSDK|init");
            tips.put("what", "配置文件内容异常，配置信息为空或modules节点为空");
            try {
                IxriZaLogger.logInfo("sdkConfig",tips);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            throw new IllegalArgumentException("初始化SDK失败，请检查onemt-sdk-config.json配置文件中的 modules 是否正确");
        }

    }

    public static  String getSdkVersion() {
        return  IxriZaCore.getSdkVersion();
    }


    public static void setChinaVersion(boolean isChinaVersion) {
        IxriZaIdentifier.setChinaVersion(isChinaVersion);
    }


    public static void setGameLanguage(IxriZaLanguage language) {
        IxriZaCore.setGameLanguage(language);
    }

    /**
     * An index with no matching language falls back to ENGLISH instead of passing null on.
     */
    public static void setGameLanguage(int languageIndex) {
        IxriZaLanguage newLanguage = IxriZaLanguage.getLanguageByIndex(languageIndex);
        IxriZaCore.setGameLanguage(newLanguage == null ? IxriZaLanguage.ENGLISH : newLanguage);
    }

    public static void setGameChannel(String channel) {
        IxriZaCore.setGameChannel(channel);
    }

    public static void setGameVersion(String version) {
        IxriZaCore.setGameVersion(version);
    }

    public static void release() {
        IxriZaCore.release();
    }

    /**
     * Passes the session details to the core as given; gameOffline and gameReline carry no
     * arguments.
     */
    public static void gameOnline(String playerName, String playerId, String serverId, String vipLevel, String gameVersion) {

        IxriZaCore.gameOnline(playerName, playerId, serverId, vipLevel, gameVersion);
    }


    public static void gameOffline() {
        IxriZaCore.gameOffline();
    }

    public static void gameReline() {
        IxriZaCore.gameReline();
    }

    /**
     * Call this before init, since init reads the environment only once to choose the logger's.
     */
    public static void setDebugHttpEnvironment() {
        IxriZaCore.setDebugHttpEnvironment();
    }

    public static void setBetaHttpEnvironment() {
        IxriZaCore.setBetaHttpEnvironment();
    }

    /**
     * Forwards the player details to the social provider unchanged.
     */
    public static void updateGamePlayer(String role, String gameUserId, String serverId, String avatar) {
        SocialProvider.updateGamePlayer(role, gameUserId, serverId, avatar);
    }
}
