/*
 * Keeps one process-wide ServerConfig. The first getInstance builds a SharedPrefUtil file and
 * parses the last saved JSON. requestServerConfig sends the cached updateTime to the server. A
 * reply with a positive updateTime replaces both the in-memory config and the saved JSON, while an
 * empty, "{}", zero-time or unparsable reply leaves them unchanged. Failures only ensure that a
 * default config exists. In doOnComplete, which doOnError also calls, a ServerConfigEvent is
 * posted on the default EventBus and the logger switches are taken from the config.
 */
package com.ixriza.sdk.core.serverconfig;

import android.text.TextUtils;
import android.util.Log;

import common.foundation.core.event.model.ServerConfigEvent;

import com.google.gson.Gson;
import com.ixriza.sdk.component.http.IAsyncObservableGenerator;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.component.logger.LogConfig;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.SharedPrefUtil;
import com.ixriza.sdk.component.util.StringUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;
import com.ixriza.sdk.core.http.SdkRequestBodyFactory;
import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.core.http.observer.SdkHttpResultObserver;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK的服务端下发配置的更新管理类。
 * <p>
 * 调用{@link ServerConfigManager#requestServerConfig()}接口进行更新操作，结果缓存在本地。
 */
public class ServerConfigManager {

    /**
     * volatile makes the double-checked lock in getInstance publish a fully built manager to other
     * threads.
     */
    private static volatile ServerConfigManager INSTANCE;
    private static String prefsFileName = "SdkServerConfig";
    private static String configKey = "ServerConfig";
    /**
     * Replaced as a whole object here and never edited field by field.
     */
    private ServerConfig serverConfig;
    private SharedPrefUtil sharedPrefs;

    private ServerConfigManager() {
        // The first getInstance reads the application context from IxriZaCore and loads the saved
        // config right away.
        sharedPrefs = new SharedPrefUtil(IxriZaCore.getApplicationContext(), prefsFileName);
        loadServerConfig();
    }

    public static ServerConfigManager getInstance() {
        if (INSTANCE == null) {
            synchronized (ServerConfigManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ServerConfigManager();
                }
            }
        }

        return INSTANCE;
    }

    /**
     * Only the saved JSON is blanked. The in-memory serverConfig stays in use until a request
     * replaces it.
     */
    public void cleanServerConfigCache() {
        sharedPrefs.putString(configKey, "");
    }

    /**
     * Has the same effect as cleanServerConfigCache.
     */
    public void cleanServerConfigJsonStr() {
        sharedPrefs.putString(configKey, "");
    }

    public ServerConfig getServerConfig() {
        // Reloads from the saved JSON only when no config is held.
        if (serverConfig == null) {
            loadServerConfig();
        }

        return serverConfig;
    }

    public String getServerConfigJsonStr() {
        return sharedPrefs.getString(configKey, "");
    }

    /**
     * 从服务端获取开关列表
     */
    public void requestServerConfig() {
        // The time is read before the asynchronous call, so the request sends the value held at
        // this moment.
        final long updateTime = getServerConfig().getUpdateTime();
        IxriZaHttp.execute(new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                ServerConfigApiService service = IxriZaHttp.getApiService(
                        SdkHttpUrlManager.getBaseUrl(SdkHttpUrlManager.SDK_COMMON), ServerConfigApiService.class);
                Map<String, Object> publicParams = new HashMap<>();
                publicParams.put("clientversion", IxriZaCore.getSdkVersion());
                publicParams.put("gameversion", IxriZaCore.getAppVersion());

                Map<String, Object> params = new HashMap<>();
                params.put("appId", IxriZaCore.getGameAppId());
                // Negative times are sent as 0. For example, -5 is sent as 0, while 1200 is sent
                // unchanged.
                params.put("updateTime", updateTime < 0L ? 0L : updateTime);

                return service.getServerConfig(SdkRequestBodyFactory.createRequestBody(publicParams, params));
            }
        }, new SdkHttpResultObserver(false) {
            @Override
            public void onSuccess(String rspDataContent) throws Exception {
                try {
                    // An empty or "{}" payload returns early and leaves both memory and saved JSON
                    // as they were.
                    if (TextUtils.isEmpty(rspDataContent) || "{}".equals(rspDataContent)) {
                        return;
                    }

                    ServerConfig config = new Gson().fromJson(rspDataContent, ServerConfig.class);
                    // A reply whose updateTime is 0 or missing is discarded. A payload that parses
                    // to null throws here and is handled by the catch below.
                    if (config.getUpdateTime() <= 0L) {
                        //表示没有更新
                        return;
                    }

                    // The same decoded text that was parsed is saved, so loadServerConfig parses
                    // identical JSON next time.
                    serverConfig = config;
                    sharedPrefs.putString(configKey, rspDataContent);
                } catch (Exception e) {
                    // A parse failure keeps any existing config and creates an empty one only when
                    // none is held. The payload is then logged.
                    if (serverConfig == null) {
                        serverConfig = new ServerConfig();
                    }

                    Map<String, String> params = new HashMap<>();
                    params.put("where", "ServerConfigManager|requestServerConfig|onSuccess");
                    params.put("what", rspDataContent);
                    params.put("exception", Log.getStackTraceString(e));
                    IxriZaLogger.logInfo("sdkServerConig", params);
                }
            }

            @Override
            public void onFailed(Throwable e) {
                super.onFailed(e);
                // Server and network failures get the same fallback, so doOnComplete and later
                // readers always have a config.
                if (serverConfig == null) {
                    serverConfig = new ServerConfig();
                }
            }

            @Override
            public void doOnComplete() {
                super.doOnComplete();
                // The event is posted on every completion, even when nothing changed, and before
                // the logger switches are updated.
                EventBus.getDefault().post(new ServerConfigEvent());
                if (serverConfig != null) {
                    updateLogConfig(serverConfig.getSdkLogger());
                }
            }
        });
    }

    private void loadServerConfig() {
        try {
            String rspDataContent = getServerConfigJsonStr();
            // With no saved JSON, every setting takes its default value.
            if (StringUtil.isEmpty(rspDataContent)) {
                serverConfig = new ServerConfig();
            } else {
                Gson gson = new Gson();
                serverConfig = gson.fromJson(rspDataContent, ServerConfig.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
            serverConfig = new ServerConfig();
            // Unreadable saved JSON is erased, so the next load starts from defaults instead of
            // failing again.
            sharedPrefs.putString(configKey, "");
            Map<String, String> params = new HashMap<>();
            params.put("where", "ServerConfigManager|loadServerConfig");
            params.put("exception", Log.getStackTraceString(e));
            IxriZaLogger.logInfo("sdkServerConig", params);
        }
    }


    private void updateLogConfig(LoggerConfig sdkLogger) {
        if (sdkLogger != null) {
            // Only the error and info switches are copied from sdkLogger, and a null section
            // leaves the logger unchanged.
            IxriZaLogger.updateLogConfig(new LogConfig.Builder()
                    .errorEnable(sdkLogger.isErrorEnable())
                    .infoEnable(sdkLogger.isInfoEnable())
                    .create()
            );
        }
    }

}
