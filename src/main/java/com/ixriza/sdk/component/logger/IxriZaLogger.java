/*
 * Formats log lines as "[level|environment] what: message extra sdk=... pkg=..." and writes them
 * to logcat under one tag. Whole calls are skipped when the matching LogConfig switch is off.
 * State lives in static volatile fields set by init and the setters, so calls from any thread see
 * the latest config, provider and environment. Before init, the sdk and pkg parts are left out.
 */
package com.ixriza.sdk.component.logger;

import android.app.Application;
import android.util.Log;

import java.util.Map;

/**
 * SDK event and error log, written to logcat. Info logs (logInfo) and error logs (logError,
 * logFatal) are switched separately by {@link LogConfig}; each line carries the environment and the
 * fields of the {@link SDKInfoProvider}.
 */
public class IxriZaLogger {
    private static final String TAG = "IxriZaLogger";
    private static final String ENV_RELEASE = "release";
    private static final String ENV_BETA = "beta";
    private static final String ENV_DEBUG = "debug";

    private static volatile Application application;
    private static volatile SDKInfoProvider sdkInfoProvider;
    /**
     * Starts with both kinds of log on, so logging works before any config is set.
     */
    private static volatile LogConfig logConfig = new LogConfig.Builder().create();
    private static volatile String environment = ENV_RELEASE;

    public static void init(Application app, SDKInfoProvider provider) {
        application = app;
        sdkInfoProvider = provider;
    }

    public static void setSDKInfoProvider(SDKInfoProvider provider) {
        sdkInfoProvider = provider;
    }

    public static void setDebugEnvironment() {
        environment = ENV_DEBUG;
    }

    public static void setBetaEnvironment() {
        environment = ENV_BETA;
    }

    /**
     * A null config keeps the current one.
     */
    public static void updateLogConfig(LogConfig config) {
        if (config != null) {
            logConfig = config;
        }
    }

    public static void logInfo(String what, Map<String, String> extra) {
        if (logConfig.isInfoEnable()) {
            Log.i(TAG, line("info", what, null, extra));
        }
    }

    public static void logInfo(String what, String message, Map<String, Object> extra) {
        if (logConfig.isInfoEnable()) {
            Log.i(TAG, line("info", what, message, extra));
        }
    }

    public static void logError(Throwable throwable) {
        logError(throwable, null);
    }

    public static void logError(Throwable throwable, Map<String, String> extra) {
        if (logConfig.isErrorEnable()) {
            // The throwable is passed separately, so Log.e appends its stack trace after the line.
            Log.e(TAG, line("error", null, null, extra), throwable);
        }
    }

    /**
     * identity names the part of the SDK that failed.
     */
    public static void logFatal(Throwable throwable, Map<String, Object> extra, String identity, String message) {
        if (logConfig.isErrorEnable()) {
            // Fatal lines put identity where other lines put the event name.
            Log.e(TAG, line("fatal", identity, message, extra), throwable);
        }
    }

    /**
     * Example: line("info", "login", "ok", {k=v}) in the beta environment gives "[info|beta]
     * login: ok {k=v}", followed by the sdk and pkg parts when present.
     */
    private static String line(String level, String what, String message, Map<String, ?> extra) {
        StringBuilder sb = new StringBuilder();
        sb.append('[').append(level).append('|').append(environment).append(']');
        if (what != null) {
            sb.append(' ').append(what);
        }
        if (message != null) {
            sb.append(": ").append(message);
        }
        // The map prints through its toString; null or empty extras add nothing.
        if (extra != null && !extra.isEmpty()) {
            sb.append(' ').append(extra);
        }
        // Read once into a local so a concurrent setSDKInfoProvider cannot swap it between the
        // null check and the call.
        SDKInfoProvider provider = sdkInfoProvider;
        if (provider != null) {
            // A failing provider must not stop the log.
            try {
                Map<String, String> info = provider.getSDKInfo();
                if (info != null && !info.isEmpty()) {
                    sb.append(" sdk=").append(info);
                }
            } catch (Throwable e) {
                // The exception's toString takes the place of the fields.
                sb.append(" sdk=<").append(e).append('>');
            }
        }
        if (application != null) {
            sb.append(" pkg=").append(application.getPackageName());
        }
        return sb.toString();
    }
}
