/*
 * Singleton engine that preloads a web page and its sub-resources into a disk cache. init must
 * store a Context and config before the first getInstance, because the constructor throws without
 * a Context and applies the config only once. preload checks gameId and version, registers the url
 * with PreloadCacheManager and asks it for a ResourceConfig. The callback creates or reuses a
 * SonicSession, keyed by a hash of the url, which downloads on the shared executor. getSession
 * lets the page-loading side find that session, and cache clearing also runs on the executor.
 */
package com.ixriza.sdk.component.preload;

import android.content.Context;
import android.text.TextUtils;

import app.ixriza.preload.FetcherFactory;
import app.ixriza.preload.OkHttpFetcherFactory;
import app.ixriza.preload.PreloadCacheManager;
import app.ixriza.preload.CacheLogger;
import app.ixriza.preload.SonicUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SonicEngine{
  /**
   * Volatile so the double-checked locking in getInstance never hands out a partly built engine.
   */
  private static volatile SonicEngine instance;
  private File cacheDir;
  private ThreadPoolExecutor executor;
  private FetcherFactory connectionFactory;
  private boolean enablePreload = true;
  /**
   * Static because init runs before any instance exists; the constructor reads it and config.
   */
  private static Context context;
  private static SonicConfig config;
  /**
   * Keyed by SonicUtils.hashUrlWithVersion(url); a plain HashMap with no locking around it here.
   */
  private Map<String, SonicSession> sessions;
  private EventReportProvider eventReportProvider;

  private SonicEngine() {
    this.sessions = new HashMap<>();
    // Default pool: no core threads, no thread limit, and a SynchronousQueue that hands each task
    // straight to a thread, so every download starts at once; idle threads end after 60 seconds.
    this.executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<>());
    this.connectionFactory = new OkHttpFetcherFactory();

    // Defaults are set first so applyConfig only overrides what the config supplies; without init
    // this throws and instance stays null, so a later call retries.
    if (context != null) {
      this.applyConfig();
    } else {
      throw new IllegalStateException("must call init first");
    }
  }

  /**
   * The resourceConfig is used only when a new session is created; an existing session for the
   * same key is returned unchanged.
   */
  private SonicSession getOrCreateSession(String url, String gameId, ResourceConfig resourceConfig) {
    String key = SonicUtils.hashUrlWithVersion(url);
    SonicSession session = this.sessions.get(key);
    if (session == null) {
      if (resourceConfig == null) {
        resourceConfig = new ResourceConfig();
      }

      session = new SonicSession(key, url, gameId, resourceConfig);
      this.sessions.put(key, session);
    }

    return session;
  }

  public static SonicEngine getInstance() {
    // Double-checked locking: the lock is taken only while no instance exists yet.
    if (instance == null) {
      synchronized (SonicEngine.class) {
        if (instance == null) {
          instance = new SonicEngine();
        }
      }
    }
    return instance;
  }

  private void applyConfig() {
    // init may have passed null; a default SonicConfig keeps preload on and leaves every other
    // default in place.
    if (config == null) {
      config = new SonicConfig();
    }

    this.initCacheDir();
    if (config.getConnectionFactory() != null) {
      this.connectionFactory = config.getConnectionFactory();
    }

    this.enablePreload = config.isEnablePreload();
    this.eventReportProvider = config.getEventReportProvider();

    if (config.getExecutor() != null) {
      this.executor = config.getExecutor();
    }
  }

  private void initCacheDir() {
    String cachePath = config.getCacheDir();
    // A non-empty path is created with mkdirs, whose result is not checked; an empty or null path
    // falls back to <app cache dir>/preload, which is not created here.
    if (!TextUtils.isEmpty(cachePath)) {
      File cacheDir = new File(cachePath);
      if (!cacheDir.exists()) {
        cacheDir.mkdirs();
      }
      this.cacheDir = cacheDir;
    }

    if (this.cacheDir == null) {
      this.cacheDir = new File(context.getCacheDir().getAbsolutePath() + File.separator + "preload");
    }
  }

  /**
   * Only stores the values; once the singleton exists, later calls do not change it, because
   * applyConfig runs only in the constructor.
   */
  public static void init(Context ctx, SonicConfig sonicConfig) {
    context = ctx;
    config = sonicConfig;
  }

  public EventReportProvider getEventReportProvider() {
    return this.eventReportProvider;
  }

  /**
   * 清除所有缓存
   */
  public void clearAllCache() {
    // Deletion runs in the background, so the files may still exist when this returns; sessions
    // are kept.
    this.executor.execute(new Runnable() {
      @Override
      public void run() {
        SonicUtils.deleteRecursively(cacheDir);
      }
    });
  }

  /**
   * 清除该url的缓存
   */
  public void clearCacheByUrl(final String url) {
    // The directory is resolved on the calling thread and only deleted on the pool.
    final String dir = PreloadCacheManager.getInstance().getCacheDir(url);
    this.executor.execute(new Runnable() {
      @Override
      public void run() {
        SonicUtils.deleteRecursively(new File(dir));
      }
    });
  }

  public ThreadPoolExecutor getExecutor() {
    return this.executor;
  }

  public void enablePreload(boolean enable) {
    this.enablePreload = enable;
    // Turning preload off drops every session and resets PreloadCacheManager; turning it back on
    // only sets the flag.
    if (!enable) {
      if (this.sessions != null) {
        this.sessions.clear();
      }
      PreloadCacheManager.reset();
    }
  }

  public FetcherFactory getConnectionFactory() {
    return this.connectionFactory;
  }

  public File getCacheDir() {
    return this.cacheDir;
  }

  /**
   * 获取已经预加载的Session
   */
  public SonicSession getSession(String url) {
    // Returns null until a preload callback has created a session for this url's hash.
    String key = SonicUtils.hashUrlWithVersion(url);
    return this.sessions.get(key);
  }

  /**
   * 预加载URL,包括html和资源
   *
   * @param url h5地址
   * @param gameId h5的gameId
   * @param version 版本信息
   */

  public void preload(final String url, final String gameId, String version) {
    // When preload is disabled the call is ignored silently, with no log.
    if (!enablePreload) {
      return;
    }

    if (TextUtils.isEmpty(gameId)) {
      CacheLogger.log("preload", "gameId is illegal");
      return;
    }

    if (TextUtils.isEmpty(version)) {
      CacheLogger.log("preload", "version is illegal");
      return;
    }

    // The url's version query parameter must equal the argument: "...?version=2" with version "2"
    // passes, while "3", or a url with no such parameter, logs and returns.
    String paramVersion = SonicUtils.getQueryParam(url, "version");
    if (!TextUtils.equals(paramVersion, version)) {
      CacheLogger.log("preload", "version is inconsistent");
      return;
    }

    //注册
    PreloadCacheManager.getInstance().register(context, url);
    PreloadCacheManager.getInstance().preloadConfig(url, gameId, version, new PreloadCacheManager.ConfigCallback() {
      @Override
      public void onConfigLoaded(ResourceConfig config) {
        if (config != null) {
          // Runs for each non-null callback, so preloading the same url again restarts downloads
          // on the existing session.
          getOrCreateSession(url, gameId, config).startPreload();
        }
      }
    });
  }
}
