/*
 * Reports the library's own failures in two ways: a network upload of one error event, and an
 * IxriZaLogger entry. reportEvents and reportEventsWithParams both begin the upload through
 * sendEventAsync without waiting for it, and then write the logger entry on the caller's thread.
 * sendEventAsync builds the event with createEvent on an RxJava io thread and wraps it in a
 * single-item list. It passes that list to HttpManager as an ErrorReportRequest and an
 * ErrorReportCallback, both with fromCache false. ErrorReportRequest turns each event's stored
 * JSON back into a map before RequestBodyFactory signs the body. logFatalError skips the network
 * and writes only a fatal logger entry.
 */
package com.ixriza.ctk.http.report;

import android.util.Log;

import com.ixriza.ctk.CTKLibrary;
import com.ixriza.ctk.config.EventConfigManager;
import com.ixriza.ctk.config.JsonManager;
import com.ixriza.ctk.db.EventDbManager;
import com.ixriza.ctk.http.HttpCallback;
import com.ixriza.ctk.http.HttpManager;
import com.ixriza.ctk.http.HttpRequest;
import com.ixriza.ctk.http.HttpResult;
import com.ixriza.ctk.model.DeviceModel;
import com.ixriza.ctk.model.EventModel;
import com.ixriza.ctk.utils.EventUtil;
import com.ixriza.ctk.utils.LogUtil;
import com.ixriza.ctk.utils.TimeUtil;
import com.ixriza.sdk.component.logger.IxriZaLogger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

/**
 * Builds internal error events and sends each one to the report endpoint and through IxriZaLogger.
 * A failed error report is only logged; it is never cached or retried.
 */
public class CtkErrorReporter {

    /**
     * Of these tag constants, only REPORT_ERROR_TAG is referenced inside this class, where it
     * prefixes log messages.
     */
    public static final String INIT_ERROR_TAG = "initCtkError";
    public static final String CONFIG_SYNC_ERROR_TAG = "configSyncCtkError";
    public static final String IP_SYNC_ERROR_TAG = "ipSyncCtkError";
    public static final String CLIENT_ERROR_TAG = "client_ctkError";
    public static final String REPORT_ERROR_TAG = "reportCtkError";
    public static final String INSERT_CACHE_ERROR_TAG = "insertCacheCtkError";

    /**
     * Takes a raw Map and passes it unchecked to buildEventModel, which expects String keys;
     * sendEventAsync builds every uploaded error event through this method.
     */
    public static EventModel createEvent(String what, Map context) {
        return buildEventModel(what, context);
    }

    /**
     * Builds a JSON object with the keys what, cxt, when, tt, trace_time and whom, then stores it
     * as the data string of a new EventModel.
     */
    private static EventModel buildEventModel(String what, Map<String, Object> context) {

        Map<String, Object> eventMap = new HashMap<>();
        // 事件类型
        eventMap.put("what", what);
        // 上下文
        if (context == null) context = new HashMap<>();
        eventMap.put("cxt", context);
        // 获取上报时间
        long rightNow = System.currentTimeMillis();
        // Three times come from one clock reading: when is the corrected time, tt adds the
        // configured offset to it, and trace_time keeps the raw reading; for example, a raw 1000,
        // a corrected 1200 and an offset of 50 give when 1200, tt 1250 and trace_time 1000.
        long reportTime =
            TimeUtil.getCorrectedTime(rightNow);
        eventMap.put("when", reportTime);
        eventMap.put("tt", reportTime +
            EventConfigManager.getInstance().getTimeOffset()
        );
        eventMap.put("trace_time", rightNow);

        // 设置设备信息
        Map whom = DeviceModel.getInstance().getDeviceModelMap();
        // Fixed params are put into the map object that getDeviceModelMap returned, so a fixed key
        // that matches a device field replaces that field's value; a null or empty result adds
        // nothing.
        final Map<String, Object> fixedParams = CTKLibrary.getInstance().getLogReportFixedParams();
        if (fixedParams != null && fixedParams.size() > 0) {
            for (Map.Entry<String, Object> entry : fixedParams.entrySet()) {
                whom.put(entry.getKey(), entry.getValue());
            }
        }
        eventMap.put("whom", whom);

        // 将整个事件数据转Json格式字符串
        String data = JsonManager.getInstance().toJson(eventMap);
        // 将数据转成要事件保存的格式
        EventModel eventModel = new EventModel();
        // timeMillis keeps the raw clock reading rather than the corrected one, and every error
        // event gets status 0 and the type name "event".
        eventModel.setTimeMillis(rightNow);
        eventModel.setData(data);
        eventModel.setStatus(0);
        eventModel.setWhatName("event");

        LogUtil.debug(REPORT_ERROR_TAG + " 当前要上报的事件已经被包装为：\n" + eventModel);
        return eventModel;
    }

