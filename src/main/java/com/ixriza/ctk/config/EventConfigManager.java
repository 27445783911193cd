/*
 * Holds the reporting policy, report interval and event cache limit. init loads them from
 * SharedPreferences, then asks the server for a config list whose entry named "default" is saved
 * back to preferences and reloaded. init also fires a second request that records the server's
 * time offset. Each getter clamps or normalizes its value when read. A successful config sync
 * starts the TaskScheduler, which reads its interval from here. init must run before any read from
 * preferences, because prefs is only assigned there.
 */
package com.ixriza.ctk.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixriza.ctk.http.HttpCallback;
import com.ixriza.ctk.http.HttpManager;
import com.ixriza.ctk.http.HttpRequest;
import com.ixriza.ctk.http.HttpResult;
import com.ixriza.ctk.http.report.CtkErrorReporter;
import com.ixriza.ctk.http.report.ReportApi;
import com.ixriza.ctk.http.report.RequestBodyFactory;
import com.ixriza.ctk.model.EventConfigModel;
import com.ixriza.ctk.report.TaskScheduler;
import com.ixriza.ctk.util.CtkLog;
import com.ixriza.ctk.util.TimeUtil;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 日志配置项管理类，负责缓存、管理从接口和默认配置中所获取的配置项。
 */
public class EventConfigManager {

    /**
     * 即时上报策略。
     */
    public static final int POLICY_REALTIME = 0x1;

    /**
     * 批量上报策略。
     */
    public static final int POLICY_BATCH = 0x2;

    /**
     * 默认上报策略为即时上报。
     */
    public static final int POLICY_DEFAULT = POLICY_REALTIME;

    /**
     * 默认上报时间间隔为180秒钟。
     */
    public static final long DEFAULT_PERIOD = 180;

    /**
     * 默认最大缓存事件数。
     */
    public static final int DEFAULT_MAX_SIZE = 20;

    /**
     * 存放配置属性值SharedPreferences的文件名。
     */
    private static final String PREFS_NAME = "CTK_CONFIG";

    /**
     * 上报策略属性。
     */
    private static final String KEY_POLICY = "CTK_POLICY";

    /**
     * 上报时间间隔属性。
     */
    private static final String KEY_PERIOD = "CTK_PERIOD";

    /**
     * 最大缓存日志数属性。
     */
    private static final String KEY_MAX_SIZE = "CTK_MAX_SIZE";

    /**
     * 事件上报策略。
     */
    private int policy;

    /**
     * 上报时间间隔，单位为秒。
     */
    private long period;

    /**
     * 最大事件缓存数。
     */
    private int maxSize;

    /**
     * 存放配置项的SharedPreferences。
     */
    private SharedPreferences prefs;

    /**
     * 从接口获取的时间差。
     */
    private long timeOffset = 0;

    /**
     * Stays 0 until the time offset request succeeds; an unparsable response leaves the previous
     * value in place.
     */
    public long getTimeOffset() {
        return timeOffset;
    }

    private void setTimeOffset(long timeOffset) {
        this.timeOffset = timeOffset;
    }

    /**
     * 从持久化存储中读取配置项，包括上报策略、上报时间间隔和最大缓存日志数。
     */
    private void readPrefs() {
        // These defaults apply until a config has been saved: realtime policy, 180 seconds and 20
        // events.
        policy = prefs.getInt(KEY_POLICY, POLICY_DEFAULT);
        period = prefs.getLong(KEY_PERIOD, DEFAULT_PERIOD);
        maxSize = prefs.getInt(KEY_MAX_SIZE, DEFAULT_MAX_SIZE);
        CtkLog.debug("缓存的日志配置信息为：policy=" + policy + ", period=" + period + ", maxSize="
                + maxSize);
    }

    /**
     * 获取日志上报时间间隔，单位为秒。
     *
     * @return 日志上报时间间隔。
     */
    public long getPeriod() {
        // Values below 180 seconds are raised to 180 and written back to the field, so a stored 60
        // returns 180 while 300 returns 300; there is no upper bound.
        if (period < DEFAULT_PERIOD) {
            period = DEFAULT_PERIOD;
        }
        return period;
    }

    /**
     * 获取日志上报策略。
     *
     * @return 日志上报策略。
     */
    public int getPolicy() {
        // Any value other than batch (2) or realtime (1) falls back to realtime.
        if (policy != POLICY_BATCH && policy != POLICY_REALTIME) {
            // The field itself is overwritten, so a stored 5 reads as realtime from then on.
            policy = POLICY_DEFAULT;
        }
        return policy;
    }

    /**
     * 获取最大日志缓存数。
     *
     * @return 最大日志缓存数。
     */
    public int getMaxSize() {
        // Only an upper cap applies: a stored 50 becomes 20, while 5, 0 or a negative value is
        // returned unchanged.
        if (maxSize > DEFAULT_MAX_SIZE) {
            maxSize = DEFAULT_MAX_SIZE;
        }
        return maxSize;
    }

