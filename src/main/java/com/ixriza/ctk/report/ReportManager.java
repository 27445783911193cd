/*
 * Gives one entry point per event kind, each creating a fresh handler or reporter per call, plus
 * helpers that wrap client errors with from_what and reason context. init creates two reporters
 * for database-cached events and starts a single-thread executor. It then flushes the cached
 * events once on that executor and registers this object with TaskScheduler. Each scheduler tick
 * cancels the previous interval task and queues a new one, which flushes both caches and then the
 * dispatcher's cached events. onStop cancels the task and drops the dispatcher. init must run
 * before any tick, since onTick uses the executor it creates.
 */
package com.ixriza.ctk.report;

import android.content.Context;

import com.ixriza.ctk.http.report.ClientEventReporter;
import com.ixriza.ctk.http.report.CtkErrorReporter;
import com.ixriza.ctk.http.report.ErrorReportHandler;
import com.ixriza.ctk.http.report.EventReportHandler;
import com.ixriza.ctk.http.report.EventReporter;
import com.ixriza.ctk.http.report.GuideReportHandler;
import com.ixriza.ctk.http.report.LaunchReportHandler;
import com.ixriza.ctk.http.report.LoginReportHandler;
import com.ixriza.ctk.http.report.MetricReportHandler;
import com.ixriza.ctk.http.report.OnlineReportHandler;
import com.ixriza.ctk.http.report.ReportDispatcher;
import com.ixriza.ctk.http.report.SdkReportHandler;
import com.ixriza.ctk.http.report.StartupReportHandler;
import com.ixriza.ctk.model.DeviceModel;
import com.ixriza.ctk.model.EventModel;
import com.ixriza.ctk.util.CtkLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 日志上报管理器，负责日志上报动作的统筹管理，提供所有事件上报
 * 的调用入口，以及周期性的间隔上报。
 */
public class ReportManager implements TaskScheduler.PeriodicTask {

    /**
     * 日志上报的异步执行服务。
     */
    private ExecutorService executor;

    /**
     * 用于管理信息上传的异步事件的任务。
     */
    private Future<Void> pendingTask;

    /**
     * 事件上报管理器。
     */
    private EventReporter dbReporter;

    /**
     * 客户端本地上报事件管理器。
     */
    private ClientEventReporter clientDbReporter;

    /**
     * 间隔上报任务处理器。
     */
    private ReportDispatcher intervalReporter;

