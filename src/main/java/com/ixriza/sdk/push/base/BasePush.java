/*
 * Base for push providers. refreshToken asks the subclass's fetchToken for a token inside an
 * Observable, passes it through the RxUtil io_main transformer, and caches it in token only when
 * it is non-empty and differs from the cached one. The listener is called only in that case. When
 * isAvailable is false or the token is empty, the failure is logged and, outside release mode,
 * shown as a toast.
 */
package com.ixriza.sdk.push.base;

import android.annotation.SuppressLint;
import android.support.annotation.WorkerThread;

import com.ixriza.sdk.component.http.util.RxUtil;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.StringUtil;
import com.ixriza.sdk.component.util.ToastUtil;
import com.ixriza.sdk.core.IxriZaCore;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;

/**
 * 推送插件基类
 */

public abstract class BasePush implements IPushInstance {

    /**
     * This is null until the first successful refresh, and holds the last token delivered to the
     * listener.
     */
    private String token;

    @Override
    public String getToken() {
        return token;
    }

    @Override
    public boolean isAvailable() {
        // Subclasses override this to stop refreshToken before fetchToken is ever called.
        return true;
    }

    @Override
    @SuppressLint("CheckResult")
    public void refreshToken(final OnTokenRefreshedListener tokenListener) {
        if (!isAvailable()) {
            try {
                Map<String, String> extMap = new HashMap<>();
                extMap.put("where", "BasePush|refreshToken");
                extMap.put("what", "PushService unavailable");
                IxriZaLogger.logInfo("pushToken", extMap);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if (!IxriZaCore.isHttpEnvironmentReleaseMode()) {
                ToastUtil.showToastLong(IxriZaCore.getApplicationContext(), "推送服务不可用，请检查设备上的Google服务是否正常");
            }

            // An unavailable service ends the refresh without calling the listener, so the cached
            // token stays as it was.
            return;
        }
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                // An exception thrown here is routed by Observable.create to the error consumer
                // below, just like the empty-token case.
                String token = fetchToken();
                if (StringUtil.isEmpty(token)) {
                    try {
                        Map<String, String> extMap = new HashMap<>();
                        extMap.put("where", "BasePush|refreshToken");
                        extMap.put("what", "PushToken is empty");
                        IxriZaLogger.logInfo("pushToken", extMap);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    if (!IxriZaCore.isHttpEnvironmentReleaseMode()) {
                        ToastUtil.showToastLong(IxriZaCore.getApplicationContext(), "推送服务不可用，请检查设备上的Google服务是否正常");
                    }
                    // An empty token becomes an error, so the success consumer never sees it.
                    emitter.onError(new Exception("Push token cannot be empty!"));
                } else {
                    emitter.onNext(token);
                }
            }
        }).compose(RxUtil.<String> io_main()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String token) throws Exception {
                // This skips a repeat. If the cached token is "a" and "a" arrives again, nothing
                // changes and the listener is not called; "b" would replace it and trigger the
                // listener.
                if (!StringUtil.isEmpty(token) && !StringUtil.equals(token, BasePush.this.token)) {
                    BasePush.this.token = token;
                    if (null != tokenListener) {
                        tokenListener.onTokenRefreshed(BasePush.this.token);
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Failures are only printed, and the cached token is left unchanged.
                throwable.printStackTrace();
            }
        });
    }

    @WorkerThread
    public abstract String fetchToken() throws Exception;
}
