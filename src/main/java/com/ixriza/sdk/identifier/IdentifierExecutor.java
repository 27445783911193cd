/*
 * Holds one shared thread pool for identifier work. It keeps no core threads and uses an unbounded
 * queue, so a thread is started only when none is alive. Queued tasks then run one after another,
 * and an idle thread exits after 30 seconds.
 */
package com.ixriza.sdk.identifier;

import android.support.annotation.NonNull;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class IdentifierExecutor {

  private static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(
      0,
      Math.max(Runtime.getRuntime().availableProcessors(), 4),
      30,
      TimeUnit.SECONDS,
      new LinkedBlockingQueue<Runnable>(),
      new ThreadFactory() {
        private final AtomicInteger counter = new AtomicInteger(1);

        @Override
        public Thread newThread(@NonNull Runnable runnable) {
          final Thread thread = new Thread(runnable);
          // Numbering starts at 1 and increases per thread created, so names tell workers apart in
          // thread dumps.
          thread.setName("IxriZaIdentifier-thread-" + counter.getAndIncrement());
          return thread;
        }
      }
  );

  public static ThreadPoolExecutor getExecutor() {
    return EXECUTOR;
  }
}
