/*
 * Process-wide holder for the CTK event library. init is called from a live activity; it records
 * the app settings, hooks activity lifecycle callbacks and a connectivity receiver, then starts
 * the library's components. Start and stop callbacks keep a set of started activities, and only
 * the moments that set becomes empty or non-empty reach the background listeners. Connectivity
 * broadcasts reach the network listeners only when availability changes.
 */
package com.ixriza.ctk;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.ixriza.ctk.config.EventConfigManager;
import com.ixriza.ctk.config.IpAddressCache;
import com.ixriza.ctk.db.DbManager;
import com.ixriza.ctk.db.EventDbManager;
import com.ixriza.ctk.http.report.CtkErrorReporter;
import com.ixriza.ctk.network.NetworkUtil;
import com.ixriza.ctk.report.ReportManager;
import com.ixriza.ctk.report.TaskScheduler;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Entry of the CTK event library: holds the app's id, key and package, the fixed params carried by
 * every event, and tells its listeners when the app goes to the background or loses the network.
 */
public class CTKLibrary {

    /**
     * Told when the app moves between foreground and background.
     */
    public interface AppBackgroundStatusListener {
        void onAppBackgroundStatusChanged(boolean onBackground);
    }

    /**
     * Told when the network comes up or goes down.
     */
    public interface AppNetworkStatusListener {
        void onAppNetworkStatusChanged(boolean networkOk);
    }

    private static final CTKLibrary instance = new CTKLibrary();

    /**
     * Set by the first init from a given application and compared by later calls to return early;
     * null until then.
     */
    private Application application;
    private String appId;
    private String appKey;
    private String baseUrl;
    private boolean debug;

    private final Map<String, Object> fixedParams = new ConcurrentHashMap<>();

    /**
     * Activities started and not yet stopped; the app is in the background when there is none.
     */
    private final Set<Activity> startedActivities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());

    /**
     * Volatile because init and the broadcast receiver may run on different threads.
     */
    private volatile boolean networkOk;

    /**
     * Copy-on-write lists: a notification loop walks a snapshot, so registering during a
     * notification neither throws nor joins that round. addIfAbsent keeps one entry per listener,
     * and this class has no way to remove one.
     */
    private final CopyOnWriteArrayList<AppBackgroundStatusListener> backgroundListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<AppNetworkStatusListener> networkListeners = new CopyOnWriteArrayList<>();

    public static CTKLibrary getInstance() {
        return instance;
    }

    private CTKLibrary() {
    }

    /**
     * Starts the library from a live activity: the app counts as in the foreground until that
     * activity stops. Then the store, the scheduler (before any config reply
     * can start it), the config and time-offset sync, the report manager (which uploads what is
     * cached) and the address sync. A second call from the same application only updates the id,
     * key and address. A failure is logged and leaves reporting off.
     */
    public synchronized void init(Activity activity, String appId, String appKey, String baseUrl, boolean debug) {
        // Set before the same-application check, so a repeat call still replaces all four,
        // including debug.
        this.appId = appId;
        this.appKey = appKey;
        this.baseUrl = baseUrl;
        this.debug = debug;
        Application app = activity.getApplication();
        // Identity comparison; the first call sees application as null and goes on.
        if (app == application) {
            return;
        }
        try {
            if (application != null) {
                // Started before from another application: its scheduler run ends.
                TaskScheduler.getInstance().stop();
            }
            // Assigned before any component init, so if a later step throws, a repeat call from
            // this application returns at the check above and those steps do not run again.
            application = app;
            synchronized (startedActivities) {
                // Clearing drops activities counted for an earlier application. A finishing
                // activity is not counted, so the app then reads as in the background.
                startedActivities.clear();
                if (!activity.isFinishing()) {
                    startedActivities.add(activity);
                }
            }
            app.registerActivityLifecycleCallbacks(lifecycleCallbacks);
            // Read before the receiver is registered, which gives the receiver a baseline: a
            // broadcast with the same availability is dropped by its equality check.
            networkOk = NetworkUtil.isNetworkAvailable(app);
            app.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

            EventDbManager.getInstance().init(app);
            DbManager.getInstance().init(app);
            TaskScheduler.getInstance().init(app);
            EventConfigManager.getInstance().init(app);
            ReportManager.getInstance().init(app);
            IpAddressCache.getInstance().syncAddresses();
        } catch (Exception e) {
            // A throw skips every later step; for example, a failing DbManager init leaves the
            // scheduler, config, report manager and address sync uninitialised.
            CtkErrorReporter.logFatalError(CtkErrorReporter.INIT_ERROR_TAG, e);
        }
    }

    public void addLogReportFixedParam(String name, Object value) {
        // ConcurrentHashMap takes neither null keys nor null values; a null value removes the key.
        if (name == null) {
            return;
        }
        if (value == null) {
            fixedParams.remove(name);
        } else {
            fixedParams.put(name, value);
        }
    }

    /**
     * A copy of the fixed params.
     */
    public Map<String, Object> getLogReportFixedParams() {
        // The returned map is a snapshot, so changes to it stay out of the fixed params and later
        // params do not show up in it.
        return new HashMap<>(fixedParams);
    }

    public boolean isDebug() {
        return debug;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getPackageName() {
        return application == null ? null : application.getPackageName();
    }

    public Application getApplication() {
        return application;
    }

    public boolean isOnBackground() {
        // Also true before init, since no activity has been counted yet.
        synchronized (startedActivities) {
            return startedActivities.isEmpty();
        }
    }

    public void registerAppBackgroundStatusListener(AppBackgroundStatusListener listener) {
        backgroundListeners.addIfAbsent(listener);
    }

    public void registerAppNetworkStatusListener(AppNetworkStatusListener listener) {
        networkListeners.addIfAbsent(listener);
    }

    /**
     * The emptiness check and the add share one lock, so only the start that leaves the empty
     * state reports foreground; with A already started, starting B fires nothing. Listeners run
     * after the lock is released.
     */
    private void onActivityStarted(Activity activity) {
        boolean wasBackground;
        synchronized (startedActivities) {
            wasBackground = startedActivities.isEmpty();
            startedActivities.add(activity);
        }
        if (wasBackground) {
            for (AppBackgroundStatusListener listener : backgroundListeners) {
                listener.onAppBackgroundStatusChanged(false);
            }
        }
    }

    /**
     * Fires only when this activity was counted and was the last one. With A and B started,
     * stopping A leaves {B} and fires nothing, stopping B fires true, and B's later destroy finds
     * nothing to remove and fires nothing.
     */
    private void onActivityStopped(Activity activity) {
        boolean nowBackground;
        synchronized (startedActivities) {
            nowBackground = startedActivities.remove(activity) && startedActivities.isEmpty();
        }
        if (nowBackground) {
            for (AppBackgroundStatusListener listener : backgroundListeners) {
                listener.onAppBackgroundStatusChanged(true);
            }
        }
    }

    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean ok = NetworkUtil.isNetworkAvailable(context);
            // Repeated broadcasts with an unchanged result return here, so listeners hear only
            // real changes.
            if (ok == networkOk) {
                return;
            }
            networkOk = ok;
            for (AppNetworkStatusListener listener : networkListeners) {
                listener.onAppNetworkStatusChanged(ok);
            }
        }
    };

    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            CTKLibrary.this.onActivityStarted(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            CTKLibrary.this.onActivityStopped(activity);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Inside this anonymous class the call resolves to its own onActivityStopped, which
            // forwards to the outer one. A destroy without an earlier stop therefore still removes
            // the activity and may report background.
            onActivityStopped(activity);
        }
    };
}