    /**
     * 将接口中所返回的配置项对象所存储的配置项值
     * 存储到持久化存储中。
     *
     * @param config 接口中存取到的配置项对象。
     */
    private void saveConfig(EventConfigModel config) {
        // Values are stored as the server sent them; clamping happens later in the getters, so
        // out-of-range values are persisted.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(KEY_POLICY, config.getPolicy());
        editor.putLong(KEY_PERIOD, config.getPeriod());
        editor.putInt(KEY_MAX_SIZE, config.getMaxSize());
        // apply() updates the in-memory SharedPreferences at once and writes to disk in the
        // background, so the readPrefs() call that follows in ConfigCallback already sees the new
        // values.
        editor.apply();
    }

    /**
     * 私有构造函数。
     */
    private EventConfigManager() {

    }

    /**
     * 日志配置管理器的单例访问器。
     *
     * @return 日志配置管理器的单例实例。
     */
    public static EventConfigManager getInstance() {
        // The instance exists from the first call, but its fields stay at zero and prefs stays
        // null until init is called.
        return EventConfigHolder.get();
    }

    /**
     * 初始化日志管理器。
     *
     * @param context 应用程序上下文环境。
     */
    public void init(Context context) {
        // prefs must be assigned before readPrefs, which dereferences it.
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        readPrefs();

        //同步日志配置
        HttpManager.getInstance().execute(new ConfigRequest(), new ConfigCallback());

        //获取时间差
        HttpManager.getInstance().execute(new TimeOffsetRequest(), new TimeOffsetCallback());
    }


    /**
     * 日志配置请求类。
     */
    public class ConfigRequest extends HttpRequest {

        private ConfigRequest() {

        }

        @Override
        public Observable<HttpResult> createObservable(ReportApi api) {
            // Sends a signed body with no parameters, matching getParams returning null.
            return api.syncEventConfig(RequestBodyFactory.buildSignedBody(null, null));
        }

        @Override
        public Map<String, Object> getParams() {
            return null;
        }
    }

    /**
     * 时间差请求的回调类。
     */

    public class TimeOffsetCallback extends HttpCallback {

        private TimeOffsetCallback() {

        }

        @Override
        public void onSuccess(String data) {
            try {
                // Expects a JSON object with a numeric "dtime" field; a missing field or non-JSON
                // data throws, is printed, and leaves timeOffset unchanged.
                JSONObject result = new JSONObject(data);
                long offset = result.getLong("dtime");
                setTimeOffset(offset);
                CtkLog.debug("从接口获取到的时间差为：" + timeOffset);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 时间差相关的请求类
     */

    public class TimeOffsetRequest extends HttpRequest {

        private TimeOffsetRequest() {

        }

        @Override
        public Observable<HttpResult> createObservable(ReportApi api) {
            // Unlike the config request, this one sends the current time.
            return api.syncTimeOffset(RequestBodyFactory.buildSignedBody(getParams(), null));
        }

        @Override
        public Map<String, Object> getParams() {
            Map<String, Object> params = new HashMap<String, Object>();
            // A fresh map is built on each call, so each request carries the time at which its
            // body is built.
            params.put("time", TimeUtil.getTime());
            return params;
        }
    }
    /**
     * 日志配置管理回调类。
     */
    public class ConfigCallback extends HttpCallback {

        private ConfigCallback() {

        }

        @Override
        public void onSuccess(String data) {
            try {
                CtkLog.debug("eventconfig:onSuccess:" + data);
                // A null body is ignored, leaving the previously loaded configuration in place.
                if (data == null) {
                    return;
                }
                // resolve secondary json response;
                JSONObject response = new JSONObject(data);
                // getJSONArray throws when "event_configs" is missing or not an array; the catch
                // below absorbs this, so such a response changes nothing.
                JSONArray eventConfigs = response.getJSONArray("event_configs");
                if (eventConfigs != null && eventConfigs.length() > 0) {
                    Gson gson = new Gson();
                    ArrayList<EventConfigModel> configModelList = gson.fromJson(eventConfigs.toString(),
                            new TypeToken<ArrayList<EventConfigModel>>() {
                            }.getType());
                    CtkLog.debug("从接口中获取的日志配置信息为：" + configModelList);
                    if (configModelList != null && configModelList.size() > 0) {
                        for (EventConfigModel model : configModelList) {
                            // Only the first entry named "default" is applied, and the loop stops
                            // after it; if none matches, nothing is saved and the scheduler is not
                            // started from here. TaskScheduler.start does nothing when the
                            // scheduler is already running, in the background or offline, so a new
                            // period only takes effect at the next start after a stop.
                            if ("default".equals(model.getName())) {
                                //Store default config into persistent storage.
                                saveConfig(model);
                                // Read prefs into local memory.
                                readPrefs();

                                //启动调度器
                                TaskScheduler.getInstance().start();
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onFailure(Throwable e) {
            // Sync failures are reported under the config sync tag, and the values loaded from
            // preferences remain in use.
            CtkErrorReporter.logFatalError(CtkErrorReporter.CONFIG_SYNC_ERROR_TAG, e);
        }
    }

    /**
     * {@link #getInstance() 单例访问器}。
     */
    public static class EventConfigHolder {

        /**
         * 懒加载管理器实例。
         */
        private static final EventConfigManager instance = new EventConfigManager();

        /**
         * don't new me.
         */
        private EventConfigHolder() {

        }

        /**
         * 日志配置管理器的单例访问器。
         *
         * @return 单例。
         */
        public static EventConfigManager get() {
            // The JVM creates the instance once, when this holder class is first initialized on
            // the first get().
            return instance;
        }
    }
}
