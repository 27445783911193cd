/*
 * Registered as a router service, it turns the parsed SDK config into core state and then starts
 * the SDK. Values already set in IxriZaCore by code take priority, and the config only fills in
 * empty ones: appId and appKey together, then language, then channel. A missing appInfo node, or
 * credentials missing from both code and config, is logged and then thrown as
 * IllegalArgumentException. After the fields are settled it sets up URL hosts and the shared HTTP
 * interceptor, and it calls IxriZaCore.setupSdk last.
 */
package com.ixriza.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.config.IModuleService;
import com.ixriza.sdk.config.SDKConfig;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;
import com.ixriza.sdk.core.http.SdkUrlInterceptor;

import java.util.HashMap;
import java.util.Map;

/**
 * 通过Router机制，在Sdk初始化阶段，对Core模块进行初始化，以及其他模块初始化所依赖的数据
 */
@Route(path = "/sdk_core/init")
public class CoreModuleService implements IModuleService {

  private static final String TAG = "CoreModuleService";
  // One interceptor for every init, so that a second init does not stack the retries.
  private static final SdkUrlInterceptor URL_INTERCEPTOR = new SdkUrlInterceptor();

  @Override
  public void initModule(Activity activity, SDKConfig sdkConfig) {
    if(sdkConfig.appInfo != null) {//json appInfo 配置不为null

      //确认应用的appId、appKey和language
      if(TextUtils.isEmpty(IxriZaCore.getAppIdField()) || TextUtils.isEmpty(IxriZaCore.getAppKeyField())) {
        // Reached when either value set in code is empty; both config values must then be present,
        // and they replace both fields together.
        if(TextUtils.isEmpty(sdkConfig.appInfo.appId) || TextUtils.isEmpty(sdkConfig.appInfo.appKey)) {
          //自动初始化相关的代码中未指定appId、appKey且在配置文件中AppId和AppKey为空，此时告诉开发者
          try {
            Map<String, String> sdkConfigLogInfo = new HashMap<>();
            sdkConfigLogInfo.put("where", TAG + "|initModule");
            sdkConfigLogInfo.put("what", "配置文件内容异常，AppId 或 AppKey 为空");
            // The logger call is wrapped so that a logging failure cannot replace the
            // IllegalArgumentException thrown next.
            IxriZaLogger.logInfo("sdkConfig", sdkConfigLogInfo);
          } catch (Throwable ex) {
            ex.printStackTrace();
          }

          throw new IllegalArgumentException("AppId 和 AppKey 不能为空！！！");
        } else {
          // Must happen before setupSdk, which throws when appId or appKey is empty.
          IxriZaCore.setGameAppToken(sdkConfig.appInfo.appId, sdkConfig.appInfo.appKey);
        }
      }

      // A language already set in code is kept; the config only fills an unset one.
      if(IxriZaCore.getGameLanguage() == null) {
        IxriZaLanguage language = null;
        if(TextUtils.isEmpty(sdkConfig.appInfo.language)) {
          language = IxriZaLanguage.ENGLISH;
        } else {
          try {
            // A code such as "zh-CN" matches SIMPLIFIED_CHINESE here; a constant name such as
            // "ENGLISH" matches no code and is resolved by valueOf below.
            language = IxriZaLanguage.getLanguageByLangCode(sdkConfig.appInfo.language);
            if(language == null) {//支持比如 ENGLISH这种的writings以及OneMTLanguage.ENGLISH.toString()的字符串取值的情况
              language = IxriZaLanguage.valueOf(sdkConfig.appInfo.language);
            }
            if(language == null) {
              language = IxriZaLanguage.ENGLISH;
            }
          } catch (Exception e) {
            // valueOf throws IllegalArgumentException for text that is neither a code nor a
            // constant name, such as "xx", which lands here and falls back to ENGLISH.
            IxriZaLogger.logError(e);
            language = IxriZaLanguage.ENGLISH;
          }
        }
        IxriZaCore.setGameLanguage(language);
      }

      // The config channel applies only when none was set in code and the config value is
      // non-empty.
      if(TextUtils.isEmpty(IxriZaCore.getGameChannel())) {
        if(!TextUtils.isEmpty(sdkConfig.appInfo.channel)) {
          IxriZaCore.setGameChannel(sdkConfig.appInfo.channel);
        }
      }

      //初始化所有url
      SdkHttpUrlManager.init(sdkConfig.urlHosts);
      IxriZaHttp.getInstance().config().addInterceptor(URL_INTERCEPTOR);

      // Runs last, so that credentials, language, channel, URL hosts and the interceptor are
      // already in place when setup starts requests.
      IxriZaCore.setupSdk(activity);

    } else {
      //配置文件内容异常，appInfo不能为空
      try {
        Map<String, String> sdkConfigLogInfo = new HashMap<>();
        sdkConfigLogInfo.put("where", TAG + "|initModule");
        sdkConfigLogInfo.put("what", "配置文件内容异常，appInfo节点错误");
        IxriZaLogger.logInfo("sdkConfig", sdkConfigLogInfo);
      } catch (Throwable ex) {
        ex.printStackTrace();
      }

      throw new IllegalArgumentException("请检查onemt-sdk-config.json配置文件的appInfo内容是否正确！");
    }
  }

  @Override
  public void init(Context context) {
  }
}
