/*
 * Stores small string values as files under the external storage root, passing them through an
 * Encryptor on the way in and out. readFromSdWithCheck and saveToSdWithCheck both build the
 * location with file(dir, name), check the storage state first, and log and swallow every failure.
 * A null Encryptor stores plain text. DefaultEncryptor uses a constant key and IV, so any read
 * with it can decrypt what a write with it stored.
 */
package com.ixriza.sdk.component.util;

import android.os.Environment;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Small values kept in files on external storage, so they outlive a reinstall. "WithCheck": the
 * storage must be mounted (read-only is enough to read), and any failure, such as a missing
 * storage permission, reads as "" or skips the write.
 */
public class SdCardUtil {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Turns a value into the text stored in the file and back.
     */
    public interface Encryptor {
        /**
         * Must be the inverse of decrypt: a read passes the trimmed file text to decrypt.
         */
        String encrypt(String plain) throws Exception;

        String decrypt(String stored) throws Exception;
    }

    /**
     * AES/CBC/PKCS5 with the SDK's fixed key, Base64 text.
     */
    public static class DefaultEncryptor implements Encryptor {
        /**
         * Each string encodes to 16 bytes, the AES-128 key size and the one-block IV that CBC
         * needs; any other length would make init throw.
         */
        private static final byte[] KEY = "IxriZaSdCardKey1".getBytes(UTF8);
        private static final byte[] IV = "IxriZaSdCardIv01".getBytes(UTF8);

        @Override
        public String encrypt(String plain) throws Exception {
            Cipher cipher = cipher(Cipher.ENCRYPT_MODE);
            // NO_WRAP writes the Base64 without line breaks, and decrypt decodes with the same
            // flag.
            return Base64.encodeToString(cipher.doFinal(plain.getBytes(UTF8)), Base64.NO_WRAP);
        }

        @Override
        public String decrypt(String stored) throws Exception {
            Cipher cipher = cipher(Cipher.DECRYPT_MODE);
            return new String(cipher.doFinal(Base64.decode(stored, Base64.NO_WRAP)), UTF8);
        }

        private static Cipher cipher(int mode) throws Exception {
            // A new Cipher per call, because Cipher objects hold state and are not shared between
            // threads.
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
            return cipher;
        }
    }

    /**
     * The decrypted content of dir/name under the external storage root, "" when absent or
     * unreadable.
     */
    public static String readFromSdWithCheck(String dir, String name, Encryptor encryptor) {
        String state = Environment.getExternalStorageState();
        // Reading accepts mounted or read-only storage; saving accepts only fully mounted storage.
        if (!Environment.MEDIA_MOUNTED.equals(state) && !Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return "";
        }
        InputStream in = null;
        try {
            File file = file(dir, name);
            // A missing file, or a directory at that path, reads as "".
            if (!file.isFile()) {
                return "";
            }
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // trim removes surrounding whitespace and line breaks before decryption, and a file of
            // only whitespace reads as "".
            String stored = new String(out.toByteArray(), UTF8).trim();
            if (stored.length() == 0) {
                return "";
            }
            // A wrong key or altered content makes decrypt throw on bad padding or bad Base64,
            // which the catch below turns into "".
            String value = encryptor != null ? encryptor.decrypt(stored) : stored;
            return value == null ? "" : value;
        } catch (Throwable e) {
            LogUtil.e("SdCardUtil read " + name + " failed: " + e);
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Writes value, encrypted, to dir/name under the external storage root. An empty value or an
     * unwritable storage writes nothing.
     */
    public static void saveToSdWithCheck(String dir, String name, String value, Encryptor encryptor) {
        // An empty name or value returns early, so saving "" never clears a stored value.
        if (StringUtil.isEmpty(name) || StringUtil.isEmpty(value)
                || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return;
        }
        OutputStream out = null;
        try {
            File file = file(dir, name);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                // The mkdirs result is unchecked; a missing folder makes FileOutputStream throw,
                // which is logged.
                parent.mkdirs();
            }
            // Encryption runs before the file is opened, so an encryption failure leaves the old
            // file untouched.
            String stored = encryptor != null ? encryptor.encrypt(value) : value;
            // Opening truncates the file, so the new text replaces all previous content.
            out = new FileOutputStream(file);
            out.write(stored.getBytes(UTF8));
            out.flush();
        } catch (Throwable e) {
            LogUtil.e("SdCardUtil save " + name + " failed: " + e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    @SuppressWarnings("deprecation")
    private static File file(String dir, String name) {
        // getExternalStorageDirectory is the shared storage root, not an app folder; an empty dir
        // puts the file directly in the root.
        File root = Environment.getExternalStorageDirectory();
        File folder = StringUtil.isEmpty(dir) ? root : new File(root, dir);
        return new File(folder, name);
    }
}
