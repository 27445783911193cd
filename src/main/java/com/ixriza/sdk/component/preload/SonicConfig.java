/*
 * Holds the settings that the preload engine reads once, when it is first created: a fetcher
 * factory, a cache directory path, a preload switch, an event reporter and a thread pool.
 * Instances are filled only through the nested builder, whose build() copies each builder field
 * into a new config. Fields left unset stay null, and the preload switch defaults to true.
 */
package com.ixriza.sdk.component.preload;

import app.ixriza.preload.FetcherFactory;

import java.util.concurrent.ThreadPoolExecutor;

public class SonicConfig {
  private FetcherFactory connectionFactory;
  private String cacheDir;
  /**
   * Defaults to true, so the bare config that SonicEngine creates when init received null still
   * enables preloading.
   */
  private boolean enablePreload = true;
  private EventReportProvider eventReportProvider;
  private ThreadPoolExecutor executor;

  public String getCacheDir() {
    return this.cacheDir;
  }

  public FetcherFactory getConnectionFactory() {
    return this.connectionFactory;
  }

  public EventReportProvider getEventReportProvider() {
    return this.eventReportProvider;
  }

  public ThreadPoolExecutor getExecutor() {
    return this.executor;
  }

  public boolean isEnablePreload() {
    return this.enablePreload;
  }

  public static final class SonicConfigBuilder {
    private String cacheDir;
    private FetcherFactory connectionFactory;
    private boolean enablePreload = true;
    private EventReportProvider eventReportProvider;
    private ThreadPoolExecutor executor;

    /**
     * Private, so the only way to get a builder is newBuilder().
     */
    private SonicConfigBuilder() {
    }

    public static SonicConfigBuilder newBuilder() {
      return new SonicConfigBuilder();
  }

  /**
   * Copies the current values into a fresh config, so later setter calls on the same builder do
   * not change configs already built.
   */
  public SonicConfig build() {
      SonicConfig config = new SonicConfig();
      config.connectionFactory = this.connectionFactory;
      config.cacheDir = this.cacheDir;
      config.enablePreload = this.enablePreload;
      config.eventReportProvider = this.eventReportProvider;
      config.executor = this.executor;
      return config;
  }

  public SonicConfigBuilder enablePreload(boolean enablePreload) {
      this.enablePreload = enablePreload;
      return this;
  }

  public SonicConfigBuilder setCacheDir(String cacheDir) {
      this.cacheDir = cacheDir;
      return this;
  }

  public SonicConfigBuilder setConnectionFactory(FetcherFactory connectionFactory) {
      this.connectionFactory = connectionFactory;
      return this;
  }

  public SonicConfigBuilder setEventProvider(EventReportProvider eventReportProvider) {
      this.eventReportProvider = eventReportProvider;
      return this;
  }

  /**
   * A null here, like any unset field, makes SonicEngine keep its own default pool.
   */
  public SonicConfigBuilder setExecutor(ThreadPoolExecutor executor) {
      this.executor = executor;
      return this;
  }
  }
}
