/*
 * Turns an image source into a readable local file, then returns that file or a bitmap decoded
 * from it. Files and file paths are checked and used in place. http(s) URLs are downloaded and
 * other Uris are copied through the ContentResolver into a cache file named from the full source
 * string. A non-empty cached file is reused with no freshness check, and writes go through a
 * temporary file renamed into place.
 */
package com.ixriza.sdk.component.imageloader;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.ixriza.sdk.component.util.EncryptUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Blocking image fetches. The source is an http(s) URL, a file path or file/content/resource Uri
 * string, a Uri or a File; remote images are kept in the cache folder under the md5 of the URL.
 */
public class IxriZaImageLoader {
    /** downloadWithSync answers a decoded Bitmap. */
    public static final int TYPE_BITMAP = 2;
    /** downloadWithSync answers the image File. */
    public static final int TYPE_FILE = 4;

    private static final String CACHE_DIR = "ixriza_images";

    /**
     * Created once, so only the first caller's context is kept and later getInstance arguments are
     * ignored.
     */
    private static volatile IxriZaImageLoader instance;

    private final Context context;
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    private IxriZaImageLoader(Context context) {
        Context appContext = context.getApplicationContext();
        this.context = appContext != null ? appContext : context;
    }

    public static IxriZaImageLoader getInstance(Context context) {
        if (instance == null) {
            synchronized (IxriZaImageLoader.class) {
                if (instance == null) {
                    instance = new IxriZaImageLoader(context);
                }
            }
        }
        return instance;
    }

    /**
     * Fetches source on the calling thread (never the main thread). type is TYPE_FILE or
     * TYPE_BITMAP.
     */
    public Object downloadWithSync(int type, Context context, Object source) throws Exception {
        // A null context falls back to the stored one, which then supplies the cache folder and
        // the ContentResolver.
        Context ctx = context != null ? context : this.context;
        File file = toFile(ctx, source);
        // TYPE_FILE returns without decoding, so a file that is not an image is still handed back.
        if (type == TYPE_FILE) {
            return file;
        }
        if (type == TYPE_BITMAP) {
            // decodeFile answers null for data it cannot decode, which becomes an IOException
            // naming the source.
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            if (bitmap == null) {
                throw new IOException("not an image: " + source);
            }
            return bitmap;
        }
        throw new IllegalArgumentException("unknown type " + type);
    }

    private File toFile(Context ctx, Object source) throws IOException {
        if (source instanceof File) {
            return checkReadable((File) source, source);
        }
        if (source instanceof Uri) {
            // A Uri goes through its string form, so a Uri and its text share one cache entry.
            source = source.toString();
        }
        if (!(source instanceof String) || ((String) source).length() == 0) {
            throw new IllegalArgumentException("unsupported image source: " + source);
        }
        String text = (String) source;
        Uri uri = Uri.parse(text);
        String scheme = uri.getScheme();
        if (scheme == null) {
            return checkReadable(new File(text), source);
        }
        if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            return checkReadable(new File(uri.getPath()), source);
        }
        File cached = cacheFile(ctx, text);
        // An empty cached file counts as missing and is fetched again.
        if (cached.isFile() && cached.length() > 0) {
            return cached;
        }
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            download(text, cached);
        } else {
            // The ContentResolver opens content and android.resource Uris; a null stream becomes
            // an IOException.
            InputStream in = ctx.getContentResolver().openInputStream(uri);
            if (in == null) {
                throw new IOException("cannot open " + text);
            }
            write(in, cached);
        }
        return cached;
    }

    private void download(String url, File target) throws IOException {
        // Blocks the calling thread; the finally below closes the response on every path,
        // including the failure throw.
        Response response = client.newCall(new Request.Builder().url(url).build()).execute();
        try {
            ResponseBody body = response.body();
            // A non-2xx status or a missing body fails before any write; for example, a 404 gives
            // "HTTP 404 for " followed by the URL.
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            write(body.byteStream(), target);
        } finally {
            response.close();
        }
    }

    /**
     * Writes through a temporary file, so a failed fetch leaves no partial cache entry.
     */
    private static void write(InputStream in, File target) throws IOException {
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        File tmp = new File(target.getPath() + ".tmp");
        OutputStream out = null;
        try {
            out = new FileOutputStream(tmp);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Closing before the rename flushes every byte; setting out to null keeps the finally
            // from closing it twice.
            out.close();
            out = null;
            if (!tmp.renameTo(target)) {
                throw new IOException("cannot move image to " + target);
            }
        } finally {
            // The input stream is always closed here, even though the caller opened it.
            in.close();
            if (out != null) {
                out.close();
            }
            // After a successful rename there is no temp file left to delete; after a failure this
            // removes the partial copy.
            tmp.delete();
        }
    }

    private static File cacheFile(Context ctx, String key) {
        return new File(new File(ctx.getCacheDir(), CACHE_DIR), EncryptUtil.md5(key));
    }

    private static File checkReadable(File file, Object source) throws IOException {
        if (!file.isFile() || !file.canRead()) {
            throw new IOException("image not found: " + source);
        }
        return file;
    }
}
