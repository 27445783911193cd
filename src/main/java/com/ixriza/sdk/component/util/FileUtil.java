/*
 * Copies one file to another path byte for byte, creating the destination folder first. Any
 * IOException is rethrown as a RuntimeException, so callers need no checked-exception handling.
 */
package com.ixriza.sdk.component.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    /**
     * Copies source over dest, creating dest's folder. A failure is thrown unchecked, with the
     * IOException as cause.
     */
    public static void copy(File source, File dest) {
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists()) {
            // The mkdirs result is ignored; if the folder is still missing, opening dest fails and
            // the copy throws.
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(source);
            // Opening dest truncates it, so an existing file is replaced.
            out = new FileOutputStream(dest);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.flush();
        } catch (IOException e) {
            throw new RuntimeException("copy " + source + " to " + dest + " failed", e);
        } finally {
            // Both streams are closed on success and failure, and errors from close are dropped.
            closeQuietly(in);
            closeQuietly(out);
        }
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
