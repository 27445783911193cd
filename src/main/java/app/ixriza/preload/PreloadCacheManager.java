/*
 * Keeps, for each source URL, a cache directory and a preference file, both named by the MD5 of
 * the URL's scheme, host and path; the file stores the last manifest JSON and its version.
 * register must run before preloadConfig, because reading the stored manifest needs that URL's
 * storage. preloadConfig works on the engine's executor. When the version is unchanged it returns
 * the stored manifest. Otherwise it downloads the manifest, saves it with the new version, deletes
 * cached files the new manifest no longer lists and passes the result to the callback.
 */
package app.ixriza.preload;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ixriza.sdk.component.preload.ResourceConfig;
import com.ixriza.sdk.component.preload.SonicEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PreloadCacheManager {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built manager.
     */
    private static volatile PreloadCacheManager instance;

    private Map<String, String> dirPaths = new HashMap<>();
    private Map<String, LocalStorage> storages = new HashMap<>();

    private File cacheDir;

    private PreloadCacheManager() {
        cacheDir = SonicEngine.getInstance().getCacheDir();
    }

    public static PreloadCacheManager getInstance() {
        if (null == instance) {
            synchronized (PreloadCacheManager.class) {
                if (null == instance) {
                    instance = new PreloadCacheManager();
                }
            }
        }

        return instance;
    }

    /**
     * Drops the singleton; the next getInstance builds a new one with empty maps and reads the
     * engine's cache directory again.
     */
    public static void reset() {
        instance = null;
    }

    /**
     * Records the path even when mkdirs fails or the directory already exists.
     */
    private void ensureCacheDir(String sourceUrl) {
        File dir = new File(cacheDir.getAbsolutePath() + File.separator + getCacheKey(sourceUrl));

        if (!dir.exists()) {
            dir.mkdirs();
        }

        dirPaths.put(sourceUrl, dir.getAbsolutePath());
    }

    /**
     * An unregistered URL yields an empty version, which needsUpdate treats as needing an update.
     */
    private String getStoredVersion(String sourceUrl) {
        LocalStorage storage = storages.get(sourceUrl);
        if (null != storage) {
            return storage.getString("version");
        }

        return "";
    }

    private String getCacheKey(String sourceUrl) {
        Uri uri = Uri.parse(sourceUrl);
        return SonicUtils.md5(uri.getScheme() + uri.getAuthority() + uri.getPath());
    }

    private ResourceConfig readConfig(String sourceUrl) {
        LocalStorage storage = storages.get(sourceUrl);
        String json = storage.getString("manifest");
        CacheLogger.log("config", "json:" + json);
        try {
            Gson gson = new Gson();
            return gson.fromJson(json, ResourceConfig.class);
        } catch (Exception e) {
            e.printStackTrace();
            SonicUtils.reportError("CacheManager|getConfigFromSp", json, e);
        }

        return null;
    }

    private String buildManifestUrl(String sourceUrl) {
        if (!TextUtils.isEmpty(sourceUrl)) {
            Uri uri = Uri.parse(sourceUrl);
            return new StringBuilder(uri.getScheme())
                    .append("://")
                    .append(uri.getAuthority())
                    .append(uri.getPath())
                    .append("mainfest.json")
                    .toString();
        }

        return null;
    }

    /**
     * Deletes every file in the URL's cache directory whose name is not the MD5 of a sub-resource
     * URL in the new manifest, leftover .tmp files included.
     */
    private void removeStaleFiles(ResourceConfig oldConfig, ResourceConfig newConfig, String sourceUrl, String indexUrl) {
        List<String> files = new ArrayList<>();

        List<String> cachedFiles = SonicUtils.listFiles(getCacheDir(sourceUrl));
        if (null != cachedFiles) {
            files.addAll(cachedFiles);
        }

        List<String> urls = newConfig.getSubResourceUrls(indexUrl); // 新的缓存列表
        if (null != urls) {
            for (int i = 0; i < urls.size(); i++) {
                urls.set(i, SonicUtils.md5(urls.get(i)));
            }

            files.removeAll(urls);
        }

        SonicUtils.deleteFiles(getCacheDir(sourceUrl), files);
    }

    private void saveManifestFields(final LocalStorage storage, String json, String version) {
        storage.putString("manifest", json);
        storage.putString("version", version);
    }

    public String getCacheDir(String sourceUrl) {
        String path = dirPaths.get(sourceUrl);

        // Created lazily, so a URL that was never registered still gets a directory on its first
        // request.
        if (TextUtils.isEmpty(path)) {
            ensureCacheDir(sourceUrl);
            path = dirPaths.get(sourceUrl);
        }

        return path;
    }

    public void register(Context context, String sourceUrl) {
        ensureCacheDir(sourceUrl);
        LocalStorage storage = new LocalStorage(context, getCacheKey(sourceUrl));
        storages.put(sourceUrl, storage);
    }

    public void preloadConfig(final String sourceUrl, final String indexUrl, final String version, final ConfigCallback callback) {
        SonicEngine.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                boolean needUpdate = needsUpdate(sourceUrl, version); // 对比版本号是否需要更新'
                LocalStorage storage = storages.get(sourceUrl);
                // The stored manifest is read before any fetch, so it can be returned unchanged
                // when the version matches.
                ResourceConfig oldConfig = readConfig(sourceUrl);
                if (!needUpdate) {
                    if (callback != null) {
                        callback.onConfigLoaded(oldConfig);
                    }

                    return;
                }

                String json = null;
                try {
                    String url = buildManifestUrl(sourceUrl);
                    json = SonicUtils.fetchConfig(url);
                    Gson gson = new Gson();
                    ResourceConfig newConfig = gson.fromJson(json, ResourceConfig.class);

                    // An empty fetch result leaves the stored manifest and version untouched, so
                    // the next call tries again.
                    if (!TextUtils.isEmpty(json)) {
                        CacheLogger.log("config", "json:" + json);
                        saveManifestFields(storage, json, version);
                    }

                    removeStaleFiles(oldConfig, newConfig, sourceUrl, indexUrl);

                    if (null != callback) {
                        callback.onConfigLoaded(newConfig);
                    }
                } catch (Exception e) {
                    // Any failure in fetching, parsing or cleanup is reported with the raw JSON
                    // and ends with a null config in the callback.
                    SonicUtils.reportError("CacheManager|getConfig|run", json, e);
                    e.printStackTrace();
                    if (null != callback) {
                        callback.onConfigLoaded(null);
                    }
                }
            }
        });
    }

    /**
     * Example: stored "3" with current "4" gives true, stored "4" with current "4" gives false,
     * and nothing stored gives true.
     */
    public boolean needsUpdate(String sourceUrl, String currentVersion) {
        String preVersion = getStoredVersion(sourceUrl);
        return TextUtils.isEmpty(preVersion) || !preVersion.equals(currentVersion);
    }

    public interface ConfigCallback {
        public void onConfigLoaded(ResourceConfig config);
    }
}
