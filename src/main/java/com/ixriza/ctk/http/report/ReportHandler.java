/*
 * Uploads log rows of several categories through a chain of handlers, each tied to one what-name
 * and one endpoint. On a tick, each cached row is fed to the head with handle, which walks the
 * chain until a handler keeps it. Then report() on the head sends every handler's kept rows in
 * turn on the calling thread. report(Map) is the path for a new row. The inner request and
 * callback use the enclosing handler's endpoint and what-name, so rows always go to the handler
 * that kept them.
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
import com.ixriza.ctk.utils.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.RequestBody;

/**
 * One category of log rows (its what-name) and the endpoint that takes them. Handlers form a chain
 * in ReportDispatcher: each keeps the cached rows of its own what-name and passes the others on.
 * A new row is sent at once, or stored for the next tick under the batch policy, as EventReporter
 * does with events.
 */
public abstract class ReportHandler {

    /**
     * The next handler of the chain, set by ReportDispatcher.
     */
    ReportHandler next;

    /**
     * Filled by handle and emptied by report(), so every handle call of a tick must come before
     * report(), or its rows wait until the next tick.
     */
    private final ArrayList<EventModel> batch = new ArrayList<>();

    public abstract Observable<HttpResult> request(ReportApi api, RequestBody requestBody);

    public abstract String getWhatName();

    /**
     * Keeps a cached row of this what-name for report(); hands any other to the next handler. A
     * row that no handler serves is deleted, so it cannot block the rows behind it.
     */
    public void handle(String what, EventModel event) {
        // With a chain of event then launch, a launch row passes the first handler and is kept by
        // the second. A row of any other what-name reaches the end and is deleted from the log
        // store.
        if (getWhatName().equals(what)) {
            batch.add(event);
        } else if (next != null) {
            next.handle(what, event);
        } else {
            LogUtil.error("no handler serves log rows of " + what + ", row deleted: " + event);
            EventDbManager.getInstance().deleteLogs(Collections.singletonList(event));
        }
    }

    /**
     * Sends the kept rows on the calling thread, then lets the next handler send its own. Rows
     * the server takes are deleted; the others stay for the next tick.
     */
    public void report() {
        if (!batch.isEmpty()) {
            // The rows are copied and the list is cleared before sending, so the batch is empty
            // again whatever the send does. Rows not deleted after a failure are read from the
            // store on the next tick rather than kept here.
            ArrayList<EventModel> events = new ArrayList<>(batch);
            batch.clear();
            HttpManager.getInstance().requestSync(new LogRequest(events, true), new LogCallback(events, true));
        }
        // Each handler sends at most one request per tick, one after another.
        if (next != null) {
            next.report();
        }
    }

    /**
     * Builds a row of this what-name from the map, on an io thread, and sends or stores it.
     */
    public void report(final Map<String, Object> params) {
        Schedulers.io().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                EventModel event;
                try {
                    // The event is built under this handler's what-name, and the row is tagged
                    // with it so that a later tick routes it back here.
                    event = CtkErrorReporter.createEvent(getWhatName(), params);
                    event.setWhatName(getWhatName());
                } catch (Exception e) {
                    // A row that cannot be built is reported without a context and dropped.
                    ReportManager.getInstance().reportClientError(getWhatName(),
                            "包装事件失败,事件被舍弃,原因：" + LogUtil.getStackTrace(e), null);
                    return;
                }
                ArrayList<EventModel> events = new ArrayList<>();
                events.add(event);
                if (EventConfigManager.getInstance().getPolicy() == EventConfigManager.POLICY_BATCH) {
                    EventDbManager.getInstance().insertLogs(events);
                } else {
                    HttpManager.getInstance().requestSync(new LogRequest(events, false), new LogCallback(events, false));
                }
            }
        });
    }

    private class LogRequest extends HttpRequest {
        private final List<EventModel> events;
        private final boolean fromCache;

        LogRequest(List<EventModel> events, boolean fromCache) {
            this.events = events;
            this.fromCache = fromCache;
        }

        @Override
        public Observable<HttpResult> sendRequest(ReportApi api) {
            // request is the enclosing handler's method, so the body goes to the endpoint of this
            // handler's what-name.
            return request(api, RequestBodyFactory.buildSignedBody(getParams(), JsonManager.getInstance().getGson()));
        }

        /**
         * {remain, max_size, loglist}; remain counts the stored rows not in this batch.
         */
        @Override
        public Map<String, Object> getParams() {
            List<Map<String, Object>> list = new ArrayList<>();
            for (EventModel event : events) {
                list.add(JsonManager.getInstance().getParser().parse(event.getData()));
            }
            // getLogCount counts rows of every what-name in the log store, not only this
            // handler's.
            long remain = EventDbManager.getInstance().getLogCount();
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
     * Success deletes cached rows. A refusal drops new rows and keeps cached ones; any other
     * failure stores new rows for the next tick.
     */
    private class LogCallback extends HttpCallback {
        private final List<EventModel> events;
        private final boolean fromCache;

        LogCallback(List<EventModel> events, boolean fromCache) {
            this.events = events;
            this.fromCache = fromCache;
        }

        @Override
        public void onSuccess(String data) {
            // Only stored rows are deleted; a new row was never stored.
            if (fromCache) {
                EventDbManager.getInstance().deleteLogs(events);
            }
        }

        @Override
        public void onError(Throwable throwable) {
            super.onError(throwable);
            String reason = (fromCache ? "日志从缓存上报失败,不删除缓存,原因：" : "日志上报失败,原因：") + throwable
                    + NetworkErrorUtil.getErrorDetail(throwable);
            ReportManager.getInstance().reportClientErrorWithEvents(getWhatName(), reason, events);
            // The same rule as the client event callback: a refused new row is dropped, and cached
            // rows stay for the next tick whatever the failure.
            if (!fromCache && !(throwable instanceof ServerBusinessException)) {
                EventDbManager.getInstance().insertLogs(events);
            }
        }
    }
}
