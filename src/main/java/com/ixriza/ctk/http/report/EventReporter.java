/*
 * Delivers analytics events, either right away or through a database cache, depending on the
 * configured policy. reportEvent builds the event on an io thread. Under the batch policy it
 * stores the event; under any other policy it sends the event at once with fromCache false.
 * syncCachedEvents and reportCachedEvents read cached rows and send them with fromCache true,
 * through HttpManager's sync and async calls respectively. The fromCache flag, shared by
 * EventReportRequest and EventReportCallback, decides how remain is counted, whether a success
 * deletes rows, and whether a failure stores the events. Every failed send is also reported
 * through ReportManager.
 */
package com.ixriza.ctk.http.report;

import com.google.gson.reflect.TypeToken;
import com.ixriza.ctk.config.EventConfigManager;
import com.ixriza.ctk.config.JsonManager;
import com.ixriza.ctk.db.EventDbManager;
import com.ixriza.ctk.http.HttpCallback;
import com.ixriza.ctk.http.HttpManager;
import com.ixriza.ctk.http.HttpRequest;
import com.ixriza.ctk.http.HttpResult;
import com.ixriza.ctk.http.ServerBusinessException;
import com.ixriza.ctk.model.EventModel;
import com.ixriza.ctk.network.NetworkErrorUtil;
import com.ixriza.ctk.report.ReportManager;
import com.ixriza.ctk.utils.EventUtil;
import com.ixriza.ctk.utils.LogUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

public class EventReporter {
    /**
     * The tag is the LogUtil prefix followed by the fully qualified class name, and the inner
     * callbacks log under it through getTag.
     */
    private final static String TAG = LogUtil.TAG_PREFIX + EventReporter.class.getName();

    public static String getTag() {
        return TAG;
    }

    /**
     * 同步上报数据库中的 event 事件
     */
    public void syncCachedEvents() {
        // The configured max size is passed to queryEvents; a null or empty result ends the call
        // before any request is made.
        int maxSize = EventConfigManager.getInstance().getMaxSize();
        final ArrayList<EventModel> cachedEvents = EventDbManager.getInstance().queryEvents(maxSize);
        if (cachedEvents == null || cachedEvents.size() == 0) {
            LogUtil.logWithTag(TAG, "reportEvent sync 数据库中event无可上报的数据");
            return;
        }
        // Uses HttpManager's requestSync, while reportCachedEvents builds the same request and
        // callback but uses requestAsync.
        HttpManager.getInstance().requestSync(new EventReportRequest(cachedEvents, true), new EventReportCallback(cachedEvents, true));
    }

    /**
     * 异步上报所有数据库中的 event 事件
     */
    public void reportCachedEvents() {
        int maxSize = EventConfigManager.getInstance().getMaxSize();
        final ArrayList<EventModel> cachedEvents = EventDbManager.getInstance().queryEvents(maxSize);
        if (cachedEvents == null || cachedEvents.size() == 0) {
            LogUtil.logWithTag(TAG, "reportEvent  数据库中无可上报的数据");
            return;
        }
        HttpManager.getInstance().requestAsync(new EventReportRequest(cachedEvents, true), new EventReportCallback(cachedEvents, true));
    }

    /**
     * EventUtil builds the payload, and the type name is then fixed to "event" whatever name the
     * event was given.
     */
    private EventModel buildEventModel(String what, Map<String, Object> context) {
        EventModel reportEvent = EventUtil.createEventModel(what, context);
        reportEvent.setWhatName("event");
        LogUtil.logWithTag(TAG, "当前要上报的事件已经被包装为：\n" + reportEvent);
        return reportEvent;
    }

