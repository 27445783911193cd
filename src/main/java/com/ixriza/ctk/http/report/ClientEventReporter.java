/*
 * Uploads the game client's own events along two paths. reportEvent builds one event on an io
 * thread. Under the batch policy it stores the event in the client event table; under any other
 * policy it sends the event at once. syncCachedEvents, run on each tick, reads up to max-size
 * stored client events and sends them. Both paths send through requestSync with a fromCache flag,
 * which tells the request how to count remain and tells the callback whether the rows are stored
 * and may be deleted.
 */
package com.ixriza.ctk.http.report;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.RequestBody;

/**
 * Twin of EventReporter for the game client's own events, whose values keep their JSON types. They
 * are cached in their own store, so the two reporters never send the same row.
 */
public class ClientEventReporter {
    private final static String TAG = LogUtil.TAG_PREFIX + ClientEventReporter.class.getName();

    /**
     * Sends up to max-size cached client events on the calling thread.
     */
    public void syncCachedEvents() {
        int maxSize = EventConfigManager.getInstance().getMaxSize();
        ArrayList<EventModel> events = EventDbManager.getInstance().queryClientEvents(maxSize);
        // An empty store sends nothing, so no empty loglist reaches the server.
        if (events == null || events.isEmpty()) {
            LogUtil.logWithTag(TAG, "数据库中client event无可上报的数据");
            return;
        }
        HttpManager.getInstance().requestSync(new ClientEventRequest(events, true), new ClientEventCallback(events, true));
    }

    /**
     * Builds the event on an io thread; the batch policy stores it for the next tick, any other
     * sends it now.
     */
    public void reportEvent(final String what, final Map<String, Object> context) {
        Schedulers.io().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                EventModel event;
                try {
                    event = EventUtil.createEventModel(what, context);
                    // Every event built here is given the client what-name.
                    event.setWhatName("client");
                } catch (Exception e) {
                    LogUtil.errorWithTag(TAG, "包装事件失败，这条事件被舍弃：" + e);
                    // The error context is optional: if building it also fails, the error is still
                    // reported, with a null context.
                    Map<String, Object> errorContext = null;
                    try {
                        errorContext = EventUtil.createErrorContext(what, context);
                    } catch (Exception e2) {
                        LogUtil.log("生成失败数据失败：" + e2);
                    }
                    ReportManager.getInstance().reportClientError(what,
                            "包装事件失败,事件被舍弃,原因：" + LogUtil.getStackTrace(e), errorContext);
                    return;
                }
                ArrayList<EventModel> events = new ArrayList<>();
                events.add(event);
                // Only the batch policy defers the event; any other policy sends it now on this io
                // thread, which waits for the reply.
                if (EventConfigManager.getInstance().getPolicy() == EventConfigManager.POLICY_BATCH) {
                    EventDbManager.getInstance().insertClientEvents(events);
                } else {
                    HttpManager.getInstance().requestSync(new ClientEventRequest(events, false), new ClientEventCallback(events, false));
                }
            }
        });
    }

    private static class ClientEventRequest extends HttpRequest {
        private final List<EventModel> events;
        private final boolean fromCache;

        ClientEventRequest(List<EventModel> events, boolean fromCache) {
            this.events = events;
            this.fromCache = fromCache;
        }

        @Override
        public Observable<HttpResult> sendRequest(ReportApi api) {
            RequestBody body = RequestBodyFactory.buildSignedBody(getParams(), JsonManager.getInstance().getGson());
            return api.reportEvent(body);
        }

        /**
         * {remain, max_size, loglist}; remain counts the stored client events not in this batch.
         */
        @Override
        public Map<String, Object> getParams() {
            List<Map<String, Object>> list = new ArrayList<>();
            for (EventModel event : events) {
                // Each row's stored data is parsed back into a map, so loglist carries structured
                // JSON values rather than text.
                list.add(JsonManager.getInstance().getParser().parse(event.getData()));
            }
            long remain = EventDbManager.getInstance().getClientCount();
            // Cached rows stay in the table while they are sent, so they are taken off the count;
            // a new event was never stored. With 30 stored rows and a cached batch of 20, remain
            // is 10.
            if (fromCache) {
                remain -= events.size();
            }
            Map<String, Object> params = new HashMap<>();
            params.put("remain", remain);
            params.put("max_size", EventConfigManager.getInstance().getMaxSize());
            params.put("loglist", list);
            return params;
        }
    }

    /**
     * As EventReporter's callback: success deletes cached events; a refusal drops new events and
     * keeps cached ones; any other failure stores new events for the next tick.
     */
    private static class ClientEventCallback extends HttpCallback {
        private final List<EventModel> events;
        private final boolean fromCache;

        ClientEventCallback(List<EventModel> events, boolean fromCache) {
            this.events = events;
            this.fromCache = fromCache;
        }

        @Override
        public void onSuccess(String data) {
            // A new event was never stored, so success leaves the table alone.
            if (fromCache) {
                EventDbManager.getInstance().deleteClientEvents(events);
            }
        }

        @Override
        public void onError(Throwable throwable) {
            // super.onError forwards to onFailure, which does nothing here.
            super.onError(throwable);
            String reason = (fromCache ? "事件从缓存上报失败,不删除缓存,原因：" : "事件上报失败,原因：") + throwable
                    + NetworkErrorUtil.getErrorDetail(throwable);
            LogUtil.errorWithTag(TAG, reason);
            ReportManager.getInstance().reportClientErrorWithEvents("client", reason, events);
            // A refused new event is dropped, and a new event lost to a transport failure is
            // stored for the next tick. Cached rows are never deleted on failure, so they are sent
            // again.
            if (!fromCache && !(throwable instanceof ServerBusinessException)) {
                EventDbManager.getInstance().insertClientEvents(events);
            }
        }
    }
}