    /**
     * 使用 IxriZaLogger 打埋点
     *
     * @param whatName     埋点名称
     * @param logData      上报的事件
     */
    private static void logEvent(String whatName, Map<String, Object> logData) {


        // A null or empty map produces no logger call, and any exception the logger throws is
        // caught and logged, so logging a failure never throws back into the caller.
        if (logData != null && !logData.isEmpty()) {
            LogUtil.log("report ES create thread name = " + Thread.currentThread().getName());
            try {
                IxriZaLogger.logInfo(whatName, null, logData);
            } catch (Exception e) {
                LogUtil.error(Log.getStackTraceString(e));
            }
        }
    }

    /**
     * 打点上报错误日志
     *
     * @param what         事件名称
     * @param errorContext 错误上下文（from_what、reason）
     */
    private static void sendEventAsync(final String what, final Map<String, Object> errorContext) {

        // Building the event happens on an io thread because of subscribeOn, and with no observeOn
        // the consumer also runs there; an exception thrown while building goes to the Throwable
        // consumer, which only logs it, so that event is dropped.
        Observable.create(new ObservableOnSubscribe<EventModel>() {
            @Override
            public void subscribe(ObservableEmitter<EventModel> emitter) {
                LogUtil.log("reportCtkError create thread name = " + Thread.currentThread().getName());
                // This message is written only in debug mode and only when the context has both
                // from_what and reason.
                if (CTKLibrary.getInstance().isDebug() && errorContext != null
                        && errorContext.containsKey("from_what") && errorContext.containsKey("reason")) {
                    LogUtil.log(REPORT_ERROR_TAG + " 记录" + errorContext.get("from_what") + "事件上报失败，原因："
                            + errorContext.get("reason"));
                }
                emitter.onNext(createEvent(what, errorContext));

            }
        }).subscribeOn(Schedulers.io()).subscribe(new Consumer<EventModel>() {
            @Override
            public void accept(EventModel eventModel) {
                final ArrayList<EventModel> reportEventList = new ArrayList<>();
                reportEventList.add(eventModel);
                // fromCache is false, so the request reports the full database count as remain.
                HttpManager.getInstance().requestAsync(new ErrorReportRequest(reportEventList, false), new ErrorReportCallback(reportEventList, false));
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                LogUtil.error(REPORT_ERROR_TAG + " 包装事件失败，这条事件被舍弃，异常的原因是：\n" + throwable.getMessage());

            }
        });
    }

    /**
     * 上报插件相关事件
     *
     * @param what         事件名称
     * @param errorContext 错误上下文（from_what、reason）
     * @param whatName     上报事件的分类, 会写进埋点里
     * @param errorEvents  相关的事件列表
     */
    public static void reportEvents(String what, Map<String, Object> errorContext, String whatName, List<EventModel> errorEvents) {
        // The network send starts first and is not awaited. The IxriZaLogger entry below is written
        // whatever its outcome.
        CtkErrorReporter.sendEventAsync(what, errorContext);
        // The event list is flattened into a map, and the error reason is added to it under
        // "exception" before the map goes to the logger.
        Map<String, Object> loggedEvents = EventUtil.eventsToMap(errorEvents);
        if (errorContext != null && errorContext.containsKey("reason")) {
            loggedEvents.put("exception", errorContext.get("reason"));
        }

        logEvent(whatName, loggedEvents);
    }