    /**
     * 异步上报数据库中缓存的事件。
     */
    private void initDbReporters() {
        // Runs on the single executor thread, so this startup flush completes before any interval
        // task submitted later begins.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                CtkLog.debug("curret Thread Name = " + Thread.currentThread().getName());
                if (dbReporter != null) {
                    CtkLog.debug("initReportDBEvent");
                    dbReporter.syncCachedEvents();
                }
                if (clientDbReporter != null) {
                    CtkLog.debug("initReportDBClientEvent");
                    clientDbReporter.syncCachedEvents();
                }
            }
        });
    }

    /**
     * 通过启动事件处理器上报数据。
     *
     * @param params 数据集合。
     */
    public void reportLaunch(Map<String, Object> params) {
        // Each call uses its own handler instance.
        new LaunchReportHandler().report(params);
    }

    /**
     * 通过登录事件处理器上报数据。
     *
     * @param params 事件集合。
     */
    public void reportLogin(Map<String, Object> params) {
        new LoginReportHandler().report(params);
    }

    /**
     * 通过在线事件处理器上报数据。
     *
     * @param params 事件集合。
     */
    public void reportOnline(Map<String, Object> params) {
        new OnlineReportHandler().report(params);
    }

    /**
     * 通过SDK事件处理器上报数据。
     *
     * @param params 事件集合。
     */
    public void reportSdk(Map<String, Object> params) {
        new SdkReportHandler().report(params);
    }

    /**
     * 通过启动阶段事件处理器上报数据。
     *
     * @param params startupEvent 事件集合。
     */
    public void reportStartup(Map<String, Object> params) {
        new StartupReportHandler().report(params);
    }

    /**
     * 私有构造函数。
     */
    private ReportManager() {
    }

    /**
     * 日志上报管理器的懒加载。
     */
    public static class ReportManagerHolder {

        /**
         * 懒加载管理器实例。
         */
        private static final ReportManager instance = new ReportManager();

        /**
         * don't new me.
         */
        private ReportManagerHolder() {
        }

        /**
         * 日志上报管理器的单例访问器。
         *
         * @return 日志上报管理器的单例。
         */
        public static ReportManager get() {
            // Created once by the JVM on first access to this holder.
            return instance;
        }
    }

    /**
     * 间隔上报的任务，运行在异步线程中。
     */
    public class IntervalReportTask implements Callable<Void> {

        private IntervalReportTask() {
        }

        @Override
        public Void call() {
            CtkLog.debug("启动间隔上报，当前执行线程为：" + Thread.currentThread().getName());
            try {
                // Checked once, before any syncing; an interruption that arrives later is not
                // looked at here.
                if (Thread.currentThread().isInterrupted()) {
                    CtkLog.debug("间隔上报被中断");
                    return null;
                }

                if (dbReporter != null) {
                    // Both database caches are flushed before the dispatcher sends its own cached
                    // events.
                    dbReporter.syncCachedEvents();
                }
                if (clientDbReporter != null) {
                    clientDbReporter.syncCachedEvents();
                }

                // Read once into a local, so a concurrent onStop setting the field to null cannot
                // affect this run. When the field is null, a new dispatcher is created and kept
                // for later ticks.
                ReportDispatcher reporter = intervalReporter;
                if (reporter == null) {
                    reporter = intervalReporter = new ReportDispatcher();
                }
                reporter.reportCachedEvents();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            CtkLog.debug("间隔上报完毕");
            return null;
        }
    }

    /**
     * 日志上报管理器的单例访问器。
     *
     * @return 日志上报管理器的单例。
     */
    public static ReportManager getInstance() {
        return ReportManagerHolder.get();
    }

    /**
     * 上报带标签的事件。
     *
     * @param params 事件集合。
     */
    public void reportTagged(String tag, Map<String, Object> params) {
        // Uses an EventReporter created for this call, separate from the dbReporter that flushes
        // cached events.
        new EventReporter().reportEvent(tag, params);
    }


    /**
     * 上报指标性事件。
     *
     * @param params 事件集合。
     */
    public void reportMetric(Map<String, Object> params) {
        new MetricReportHandler().report(params);
    }

    /**
     * 上报用户引导事件。
     *
     * @param params 事件集合。
     */
    public void reportGuide(Map<String, Object> params) {
        new GuideReportHandler().report(params);
    }


    /**
     * 通过错误事件处理器上报数据。
     *
     * @param params 事件集合。
     */
    public void reportError(Map<String, Object> params) {
        new ErrorReportHandler().report(params);
    }

    /**
     * 通过默认事件处理器上报数据。
     *
     * @param params 事件集合。
     */
    public void reportDefault(Map<String, Object> params) {
        new EventReportHandler().report(params);
    }

    /**
     * 上报带标签的客户端事件。
     *
     * @param params 事件集合。
     */
    public void reportNamed(String tag, Map<String, Object> params) {
        // Client-side counterpart of reportTagged, going through a new ClientEventReporter
        // instead.
        new ClientEventReporter().reportEvent(tag, params);
    }


    /**
     * 上报客户端错误事件，并附带上报失败的事件列表。
     *
     * @param fromWhat 逻辑所执行的位置。
     * @param reason    上报失败诱因，具体的错误文本。
     * @param events    上报事件信息。
     */
    public void reportClientErrorWithEvents(String fromWhat, String reason, List<EventModel> events) {
        try {
            Map<String, Object> errorContext = new HashMap<String, Object>();
            // The context map carries only from_what and reason; the events go separately under
            // the report error tag.
            errorContext.put("from_what", fromWhat);
            errorContext.put("reason", reason);
            CtkErrorReporter.reportEvents(CtkErrorReporter.CLIENT_ERROR_TAG, errorContext, CtkErrorReporter.REPORT_ERROR_TAG, events);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * 与{@link #reportClientErrorWithEvents(String, String, List)}类似，
     * 附带的是Map<key,value>类型参数。
     *
     * @param fromWhat 逻辑所执行的位置。
     * @param reason    上报失败诱因，具体的错误文本。
     * @param params    上报事件参数信息。
     */
    public void reportClientError(String fromWhat, String reason, Map<String, Object> params) {
        try {
            Map<String, Object> errorContext = new HashMap<String, Object>();
            errorContext.put("from_what", fromWhat);
            errorContext.put("reason", reason);
            // Unlike the events variant, the params map is passed along with the context and no
            // extra tag.
            CtkErrorReporter.reportEventsWithParams(CtkErrorReporter.CLIENT_ERROR_TAG, errorContext, params);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * 上报事件写入缓存失败的错误。
     *
     * @param fromWhat 逻辑所执行的位置。
     * @param reason    失败诱因，具体的错误文本。
     * @param event     写入失败的事件。
     */

    public void reportCacheInsertError(String fromWhat, String reason, EventModel event) {
        try {
            // The single event is wrapped in a one-item list so it can go through the list-based
            // reporter, under the insert cache error tag.
            List<EventModel> events = new ArrayList<>();
            events.add(event);
            Map<String, Object> errorContext = new HashMap<String, Object>();
            errorContext.put("from_what", fromWhat);
            errorContext.put("reason", reason);
            CtkErrorReporter.reportEvents(CtkErrorReporter.CLIENT_ERROR_TAG, errorContext, CtkErrorReporter.INSERT_CACHE_ERROR_TAG, events);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 初始化上报管理器并注册定时上报任务。
     */
    public void init(Context context) {
        // Order matters here. The reporters exist before the startup flush reads them, and the
        // executor exists before initDbReporters submits to it. Registration comes last, so ticks
        // reach this object only after setup.
        dbReporter = new EventReporter();
        clientDbReporter = new ClientEventReporter();

        DeviceModel.getInstance().init(context);

        //单线程执行上报任务
        executor = Executors.newSingleThreadExecutor();

        initDbReporters();

        TaskScheduler.getInstance().addTask(this);
    }


    @Override
    public void onTick() {
        if (pendingTask != null) {
            // cancel(true) discards a queued task and interrupts one already running. For example,
            // a tick that arrives while the previous flush is still working cancels that flush
            // before queuing the next.
            pendingTask.cancel(true);
        }
        //提交间隔上报任务。
        pendingTask = executor.submit(new IntervalReportTask());
    }

    @Override
    public void onStop() {
        if (pendingTask != null) {
            // Uses the same cancel as onTick, so stopping also interrupts a flush in progress.
            pendingTask.cancel(true);
        }
        // Dropping the dispatcher makes the next interval task create a fresh one.
        intervalReporter = null;
    }



}
