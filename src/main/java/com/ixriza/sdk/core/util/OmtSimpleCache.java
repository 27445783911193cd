/*
 * Stores each key as its own file inside the OmtSimpleCache folder of the app cache dir. The file
 * name is the URL-encoded key and the content is the value's UTF-8 bytes. One process-wide
 * instance is made on the first get. Every operation synchronizes on that instance, so a read
 * through it never sees a half-written file. Because the folder is in the cache dir, the system
 * may delete entries when storage runs low.
 */
package com.ixriza.sdk.core.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.Charset;

/**
 * A small key-value store of strings kept as files in the app's cache folder, so that pages keep
 * their local storage between visits.
 */
public class OmtSimpleCache {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static OmtSimpleCache instance;

    private final File dir;

    private OmtSimpleCache(File dir) {
        this.dir = dir;
        // The result of mkdirs is ignored. If the folder cannot be made, later writes fail with
        // IOException, which is only printed.
        dir.mkdirs();
    }

    public static synchronized OmtSimpleCache get(Context context) {
        if (instance == null) {
            // Only the first context passed is used to find the cache dir. Contexts passed later
            // are ignored.
            instance = new OmtSimpleCache(new File(context.getCacheDir(), "OmtSimpleCache"));
        }
        return instance;
    }

    public synchronized void put(String key, String value) {
        // FileOutputStream truncates, so a put replaces the whole old value. The value must not be
        // null: getBytes would throw NullPointerException, which is not caught here.
        try (OutputStream out = new FileOutputStream(file(key))) {
            out.write(value.getBytes(UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The stored text, or null when the key has none. */
    public synchronized String getAsString(String key) {
        File file = file(key);
        if (!file.exists()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            // The buffer is sized from the file's length at the moment of reading.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            // A read may return fewer bytes than asked, so this loops until the buffer is full or
            // the stream ends. Only the bytes actually read are decoded.
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(data, 0, read, UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public synchronized boolean remove(String key) {
        // Returns false when no file existed for the key.
        return file(key).delete();
    }

    private File file(String key) {
        try {
            // Encoding keeps keys with path characters inside the folder. For example, "a/b"
            // becomes the file name a%2Fb.
            return new File(dir, URLEncoder.encode(key, "UTF-8"));
        } catch (IOException e) {
            // UTF-8 is always supported, so this branch does not run in practice.
            throw new IllegalStateException(e);
        }
    }
}
