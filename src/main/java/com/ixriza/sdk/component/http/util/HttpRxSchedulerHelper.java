/*
 * Supplies one shared RxJava Scheduler for network work. It is built lazily with double-checked
 * locking on the class, so concurrent first callers all get the same instance. The scheduler wraps
 * a thread pool whose threads come from DefaultFactory. That factory names each thread from a pool
 * number shared by all factories plus a thread counter kept per factory.
 */
package com.ixriza.sdk.component.http.util;

import android.support.annotation.NonNull;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class HttpRxSchedulerHelper {
    /**
     * volatile lets a thread that reads this outside the lock see a fully built Scheduler rather
     * than a partly built one.
     */
    private static volatile Scheduler networkScheduler;
    /**
     * Shared by every DefaultFactory, so each new factory takes the next number: 1, 2, 3 and so
     * on.
     */
    private static final AtomicInteger poolNumber = new AtomicInteger(1);

    public static Scheduler networkScheduler() {
        if (networkScheduler == null) {
            synchronized (HttpRxSchedulerHelper.class) {
                if (networkScheduler == null) {
                    // The core size equals the CPU core count and the maximum is 100; threads
                    // above the core count end after 10 seconds idle. A SynchronousQueue holds no
                    // tasks, so each task either goes to an idle thread or starts a new one. Once
                    // 100 threads are busy, DiscardPolicy drops the task without an error.
                    ExecutorService executorService =
                            new ThreadPoolExecutor(CpuUtil.getNumberOfCPUCores(),
                                    100,
                                    10L, TimeUnit.SECONDS,
                                    new SynchronousQueue<Runnable>(),
                                    new HttpRxSchedulerHelper.DefaultFactory(),
                                    new ThreadPoolExecutor.DiscardPolicy());

                    networkScheduler = Schedulers.from(executorService);
                }
            }
        }
        return networkScheduler;
    }

    public static class DefaultFactory implements ThreadFactory {

        private final ThreadGroup group;

        /**
         * Counts threads for this factory only, starting at 1.
         */
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        private final String namePrefix;

        public DefaultFactory() {
            SecurityManager s = System.getSecurityManager();
            // Uses the security manager's thread group if one is installed; otherwise uses the
            // group of the thread that built the factory.
            this.group = ((s != null) ? s.getThreadGroup() : Thread.currentThread().getThreadGroup());
            // poolNumber is static, so each factory gets its own number. The first factory's first
            // thread is named "IxrizaSdkHttpPool-1-thread-1".
            this.namePrefix = "IxrizaSdkHttpPool-" + poolNumber.getAndIncrement() + "-thread-";
        }

        @Override
        public Thread newThread(@NonNull Runnable r) {
            return new Thread(group, r, namePrefix + threadNumber.getAndIncrement());
        }
    }
}
