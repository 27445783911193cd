/*
 * Makes one URL available as a file named by its MD5 inside savePath and tracks progress in the
 * state counter. load runs on the calling thread: a file already present is marked cached,
 * otherwise it is downloaded.
 */
package app.ixriza.preload;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicInteger;

public class ResourceDownloader {
    private String url;
    // States: 1 not loaded, 2 downloading, 3 download failed, 4 cached
    private final AtomicInteger state = new AtomicInteger(1);
    private String savePath;

    public ResourceDownloader(String url, String savePath) {
        this.url = url;
        this.savePath = savePath;
    }

    private void download() {
        try {
            setState(2);
            SonicUtils.downloadFile(url, savePath);
            setState(4);
        } catch (Exception e) {
            e.printStackTrace();
            SonicUtils.reportError("Resource|startDownload", url, e);
            // Failures are reported and recorded as state 3 rather than thrown, so callers check
            // getState.
            setState(3);
        }
    }

    public int getState() {
        return state.get();
    }

    public void setState(int state) {
        // Writes only if the state has not changed since it was read; a concurrent change makes
        // this call a no-op.
        this.state.compareAndSet(getState(), state);
    }

    public void load() {
        if (SonicUtils.isCached(savePath, url)) {
            setState(4);
        } else {
            download();
        }
    }

    /**
     * Returns null when the file is missing or cannot be opened; the caller closes the stream.
     */
    public InputStream openStream() {
        InputStream stream = null;

        File file = SonicUtils.getCachedFile(savePath, url);
        if (file.exists()) {
            try {
                stream = new FileInputStream(file);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return stream;
    }
}
