/*
 * Single entry point to all identifier providers. It holds static settings for China mode and the
 * fetch timeout, instance getters that delegate to the provider singletons, and a one-shot
 * completion callback. Creating the instance starts the Advertising Id fetch. When the context is
 * an Application, it also counts started activities and writes the sd id and UUID to the SD card
 * each time the app goes fully to the background. setTimeout has to run before the first
 * getInstance, because the fetch that reads timeout starts from the constructor.
 */
package com.ixriza.sdk.identifier;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ixriza.sdk.component.util.EncryptUtil;
import com.ixriza.sdk.component.util.SdCardUtil;

/**
 * 统一唯一标识id组件
 */
public class IxriZaIdentifier {

    private static volatile IxriZaIdentifier instance;

    /**
     * Read by IfIdProvider each time it computes an id, so it has to be set before the first
     * getIfId.
     */
    public static boolean chinaVersion;

    /**
     * 调用getID超时时间设置
     */
    public static int timeout;

    private Context context;

    /**
     * Incremented in onActivityStarted and decremented in onActivityStopped; zero means no
     * activity of the app is started.
     */
    private int startedActivityCount;
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private BaseIdentifier sdIdProvider;
    /**
     * Static and cleared after it fires, so each registration is notified at most once.
     */
    private static IdCompletionCallback completionCallback;

    public static IxriZaIdentifier getInstance(Context context) {

        if (instance == null) {
            synchronized (IxriZaIdentifier.class) {
                if (instance == null) {
                    instance = new IxriZaIdentifier(context);
                }
            }
        }
        return instance;
    }

    /**
     * 设置是否中国版，默认国际版，true中国版，false国际版
     */
    public static void setChinaVersion(boolean chinaVersion) {
        IxriZaIdentifier.chinaVersion = chinaVersion;
    }

    /**
     * 是否中国版
     *
     * @return true中国版，false国际版
     */
    public static boolean isChinaVersion() {
        return chinaVersion;
    }

    /**
     * 设置超时时间
     */
    public static void setTimeout(int timeout) {
        IxriZaIdentifier.timeout = timeout;
    }

    /**
     * 立即保存sdid到sd卡
     */
    public static void saveSdidToSD() {
        // Does nothing before getInstance has run. The file name is the MD5 of the package name,
        // the same as in the background save.
        if (instance != null) {
            SdCardUtil.saveToSdWithCheck("", EncryptUtil.md5(instance.context.getPackageName()), instance.getSdIdSync(), new SdCardUtil.DefaultEncryptor());
        }
    }

    /**
     * 监听application的activity生命周期，在background时缓存id到sd卡。
     */
    private IxriZaIdentifier(Context context) {
        this.context = context.getApplicationContext();
        // Getting AdIdProvider here starts its background Advertising Id fetch; the UUID and sd id
        // providers are also created up front.
        AdIdProvider.getInstance(this.context);
        UuidProvider.getInstance(this.context);
        sdIdProvider = BaseIdentifier.getInstance(this.context);
        // The listener is registered only when the application context is an Application; without
        // it nothing is saved on backgrounding.
        if (this.context instanceof Application) {
            ((Application) this.context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                }

                @Override
                public void onActivityStarted(Activity activity) {
                    startedActivityCount++;
                }

                @Override
                public void onActivityResumed(Activity activity) {

                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityStopped(Activity activity) {
                    startedActivityCount--;
                    // This runs on the move to the background. For example, when the last of two
                    // started activities stops, the count goes from 1 to 0, and the sd id and
                    // cached UUID are each saved only if they are non-empty.
                    if (startedActivityCount <= 0) {
                        // Any Throwable from reading or saving is swallowed here.
                        try {
                            String sdId = BaseIdentifier.getInstance(activity).getId();
                            if (!TextUtils.isEmpty(sdId)) {
                                SdCardUtil.saveToSdWithCheck("", EncryptUtil.md5(activity.getPackageName()), sdId, new SdCardUtil.DefaultEncryptor());
                            }
                            String uuid = UuidProvider.getInstance(activity).getCachedUuid();
                            if (!TextUtils.isEmpty(uuid)) {
                                // The UUID is saved under this fixed name, which does not depend
                                // on the package, while the sd id uses the package-name hash.
                                SdCardUtil.saveToSdWithCheck("", "ef7c876f00f3acddd00fa671f52d0b1f", uuid, new SdCardUtil.DefaultEncryptor());
                            }
                        } catch (Throwable e) {
                            
                        }

                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }
            });
        }
    }

