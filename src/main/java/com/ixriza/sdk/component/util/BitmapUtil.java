/*
 * Turns images given as file paths or file/content Uri strings into JPEG bytes, and turns picked
 * Uris into readable file paths. Both getBytes overloads go through decodeScaled, which reads only
 * the bounds first, then decodes with a power-of-two sample size and finally scales down exactly
 * to fit; decode and open pick the input stream by the string's scheme. getPath tries the Uri's
 * own path, then the media store's data column, then copies the content into a cache subfolder
 * named by the display name or an MD5 of the Uri. getBytes catches every Throwable and returns
 * null.
 */
package com.ixriza.sdk.component.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Image decoding for uploads and the web view: scaled decode, JPEG compress, Uri to path.
 */
public class BitmapUtil {
    /**
     * Quality starts at 90 and drops by 10 per try down to 10, so the size loop encodes at most
     * nine times (90, 80, ..., 10).
     */
    private static final int DEFAULT_QUALITY = 90;
    private static final int MIN_QUALITY = 10;
    private static final int QUALITY_STEP = 10;
    /**
     * Subfolder of the app's cache dir for copies of picked content; a copy with the same name
     * overwrites the earlier one.
     */
    private static final String CHOSEN_DIR = "ixriza_chosen";

    /**
     * JPEG of the image at path, scaled to fit maxWidth x maxHeight and compressed until it is at
     * most maxBytes (or the lowest quality is reached). null when the file cannot be decoded.
     */
    public static byte[] getBytes(String path, int maxWidth, int maxHeight, int maxBytes) {
        try {
            Bitmap bitmap = decodeScaled(null, path, maxWidth, maxHeight);
            if (bitmap == null) {
                return null;
            }
            int quality = DEFAULT_QUALITY;
            byte[] bytes = compress(bitmap, quality);
            // A maxBytes of 0 or less turns the limit off. Example: 300 KB at 90 against a 200 KB
            // limit, 180 KB at 80, loop stops; if even quality 10 is too large, those bytes are
            // returned anyway.
            while (maxBytes > 0 && bytes.length > maxBytes && quality > MIN_QUALITY) {
                quality -= QUALITY_STEP;
                bytes = compress(bitmap, quality);
            }
            // Recycled only after the last pass, since every pass compresses the same bitmap.
            bitmap.recycle();
            return bytes;
        } catch (Throwable e) {
            LogUtil.e("BitmapUtil.getBytes " + path + " failed: " + e);
            return null;
        }
    }

    /**
     * JPEG of the image at path (a file path or a content/file Uri string), scaled to fit
     * maxWidth x maxHeight. null when it cannot be decoded.
     */
    public static byte[] getBytes(Context context, String path, int maxWidth, int maxHeight) {
        try {
            Bitmap bitmap = decodeScaled(context, path, maxWidth, maxHeight);
            if (bitmap == null) {
                return null;
            }
            // One encode at quality 90, with no byte limit.
            byte[] bytes = compress(bitmap, DEFAULT_QUALITY);
            bitmap.recycle();
            return bytes;
        } catch (Throwable e) {
            LogUtil.e("BitmapUtil.getBytes " + path + " failed: " + e);
            return null;
        }
    }

