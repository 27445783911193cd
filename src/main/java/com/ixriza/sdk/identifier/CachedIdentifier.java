package com.ixriza.sdk.identifier;

import android.content.Context;
import android.text.TextUtils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Identifier whose id is filled in by an asynchronous fetch when no stored id exists. Readers
 * wait while a fetch is queued or holds the write lock.
 */
public final class CachedIdentifier extends BaseIdentifier {

  private static volatile CachedIdentifier instance;
  private static final ReentrantReadWriteLock lock = new ReentrantReadWriteLock(true);
  /** Opened once the latest fetch has stored an id, so a reader never overtakes a fetch still queued. */
  private static volatile CountDownLatch fetched = new CountDownLatch(0);

  private CachedIdentifier(Context context) {
    super(context);
  }

  @Override
  public String getSdId() {
    if (TextUtils.isEmpty(sdId)) {
      // An empty id means a fetch may still hold the write lock. Blocking on it from the main
      // thread is refused, so callers must be on a worker thread.
      if (DeviceIdUtils.isMainThread()) {
        throw new RuntimeException("不能在主线程中调用getSdId方法来获取sdid !!!");
      }

      // waits until the fetch, queued or running, has released the write lock
      try {
        fetched.await();
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
      lock.readLock().lock();
      try {
        return sdId;
      } finally {
        lock.readLock().unlock();
      }
    }
    return sdId;
  }

  public static BaseIdentifier getInstance(Context context) {
    if (instance == null) {
      synchronized (CachedIdentifier.class) {
        if (instance == null) {
          instance = new CachedIdentifier(context);
        }
      }
    }
    return instance;
  }

  @Override
  public void fetchId() {
    final CountDownLatch done = new CountDownLatch(1);
    fetched = done;
    IdentifierExecutor.getExecutor().execute(new Runnable() {
      @Override
      public void run() {
        // The lock is held across fetch and persist, so readers never see an id that is not yet
        // stored.
        lock.writeLock().lock();
        try {
          String adId = AdIdProvider.getInstance(appContext).getAdId();
          if (!TextUtils.isEmpty(adId)) {
            sdId = adId.toUpperCase();
            idSource = ADID_TYPE;
          } else {
            sdId = UuidProvider.getInstance(appContext).getUuid().toUpperCase();
            idSource = UUID_TYPE;
          }
          persist();
        } finally {
          lock.writeLock().unlock();
          done.countDown();
        }
      }
    });
  }
}
