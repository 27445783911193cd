/*
 * Groups the downloaders for one preloaded page: the page url plus each sub-resource url that the
 * ResourceConfig lists for the gameId. All of them store under the page url's cache directory.
 * startPreload submits each downloader's load to the engine's executor. requestResource maps a
 * requested url to a downloader and wraps its cached stream in a WebResourceResponse.
 */
package com.ixriza.sdk.component.preload;

import android.webkit.WebResourceResponse;

import app.ixriza.preload.CacheLogger;
import app.ixriza.preload.PreloadCacheManager;
import app.ixriza.preload.ResourceDownloader;
import app.ixriza.preload.SonicUtils;

import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SonicSession{
  /**
   * 唯一键
   */
  private String key;

  /**
   * 对应的url
   */
  private String url;
  /**
   * Keyed by exact url string; stays null when the constructor gets a null config.
   */
  private Map<String, ResourceDownloader> resources;

  public SonicSession(String key, String url, String gameId, ResourceConfig resourceConfig) {
    this.key = key;
    this.url = url;
    if (resourceConfig != null) {
      // Sized for the sub-resources plus the page itself.
      resources = new HashMap<>(resourceConfig.getSubResourceSize(gameId) + 1);
      resources.put(url, new ResourceDownloader(url, PreloadCacheManager.getInstance().getCacheDir(url)));

      List<String> subUrlList = resourceConfig.getSubResourceUrls(gameId);
      for (int i = 0; i < subUrlList.size(); i++) {
        // Sub-resources use the page url's cache dir, not their own; a duplicate url replaces the
        // earlier downloader.
        resources.put(subUrlList.get(i), new ResourceDownloader(subUrlList.get(i),
            PreloadCacheManager.getInstance().getCacheDir(url)));
      }
    }
  }

  private boolean hasResource(String url) {
    if (resources == null) {
      return false;
    }
    return resources.containsKey(url);
  }

  /**
   * 开始预加载
   */
  public void startPreload() {
    if (this.resources != null) {
      Collection<ResourceDownloader> downloaders = this.resources.values();
      if (downloaders != null) {
        for (final ResourceDownloader downloader : downloaders) {
          // One task per downloader; getInstance here requires that SonicEngine.init has already
          // run.
          SonicEngine.getInstance().getExecutor().execute(new Runnable() {
            public void run() {
              downloader.load();
            }
          });
        }
      }
    }
  }

  /**
   * 加载资源
   */
  public WebResourceResponse requestResource(String requestUrl) {
    ResourceDownloader resource = null;
    if (hasResource(requestUrl)) {
      resource = this.resources.get(requestUrl);
    } else {
      // A url that is not an exact key but hashes to this session's key is served from the page's
      // own downloader; anything else is a miss.
      if (!key.equals(SonicUtils.hashUrlWithVersion(requestUrl)) || !hasResource(url)) {
        return null;
      }
      resource = this.resources.get(url);
    }

    if (resource != null) {
      InputStream is = resource.openStream();
      // A null stream means nothing is cached for it, which is treated like a miss.
      if (is != null) {
        CacheLogger.log("requestResource", requestUrl + " cache hit");
        // MIME type is taken from the requested url; the charset is always utf-8.
        return new WebResourceResponse(SonicUtils.getMimeType(requestUrl), "utf-8", is);
      }
    }
    return null;
  }

}