    /**
     * A file path for the chosen Uri: the file itself for file Uris, the media store's path when it
     * gives one, otherwise a copy in the cache folder. null when the Uri cannot be read.
     */
    public static String getPath(Activity activity, Uri uri) {
        if (activity == null || uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A null scheme means a bare path inside the Uri, which is returned as is.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        ContentResolver resolver = activity.getContentResolver();
        String path = queryDataColumn(resolver, uri);
        // The data column may name a file this app cannot read, so it is used only when readable;
        // otherwise the content is copied.
        if (!StringUtil.isEmpty(path) && new File(path).canRead()) {
            return path;
        }
        return copyToCache(activity, resolver, uri);
    }

    @SuppressWarnings("deprecation")
    private static String queryDataColumn(ContentResolver resolver, Uri uri) {
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // getColumnIndex gives -1 when the provider leaves the column out.
                return index >= 0 ? cursor.getString(index) : null;
            }
        } catch (Exception e) {
            // Providers without a _data column answer with an exception.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Streams the Uri's content into cacheDir/ixriza_chosen/name and returns that file's absolute
     * path; null when the provider gives no stream or reading or writing fails.
     */
    private static String copyToCache(Context context, ContentResolver resolver, Uri uri) {
        String name = queryDisplayName(resolver, uri);
        if (StringUtil.isEmpty(name)) {
            // The fallback name is the 32-character MD5 hex of the whole Uri string, so the same
            // Uri always maps to the same file.
            name = EncryptUtil.md5(uri.toString());
        }
        File file = new File(new File(context.getCacheDir(), CHOSEN_DIR), name);
        File parent = file.getParentFile();
        // The mkdirs result is not checked; a missing folder makes FileOutputStream throw, which
        // the catch below turns into null.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = resolver.openInputStream(uri);
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            LogUtil.e("BitmapUtil.getPath " + uri + " failed: " + e);
            return null;
        } finally {
            // Both streams are closed on every path, including the early return when no stream was
            // opened.
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * Reads the OpenableColumns display name of the first row; null when absent or when the query
     * throws.
     */
    private static String queryDisplayName(ContentResolver resolver, Uri uri) {
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                String name = index >= 0 ? cursor.getString(index) : null;
                // Keep only the last segment, so a name cannot leave the cache folder.
                return name == null ? null : new File(name).getName();
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Returns null for an empty path or a stream that is not a decodable image.
     */
    private static Bitmap decodeScaled(Context context, String path, int maxWidth, int maxHeight) throws IOException {
        if (StringUtil.isEmpty(path)) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // inJustDecodeBounds fills outWidth and outHeight without allocating pixels, so decode's
        // null result here is ignored.
        bounds.inJustDecodeBounds = true;
        decode(context, path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        // The sample size doubles while halving again would leave either side at or above its
        // limit. Example: 4000x3000 into 1000x1000: s=1 gives 2000, go on; s=2 gives 1000, go on;
        // at s=4, 500 and 375 are both below, stop, decoding about 1000x750.
        if (maxWidth > 0 && maxHeight > 0) {
            while (bounds.outWidth / (sampleSize * 2) >= maxWidth
                    || bounds.outHeight / (sampleSize * 2) >= maxHeight) {
                sampleSize *= 2;
            }
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = decode(context, path, options);
        // A non-positive limit skips both sampling and scaling and returns the full-size image.
        if (bitmap == null || maxWidth <= 0 || maxHeight <= 0) {
            return bitmap;
        }
        // Example: 4000x3000 into 1500x1500 samples at 2 to 2000x1500; scale = min(0.75, 1.0) =
        // 0.75, giving 1500x1125. A scale of 1 or more means it already fits.
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        if (scale >= 1f) {
            return bitmap;
        }
        // max(1, ...) keeps a very thin image from rounding a side to 0, which createScaledBitmap
        // rejects.
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        // createScaledBitmap can hand back the source itself, and recycling that would return a
        // recycled bitmap.
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    private static Bitmap decode(Context context, String path, BitmapFactory.Options options) throws IOException {
        InputStream in = open(context, path);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            closeQuietly(in);
        }
    }

    private static InputStream open(Context context, String path) throws IOException {
        if (context != null && (path.startsWith(ContentResolver.SCHEME_CONTENT + "://")
                || path.startsWith(ContentResolver.SCHEME_ANDROID_RESOURCE + "://"))) {
            InputStream in = context.getContentResolver().openInputStream(Uri.parse(path));
            // openInputStream may return null; it is turned into an IOException so that getBytes
            // logs it and returns null.
            if (in == null) {
                throw new IOException("cannot open " + path);
            }
            return in;
        }
        if (path.startsWith(ContentResolver.SCHEME_FILE + "://")) {
            return new FileInputStream(Uri.parse(path).getPath());
        }
        return new FileInputStream(path);
    }

    private static byte[] compress(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
