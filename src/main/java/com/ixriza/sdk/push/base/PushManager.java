/*
 * Single owner of the active push provider and its server reporting. registerPushInstance stores a
 * provider and refreshes its token. Each new token goes through the listener to
 * registerTokenToServer, which sends only after markReady and only when a user id and token exist.
 * checkPushMessage stores the payload from a launching intent in the "SdkPush" preference file.
 * reportMessageOpen later parses it, posts its action over EventBus, sends a message-open request,
 * and clears it.
 */
package com.ixriza.sdk.push.base;

import android.app.Activity;
import android.content.Intent;

import common.foundation.core.event.model.PushActionEvent;

import com.google.gson.Gson;
import com.ixriza.sdk.component.http.IAsyncObservableGenerator;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.SharedPrefUtil;
import com.ixriza.sdk.component.util.StringUtil;
import com.ixriza.sdk.component.util.ToastUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.SdkRequestBodyFactory;
import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.core.http.observer.SimpleSdkHttpResultObserver;
import com.ixriza.sdk.core.provider.UserProvider;
import com.ixriza.sdk.identifier.IxriZaIdentifier;
import com.ixriza.sdk.push.base.http.PushRequestHelper;
import com.ixriza.sdk.push.base.model.PushInfo;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

/**
 * Push 管理器
 */
public class PushManager {

  private static final String TAG = "PushManager";

  private static final String PREF_NAME = "SdkPush";//sp文件名称
  private static final String MESSAGE_INFO_KEY = "PushMessageInfo";//sp和push消息关联的字段名称

  private SharedPrefUtil prefs;

  private IPushInstance pushInstance;
  /**
   * Set by markReady and never reset here. Until then, token registration is skipped without
   * queuing a retry.
   */
  private boolean ready = false;

  /**
   * Every token change reported by the provider triggers another registration attempt.
   */
  private IPushInstance.OnTokenRefreshedListener tokenListener = new IPushInstance.OnTokenRefreshedListener() {
    @Override
    public void onTokenRefreshed(String token) {
      registerTokenToServer();
    }
  };

  /**
   * The JVM initialises the holder class lazily and once, which gives a thread-safe singleton
   * without locking.
   */
  public static class SingletonHolder {
    private static final PushManager INSTANCE = new PushManager();

    private SingletonHolder() {
    }

    public static PushManager getInstance() {
      return INSTANCE;
    }
  }

  public static PushManager getInstance() {
    return PushManager.SingletonHolder.getInstance();
  }

  private PushManager() {
  }

  public String getToken() {
    String pushToken = "";
    if (null != pushInstance) {
      pushToken = pushInstance.getToken();
    }
    // This is "" when no provider is set, but it can pass on a null from a provider that has not
    // fetched a token yet.
    return pushToken;
  }

  public void reportMessageOpen() {
    if (pushInstance == null) {
      return;
    }
    // Created lazily because the application context is read from IxriZaCore only when first
    // needed.
    if (prefs == null) {
      prefs = new SharedPrefUtil(IxriZaCore.getApplicationContext(), PREF_NAME);
    }
    final String pushToken = pushInstance.getToken();
    String messageInfo = prefs.getString(MESSAGE_INFO_KEY);
    // Without a token or a stored payload nothing happens, and any payload stays stored for a
    // later call.
    if (!StringUtil.isEmpty(pushToken) && !StringUtil.isEmpty(messageInfo)) {
      PushInfo pushInfo = null;
      try {
        pushInfo = new Gson().fromJson(messageInfo, PushInfo.class);
      } catch (Exception parseException) {
        // A payload that fails to parse is logged, and it is still cleared below.
        IxriZaLogger.logError(parseException);
      }
      if (pushInfo != null) {
        PushInfo.CustomInfo customInfo = pushInfo.getCustomInfo();
        if (null != customInfo) {
          EventBus.getDefault().post(new PushActionEvent(customInfo.getAction(), customInfo.getData()));
        }
        final String msgInfo = pushInfo.getMsgInfo();
        if (!StringUtil.isEmpty(msgInfo)) {
          IxriZaHttp.execute(new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
              HashMap<String, Object> params = new HashMap<>();
              // The device id is read when the request is built, not when reportMessageOpen is
              // called.
              String sdId = IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext()).getSdId();
              params.put("userid", UserProvider.getUserId());
              params.put("deviceid", sdId);
              params.put("devicetoken", pushToken);
              params.put("msginfo", msgInfo);
              return PushRequestHelper.getPushApiService().messageOpen(SdkRequestBodyFactory.createRequestBody(params));
            }
          }, new SimpleSdkHttpResultObserver(false));
        }
      }
      // The payload is cleared after every attempt, even a failed parse or an empty msgInfo, so
      // each stored message is handled at most once.
      prefs.putString(MESSAGE_INFO_KEY, "");
    }
  }

  public void registerTokenToServer() {
    // This silently skips when there is no provider or when ready is unset. A later login posts a
    // ready event that calls it again.
    if (null != pushInstance && ready) {
      final String userId = UserProvider.getUserId();
      final String token = pushInstance.getToken();
      if (!StringUtil.isEmpty(userId) && !StringUtil.isEmpty(token)) {
        IxriZaHttp.execute(new IAsyncObservableGenerator<SdkHttpResult>() {
          @Override
          public Observable<SdkHttpResult> generateObservable() {
            return PushRequestHelper.getPushApiService().registerDevice(PushRequestHelper.createPushRequestBody(userId, token));
          }
        }, new SimpleSdkHttpResultObserver(false) {
          @Override
          public void doOnError(Throwable e) {
            // The default error handling runs first; the extra logging and toast are added after
            // it.
            super.doOnError(e);
            try {
              Map<String, String> extMap = new HashMap<>();
              extMap.put("where", "PushManager|registerPushTokenToSdkServer");
              extMap.put("what", "Failed to register token to sdk server");
              extMap.put("exception", android.util.Log.getStackTraceString(e));
              IxriZaLogger.logInfo("pushToken", extMap);
            } catch (Throwable th) {
              th.printStackTrace();
            }
            if (!IxriZaCore.isHttpEnvironmentReleaseMode()) {
              ToastUtil.showToastLong(IxriZaCore.getApplicationContext(), "向SDK服务端注册推送服务失败，请检查网络");
            }
          }
        });
      }
    }
  }

  public void checkPushMessage(Activity activity, Intent intent) {
    if (null == activity) {
      return;
    }
    // Only a non-empty payload is stored, and it replaces any earlier one not yet reported.
    if (null != intent && intent.hasExtra(PushNotificationManager.KEY_PUSH_INFO)) {
      String pushInfo = intent.getStringExtra(PushNotificationManager.KEY_PUSH_INFO);
      if (!StringUtil.isEmpty(pushInfo)) {
        if (prefs == null) {
          prefs = new SharedPrefUtil(IxriZaCore.getApplicationContext(), PREF_NAME);
        }
        prefs.putString(MESSAGE_INFO_KEY, pushInfo);
      }
    }
  }

  public void markReady() {
    ready = true;
  }

  public void refreshToken() {
    if (null != pushInstance) {
      pushInstance.refreshToken(tokenListener);
    }
  }

  public void registerPushInstance(IPushInstance pushInstance) {
    // A null provider is ignored and the current one is kept. A new provider replaces the old one
    // and refreshes its token at once.
    if (null == pushInstance) {
      return;
    }
    this.pushInstance = pushInstance;
    refreshToken();
  }
}