    /**
     * @param eventName    具体事件名称
     * @param eventContext 事件上下文信息
     */
    public void reportEvent(final String eventName, final Map<String, Object> eventContext) {

        // Same pattern as the error reporter: the event is built on an io thread, and the consumer
        // runs on that thread because there is no observeOn.
        Observable.create(new ObservableOnSubscribe<EventModel>() {
            @Override
            public void subscribe(ObservableEmitter<EventModel> emitter) {
                LogUtil.logWithTag(getTag(), "create thread name = " + Thread.currentThread().getName());
                EventModel event = buildEventModel(eventName, eventContext);
                emitter.onNext(event);
            }
        }).subscribeOn(Schedulers.io()).subscribe(new Consumer<EventModel>() {
            @Override
            public void accept(EventModel eventModel) {
                // The batch policy stores the event for a later cached upload. Any other value sends
                // it now.
                if (EventConfigManager.getInstance().getPolicy() == EventConfigManager.POLICY_BATCH) {
                    LogUtil.logWithTag(getTag(), "当前策略是间隔上报，包装好的事件将被存入数据库");
                    EventDbManager.getInstance().insertEvent(eventModel);
                } else { //默认是立即上报
                    LogUtil.logWithTag(getTag(), "当前策略是实时上报，开启线程上报包装好的事件");
                    ArrayList<EventModel> eventModels = new ArrayList<>();
                    eventModels.add(eventModel);
                    // An event sent right away is never stored first, so on failure
                    // EventReportCallback inserts it into the database instead of deleting
                    // anything.
                    HttpManager.getInstance().requestAsync(new EventReportRequest(eventModels, false), new EventReportCallback(eventModels, false));
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                LogUtil.errorWithTag(getTag(), "包装事件失败，这条事件被舍弃，异常的原因是：\n" + throwable.getMessage());
                // The error context starts as null, and it stays null if createErrorContext
                // throws, so the client error is still reported, only without that context.
                Map<String, Object> errorEventContext = null;
                try {
                    errorEventContext = EventUtil.createErrorContext(eventName, eventContext);
                } catch (Exception e) {
                    LogUtil.log("生成失败数据失败：" + e);
                }

                ReportManager.getInstance().reportClientError(
                        eventName,
                        "包装事件失败,事件被舍弃,原因：" + LogUtil.getStackTrace(throwable),
                        errorEventContext
                );
            }
        });
    }

    /**
     * A non-static inner class, so it can only be created with an enclosing EventReporter
     * instance, which every call site in this class has.
     */
    public class EventReportRequest extends HttpRequest {

        private ArrayList<EventModel> events;
        private boolean fromCache;

        public EventReportRequest(ArrayList<EventModel> events, boolean fromCache) {

            this.events = events;
            this.fromCache = fromCache;
        }

        @Override
        public Observable<HttpResult> sendRequest(ReportApi api) {
            RequestBody body;
            Map<String, Object> realParams = getParams();
            try {
                // Only an exception from buildSignedBody with the parser-built params switches to
                // the fallback, which builds the same structure again using Gson parsing.
                body = RequestBodyFactory.buildSignedBody(realParams, JsonManager.getInstance().getGson());
            } catch (Exception e) {
                body = RequestBodyFactory.buildSignedBody(buildFallbackParams(), JsonManager.getInstance().getGson());
            }
            return api.reportEvent(body);
        }

        /**
         * Builds the same remain, max_size and loglist structure as getParams, but parses each
         * event with Gson against a Map<String, Object> TypeToken instead of JsonManager's parser.
         */
        public Map<String, Object> buildFallbackParams() {
            List<Map<String, Object>> listData = new ArrayList<>();
            Type type = new TypeToken<Map<String, Object>>() {
            }.getType();
            for (EventModel event : events) {
                Map<String, Object> eventMap = JsonManager.getInstance().getGson().fromJson(event.getData(), type);
                listData.add(eventMap);
            }
            Map<String, Object> fullParams = new HashMap<>();
            long remain = EventDbManager.getInstance().getCount();
            if (fromCache) {
                remain = remain - events.size(); //如果是缓存的事件，剩余数量为总数减去现在要上报的事件数
            }
            fullParams.put("remain", remain);
            fullParams.put("max_size", EventConfigManager.getInstance().getMaxSize());
            fullParams.put("loglist", listData);
            return fullParams;
        }

        @Override
        public Map<String, Object> getParams() {
            List<Map<String, Object>> listData = new ArrayList<>();
            for (EventModel event : events) {
                Map<String, Object> eventMap = JsonManager.getInstance().getParser().parse(event.getData());
                listData.add(eventMap);
            }
            // Same remain rule as elsewhere: with fromCache set, 50 rows and a batch of 20 give a
            // remain of 30; for a fresh send, remain is the full count.
            long remain = EventDbManager.getInstance().getCount();
            if (fromCache) {
                remain = remain - events.size(); //如果是缓存的事件，剩余数量为总数减去现在要上报的事件数
            }
            Map<String, Object> fullParams = new HashMap<>();
            fullParams.put("remain", remain);
            fullParams.put("max_size", EventConfigManager.getInstance().getMaxSize());
            fullParams.put("loglist", listData);
            return fullParams;
        }
    }


    public class EventReportCallback extends HttpCallback {

        private ArrayList<EventModel> events;
        private boolean fromCache;

        public EventReportCallback(ArrayList<EventModel> events, boolean fromCache) {
            this.events = events;
            this.fromCache = fromCache;
        }

        @Override
        public void onSuccess(String s) {
            LogUtil.logWithTag(getTag(), "事件上报成功");
            // Only cached batches are deleted, because events that were sent right away were never
            // written to the database.
            if (fromCache) { //如果是从缓存上报事件成功，则将上报成功的事件从数据库中删除
                EventDbManager.getInstance().deleteEvents(events);
            }
        }

        @Override
        public void onError(Throwable throwable) {
            super.onError(throwable);
            String details = null;

            // A server business error never stores the events: fresh events are lost, and cached
            // rows stay in the database because nothing deletes them; only the reported message
            // depends on fromCache.
            if (throwable instanceof ServerBusinessException) {
                ServerBusinessException businessError = (ServerBusinessException) throwable;
                LogUtil.errorWithTag(getTag(), "事件上报失败，发生服务端接口业务错误，错误代码为："
                        + businessError.getErrorCode() + ", 错误信息为：" + businessError.getMessage());
                // details is set in both branches, but only the non-cache network path passes it
                // to ReportManager.
                details = "事件上报失败,事件被舍弃,接口业务原因：" + businessError;
                String cacheDetails = details;
                if (fromCache) {
                    cacheDetails = "事件从缓存上报失败,不删除缓存,原因：" + businessError;
                }
                ReportManager.getInstance().reportClientErrorWithEvents(
                        "event",
                        cacheDetails,
                        events
                );
            } else {
                // Any other failure, such as a network error, adds NetworkErrorUtil's detail to
                // the message.
                details = "事件上报失败,存入缓存,原因：" + throwable
                        + NetworkErrorUtil.getErrorDetail(throwable);

                // Cached events already have their rows, so they are not inserted again; this
                // avoids duplicate rows and leaves them for the next cached upload.
                if (fromCache) {
                    LogUtil.errorWithTag(getTag(), "事件上报失败，这些事件是从缓存（数据库）中取得的，不要重复入库：\n" + events);
                    String cacheDetails = "事件从缓存上报失败,不删除缓存,原因：" + throwable
                            + NetworkErrorUtil.getErrorDetail(throwable);
                    ReportManager.getInstance().reportClientErrorWithEvents(
                            "event",
                            cacheDetails,
                            events
                    );
                } else {
                    ReportManager.getInstance().reportClientErrorWithEvents(
                            "event",
                            details,
                            events
                    );
                    LogUtil.errorWithTag(getTag(), "事件上报失败，将事件存入数据库中：\n" + events);
                    // The failure is reported first, and the fresh events are then inserted, so a
                    // later cached upload sends them with fromCache true.
                    EventDbManager.getInstance().insertEvents(events);
                }
            }
        }
    }
}