    /**
     * 上报插件相关事件
     *
     * @param what         事件名称
     * @param errorContext 错误上下文（from_what、reason）
     * @param params       上报事件的一些具体信息
     */
    public static void reportEventsWithParams(String what, Map<String, Object> errorContext, Map<String, Object> params) {
        // The upload runs even when params is null; only the logger entry depends on params, and
        // "exception" is written into the caller's own params map.
        CtkErrorReporter.sendEventAsync(what, errorContext);
        if (params != null) {
            if (errorContext != null && errorContext.containsKey("reason")) {
                params.put("exception", errorContext.get("reason"));
            }

            logEvent(REPORT_ERROR_TAG, params);
        }
    }

    /**
     * Writes a fatal logger entry that carries the full stack trace under "exception", with
     * identity and the throwable's message; any exception raised inside, including one from a null
     * throwable, is caught and logged.
     */
    public static void logFatalError(String identity, Throwable throwable) {
        try {
            // An initial capacity of 2 with load factor 1 holds the single entry without resizing.
            Map<String, Object> param = new HashMap<>(2, 1f);
            param.put("exception", Log.getStackTraceString(throwable));
            IxriZaLogger.logFatal(throwable, param, identity, throwable.getMessage());
        } catch (Exception e) {
            LogUtil.error(Log.getStackTraceString(e));
        }
    }

    /**
     * Upload request for error events, sent through the same ReportApi.reportEvent call that
     * EventReporter uses; the body holds the parsed events under loglist, plus remain and
     * max_size.
     */
    public static class ErrorReportRequest extends HttpRequest {
        private ArrayList<EventModel> events;
        private boolean fromCache;

        public ErrorReportRequest(ArrayList<EventModel> events, boolean fromCache) {
            this.events = events;
            this.fromCache = fromCache;
        }

        @Override
        public Observable<HttpResult> sendRequest(ReportApi api) {
            RequestBody requestBody = RequestBodyFactory.buildSignedBody(getParams(), JsonManager.getInstance().getGson());

            return api.reportEvent(requestBody);
        }

        @Override
        public Map<String, Object> getParams() {
            List<Map<String, Object>> listData = new ArrayList<>();
            for (EventModel event : events) {
                Map<String, Object> eventMap = JsonManager.getInstance().getParser().parse(event.getData());
                listData.add(eventMap);
            }
            Map<String, Object> fullParams = new HashMap<>();
            // remain is the number of rows in the event database, minus the batch size when the
            // batch came from that database; for example, 30 rows with 10 cached events being sent
            // gives 20.
            long remain = EventDbManager.getInstance().getCount();
            if (fromCache) {
                remain = remain - events.size(); //如果是缓存的事件，剩余数量为总数减去现在要上报的事件数
            }
            fullParams.put("remain", remain);
            fullParams.put("max_size", EventConfigManager.getInstance().getMaxSize());
            fullParams.put("loglist", listData);
            return fullParams;
        }
    }


    /**
     * Callback for the error upload: a success is only logged, and a failure runs the base
     * HttpCallback handling and is then logged, with no retry and nothing written to the database.
     */
    public static class ErrorReportCallback extends HttpCallback {
        private ArrayList<EventModel> events;
        private boolean fromCache;

        public ErrorReportCallback(ArrayList<EventModel> events, boolean fromCache) {
            this.events = events;
            this.fromCache = fromCache;
        }

        @Override
        public void onSuccess(String s) {
            LogUtil.log(REPORT_ERROR_TAG + " 事件上报成功");
        }

        @Override
        public void onError(Throwable throwable) {
            super.onError(throwable);
            LogUtil.error(REPORT_ERROR_TAG + " 事件上报失败，发生服务端接口错误，错误信息为：" + throwable);
        }

    }
}
