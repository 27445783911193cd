/*
 * Drives registered PeriodicTask objects from one interval timer whose period comes from
 * EventConfigManager. The timer starts only when it is not already running, the app is in the
 * foreground and the network is available. It is stopped, with onStop sent to every task, when the
 * app goes to the background or the network drops. init stores the context, creates the disposable
 * container and registers the listeners, so it must run before start, stop or canStart.
 */
package com.ixriza.ctk.report;

import android.support.annotation.MainThread;
import android.support.annotation.WorkerThread;

import android.content.Context;

import com.ixriza.ctk.CTKLibrary;
import com.ixriza.ctk.config.EventConfigManager;
import com.ixriza.ctk.network.NetworkUtil;
import com.ixriza.ctk.util.CtkLog;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * 任务调度器，负责启动和停止已经添加到调度器中的
 * 任务，同时保证只启动一个调度器。
 */
public class TaskScheduler implements CTKLibrary.AppBackgroundStatusListener, CTKLibrary.AppNetworkStatusListener {

    /**
     * 需要定时调度的任务。
     */
    public interface PeriodicTask {

        /**
         * 每个调度周期到达时触发。
         */
        @WorkerThread
        void onTick();

        /**
         * 任务调度停止时触发该回调函数。
         */
        void onStop();
    }

    /**
     * 标识当前调度器是否在调度任务。
     */
    private volatile boolean running;

    /**
     * 保存调度器的订阅，停止时统一取消。
     */
    private CompositeDisposable disposables;

    /**
     * 判断调度器是否应该启动。
     *
     * @return 如果调度器没有运行，并且网络畅通，且应用在前台则返回可以启动，否则不启动。
     */
    private boolean canStart() {
        // The first clause keeps a second timer from starting while one already runs.
        return !running
                && !CTKLibrary.getInstance().isOnBackground()
                && NetworkUtil.isNetworkAvailable(context);
    }

    /**
     * 存放需要调度的任务。
     */
    private ArrayList<PeriodicTask> tasks = new ArrayList<>();


    /**
     * 调度器的Application上下文。
     */
    private Context context;

    /**
     * 初始化任务调度器。
     *
     * @param context 应用程序上下文。
     */
    public void init(Context context) {
        this.context = context;
        disposables = new CompositeDisposable();
        running = false;

        //注册前后台和网络状态切换的监听
        CTKLibrary.getInstance().registerAppBackgroundStatusListener(this);
        CTKLibrary.getInstance().registerAppNetworkStatusListener(this);

        //启动调度器
        start();
    }

    /**
     * 添加任务到调度器中。
     *
     * @param task 待添加到调度器中并被调度启动的任务
     */
    public void addTask(PeriodicTask task) {
        // Duplicates, judged by equals, are ignored, so a task registered twice still gets one
        // onTick per tick.
        if (!tasks.contains(task)) {
            tasks.add(task);
        }
    }

    /**
     * 从调度器中移除任务（停止调度该任务）。
     *
     * @param task 待移除的任务。
     */
    public void removeTask(PeriodicTask task) {
        tasks.remove(task);
    }

    /**
     * 获取调度器访问器。
     *
     * @return 调度器管理器单例。
     */
    public static TaskScheduler getInstance() {
        return TaskSchedulerHolder.get();
    }


    /**
     * don't new me.
     */
    private TaskScheduler() {
    }

    @Override
    public void onAppBackgroundStatusChanged(boolean onBackground) {
        // Background and network changes both reuse start and stop, so the same canStart rules
        // apply whichever event triggered them.
        if (onBackground) {
            stop();
        } else {
            start();
        }
    }

    @Override
    public void onAppNetworkStatusChanged(boolean networkOk) {
        if (networkOk) {
            start();
        } else {
            stop();
        }

    }

    /**
     * 停止任务调度器。
     */
    public synchronized void stop() {
        CtkLog.debug("调度器关闭");
        // Clearing running first lets the next start pass canStart.
        running = false;
        //Stop the scheduler.
        disposables.clear();
        // onStop is sent to every task even if no timer was running.
        for (PeriodicTask task : tasks) {
            task.onStop();
        }
    }

    /**
     * 启动任务调度器。
     */
    @MainThread
    public synchronized void start() {
        CtkLog.debug("准备启动调度器");
        if (!canStart()) {
            // The reason is picked in the same order that canStart checks, so it names the first
            // failing condition.
            CtkLog.debug("调度器不启动，原因是："
                    + (running ? "调度器已经在运行中了" :
                    (CTKLibrary.getInstance().isOnBackground() ? "应用在后台" : "网络无法访问")));
            return;
        }

        DisposableObserver<Long> observer = new DisposableObserver<Long>() {

            @Override
            public void onNext(Long tick) {
                // Interval ticks count from 0, so the first log line shows 0.
                CtkLog.debug("调度器开始执行第" + tick + "次。当前执行的线程名是："
                        + Thread.currentThread().getName());
                // Runs on the timer's background thread rather than the caller's, and calls each
                // task in registration order.
                for (PeriodicTask task : tasks) {
                    task.onTick();
                }
            }

            @Override
            public void onComplete() {
                CtkLog.debug("调度器结束");
            }

            @Override
            public void onError(Throwable e) {
                CtkLog.error("调度器发生异常：\n" + e);
            }

            @Override
            public void onStart() {
                super.onStart();
                CtkLog.debug("调度器开始启动。当前启动的线程名是：" + Thread.currentThread().getName());
            }
        };
        //Retrieve timer interval and start the schedule operation.
        Observable.interval(
                EventConfigManager.getInstance().getPeriod(),
                EventConfigManager.getInstance().getPeriod(),
                TimeUnit.SECONDS
        ).subscribeOn(Schedulers.io())
                .subscribe(observer);
        // The period is read once at start and serves as both the first delay and the repeat
        // interval: with 180 seconds, the first tick comes 180 seconds after start, then one every
        // 180 seconds. A later config change applies only after a stop and start. Adding the
        // observer lets stop dispose this timer through clear().
        disposables.add(observer);
        // running is set only after subscribing, inside the same synchronized lock as stop.
        running = true;
        CtkLog.debug("调度器启动成功");
    }

    /**
     * {@link #getInstance() 单例访问器}。
     */
    public static class TaskSchedulerHolder {

        /**
         * 懒加载调度器单例。
         */
        private static final TaskScheduler instance = new TaskScheduler();

        /**
         * don't new me.
         */
        private TaskSchedulerHolder() {
        }

        /**
         * 调度管理器访问器。
         *
         * @return 调度管理器的单例实例。
         */
        public static TaskScheduler get() {
            // Created once by the JVM on first access to this holder.
            return instance;
        }
    }
}
