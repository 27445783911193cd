/*
 * Holds the Google Advertising Id for the process. The first getInstance starts a background
 * fetch; until that fetch finishes, readers get the copy saved in preferences by an earlier run. A
 * fair read-write lock guards the fetch, so getAdId and getAdIdSnapshot wait for it to finish when
 * they are called while it holds the write lock. Both locked getters throw on the main thread.
 * getAdIdSync takes no lock and has no thread check.
 */
package com.ixriza.sdk.identifier;

import android.content.Context;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class AdIdProvider {

    private static volatile AdIdProvider instance;

    /**
     * The lock is written only by the constructor's background task; fairness grants it to waiting
     * threads in arrival order.
     */
    private final ReentrantReadWriteLock adIdLock = new ReentrantReadWriteLock(true);
    private Context context;

    private String adId;
    /**
     * When the in-memory adId is empty, getAdId falls back to the stored value. adIdSnapshot has
     * no fallback and stays null until a fetch in this process succeeds.
     */
    private String adIdSnapshot;

    private PrefStore preferences;

    private static final String PREFS_NAME = "SdkAdId";
    private static final String AD_ID_KEY = "AdId";

    /**
     * Only the Context from the first call is used; later calls return the existing instance and
     * ignore their argument.
     */
    public static AdIdProvider getInstance(Context context) {
        if (instance == null) {
            synchronized (AdIdProvider.class) {
                if (instance == null) {
                    instance = new AdIdProvider(context);
                }
            }
        }
        return instance;
    }

    private AdIdProvider(Context context) {
        this.context = context.getApplicationContext();
        preferences = new PrefStore(this.context.getApplicationContext(), PREFS_NAME);
        IdentifierExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The write lock is taken inside the task, so a reader that takes the read lock
                // before this task starts gets the stored value without waiting.
                adIdLock.writeLock().lock();
                String googleAdId = null;
                try {
                    // With timeout > 0 the fetch runs as its own task and this thread waits at
                    // most timeout ms. For example, with timeout 3000 and a slow service, get
                    // throws a TimeoutException, which is printed; googleAdId stays null and
                    // nothing is stored. A timeout of zero or less fetches inline with no limit.
                    if(IxriZaIdentifier.timeout > 0) {
                        googleAdId = IdentifierExecutor.getExecutor().submit(new Callable<String>() {
                            @Override
                            public String call() {
                                return fetchGoogleAdId();
                            }
                        }).get(IxriZaIdentifier.timeout, TimeUnit.MILLISECONDS);
                    } else {
                        googleAdId = fetchGoogleAdId();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Only a non-empty result replaces the memory fields and the stored value, so
                    // a failed or timed-out fetch keeps the previously stored id. Unlocking here
                    // in finally releases waiting readers even when the fetch failed.
                    if(!TextUtils.isEmpty(googleAdId)) {
                        adId = googleAdId;
                        adIdSnapshot = adId;
                        preferences.putString(AD_ID_KEY, adId);
                    }
                    adIdLock.writeLock().unlock();
                }
            }
        });
    }

    /**
     * 获取Google Advertising Id， 需要在子线程调用
     */
    public String getAdId() {
        if (DeviceIdUtils.isMainThread()) {
            throw new RuntimeException("不能在主线程中调用getAdId方法来获取Google Advertising Id !!!");
        }

        adIdLock.readLock().lock();
        try {
            String adIdValue = adId;
            // Before a fetch succeeds, or after it fails, the id saved by an earlier run is read,
            // with "" passed as the default.
            if(TextUtils.isEmpty(adIdValue)) {
                adIdValue = preferences.getString(AD_ID_KEY, "");
            }
            return adIdValue;
        } finally {
            adIdLock.readLock().unlock();
        }
    }

    /**
     * 获取缓存
     */
    public String getAdIdSync() {
        // Takes no lock, so it never waits on the fetch; while the fetch is still running it can
        // return the stored value.
        if (TextUtils.isEmpty(adId)) {
            return preferences.getString(AD_ID_KEY, "");
        }

        return adId;
    }

    @WorkerThread
    private String fetchGoogleAdId() {
        if (DeviceIdUtils.isMainThread()) {
            throw new RuntimeException("不能在主线程中请求获取Google Advertising Id !!!");
        }

        // 最多尝试3次，出现异常时直接放弃
        for(int i = 0; i < 3; i++) {
            try {
                String id = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                if(!TextUtils.isEmpty(id)) {
                    return id;
                }
            } catch (Throwable e) {
                break;
            }
        }
        return "";

    }

    public String getAdIdSnapshot() {
        if (DeviceIdUtils.isMainThread()) {
            throw new RuntimeException("不能在主线程中调用getAdId方法来获取Google Advertising Id !!!");
        }

        adIdLock.readLock().lock();
        try {
            return adIdSnapshot;
        } finally {
            adIdLock.readLock().unlock();
        }
    }
}