    /**
     * 获取IfId的当前版本
     * @return 当前版本
     */
    public static String getIfIdVersion() {
        return IfIdProvider.getVersion();
    }

    /**
     * 获取Google Advertising Id， 需要在子线程调用
     */
    public String getAdId() {
        return AdIdProvider.getInstance(context).getAdId();
    }

    /**
     * 获取当前缓存的Google Advertising Id
     */
    public String getAdIdSync() {
        return AdIdProvider.getInstance(context).getAdIdSync();
    }

    /**
     * 获取实时Google Advertising Id， 需要在子线程调用
     */
    public String getRealTimeAdId() {
        return AdIdProvider.getInstance(context).getAdIdSnapshot();
    }

    /**
     * 获取设备id
     */
    public String getDeviceId() {
        return DeviceIdProvider.getInstance(context).getDeviceId();
    }

    /**
     * 获取当前缓存的设备id
     */
    public String getDeviceIdSync() {
        return DeviceIdProvider.getInstance(context).getCachedDeviceId();
    }

    /**
     * 获取authId
     */
    public String getAuthId() {
        return DeviceIdProvider.getInstance(context).getAuthId();
    }

    /**
     * 获取当前缓存的authId
     */
    public String getAuthIdSync() {
        return DeviceIdProvider.getInstance(context).getCachedAuthId();
    }

    /**
     * 获取sd id
     */
    public String getSdId() {
        return sdIdProvider.getSdId();
    }

    /**
     * 获取当前缓存的sd id
     */
    public String getSdIdSync() {
        // Calls getId rather than getSdId, the same call that saveSdidToSD and the background save
        // rely on.
        return sdIdProvider.getId();
    }

    /**
     * 获取当前sdid的来源
     */
    public String getSdidSource() {
        return BaseIdentifier.getInstance(context).getIdSource();
    }

    /**
     * 获取IfId， 非中国版需要在子线程调用
     */
    public String getIfId() {
        return IfIdProvider.getInstance(context).getIfId();
    }

    /**
     * 获取当前缓存的IfId
     */
    public String getIfIdSync() {
        return IfIdProvider.getInstance(context).getCachedIfId();
    }

    /**
     * 获取uuid
     */
    public String getUUID() {
        try {
            // If getUuid returns null, toUpperCase throws and "" is returned.
            return UuidProvider.getInstance(context).getUuid().toUpperCase();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 设置各id获取完成后的回调
     */
    public void setCompletionCallback(IdCompletionCallback callback) {
        // Replaces any earlier callback. The warm-up below runs the four getters in order on the
        // identifier executor, so the Advertising Id read, which can wait on the fetch's lock,
        // comes first.
        completionCallback = callback;
        IdentifierExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    AdIdProvider.getInstance(context).getAdId();
                    BaseIdentifier.getInstance(context).getSdId();
                    DeviceIdProvider.getInstance(context).getDeviceId();
                    IfIdProvider.getInstance(context).getIfId();
                } finally {
                    // The finally block posts a notification even if a getter throws, and then the
                    // callback fires with some ids not yet set.
                    notifyCompletion();
                }
            }
        });
    }

    /**
     * Being public, it fires whatever callback is registered, whoever calls it, always by posting
     * to the main thread.
     */
    public static void notifyCompletion() {
        dispatchCompletionCallback();
    }

    private static void dispatchCompletionCallback() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked on the main thread. If two warm-ups finish, the first dispatch runs and
                // clears the callback, and the second finds null and does nothing.
                if (completionCallback != null) {
                    completionCallback.onComplete();
                    completionCallback = null;
                }
            }
        });

    }
}
