/*
 * Static helpers shared by the preload classes. A cached file is named by the MD5 hex of its full
 * URL, and downloadFile, isCached and getCachedFile must keep that same naming to find each
 * other's files. Network reads use a fresh fetcher from the engine's factory. Errors go to the
 * engine's report provider when one is set.
 */
package app.ixriza.preload;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.ixriza.sdk.component.preload.EventReportProvider;
import com.ixriza.sdk.component.preload.SonicEngine;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;

public class SonicUtils {
    private final static char HEX_DIGITS[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Looks only at the path's extension, case-sensitively: /a/site.css?x=1 gives text/css, while
     * /img/logo.PNG falls back to text/html.
     */
    public static String getMimeType(String originalUrl) {
        String mimeType;
        Uri uri = Uri.parse(originalUrl);
        String path = uri.getPath();

        if (path.endsWith(".css")) {
            mimeType = "text/css";
        } else if (path.endsWith(".js")) {
            mimeType = "application/x-javascript";
        } else if (path.endsWith(".jpg") || path.endsWith(".gif") || path.endsWith(".png") || path.endsWith(".jpeg") || path.endsWith(".webp") || path.endsWith(".bmp")) {
            mimeType = "image/*";
        } else {
            mimeType = "text/html";
        }

        return mimeType;
    }

    /**
     * Each byte becomes two lowercase digits, high nibble first; masking before the shift keeps
     * sign extension out, so byte -85 (0xAB) gives "ab".
     */
    private static String toHex(byte data[]) {
        StringBuilder sb = new StringBuilder(data.length * 2);

        for (byte b : data) {
            sb.append(HEX_DIGITS[(b & 0xf0) >>> 4]);
            sb.append(HEX_DIGITS[b & 0xf]);
        }

        return sb.toString();
    }

    /**
     * Deletes every plain file in the tree; directories, the given one included, stay in place.
     */
    public static void deleteRecursively(File fileOrDirectory) {
        if (null == fileOrDirectory) {
            return;
        }

        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                if (child.isDirectory()) {
                    deleteRecursively(child);
                } else {
                    child.delete();
                }
            }
        }
    }

    /**
     * Writes to a .tmp sibling and renames it to the MD5 name only after the whole body is read,
     * so an interrupted transfer never leaves a partial file under the cached name.
     */
    public static void downloadFile(String srcUrl, String savePath) throws IOException {
        String fileName = md5(srcUrl);

        HttpFetcher fetcher = SonicEngine.getInstance().getConnectionFactory().create();
        BufferedInputStream is = null;
        FileOutputStream fos = null;

        File pathDir = new File(savePath);
        if (!pathDir.exists()) {
            pathDir.mkdirs();
        }

        File resFile = new File(savePath + File.separator + fileName);
        // Any earlier copy is removed first, so isCached reports false until this download
        // completes.
        if (resFile.exists()) {
            resFile.delete();
        }

        File tempFile = new File(resFile.getAbsolutePath() + ".tmp");
        if (tempFile.exists()) {
            tempFile.delete();
        }

        // Without a fetcher the method returns quietly, having already removed any previous copy.
        if (null != fetcher) {
            try {
                if (tempFile.createNewFile()) {
                    fos = new FileOutputStream(tempFile);
                } else {
                    throw new FileNotFoundException("cannot create file");
                }

                fetcher.open(srcUrl);
                is = fetcher.getStream();

                byte[] buffer = new byte[1024];
                int len;

                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }

                tempFile.renameTo(resFile);
            } catch (Exception e) {
                // The partial temp file is removed and the exception rethrown so the caller
                // records the failure.
                if (tempFile.exists()) {
                    tempFile.delete();
                }

                throw e;
            } finally {
                fetcher.close();

                try {
                    if (null != fos) {
                        fos.close();
                    }
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends the stack trace text, and does nothing when the engine has no provider.
     */
    public static void reportError(String where, String url, Throwable throwable) {
        EventReportProvider provider = SonicEngine.getInstance().getEventReportProvider();
        if (null != provider) {
            provider.report(where, url, Log.getStackTraceString(throwable));
        }
    }

    /**
     * Names are resolved inside the directory; nothing happens if the path is not a directory or
     * the list is null, and absent names are skipped.
     */
    public static void deleteFiles(String filePath, List<String> fileNames) {
        File directory = new File(filePath);
        if (directory.isDirectory() && null != fileNames) {
            for (String fileName : fileNames) {
                File file = new File(directory.getAbsolutePath() + File.separator + fileName);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    public static String hashUrlWithVersion(String sourceUrl) {
        Uri source = Uri.parse(sourceUrl);
        String cleanUrl = source.getAuthority() + source.getPath() + "?version=" + source.getQueryParameter("version");
        return md5(cleanUrl);
    }

    public static String getQueryParam(String url, String param) {
        String value = null;
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(param)) {
            Uri uri = Uri.parse(url);
            if (null != uri) {
                value = uri.getQueryParameter(param);
            }
        }

        return value;
    }

    /**
     * Returns a 32-character lowercase hex digest, or an empty string for null or empty input or
     * any digest failure.
     */
    public static String md5(String string) {
        if (TextUtils.isEmpty(string)) {
            return "";
        }

        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(string.getBytes(), 0, string.getBytes().length);
            byte[] digest = md5.digest();
            return toHex(digest);
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isCached(String savePath, String srcUrl) {
        File file = new File(savePath + File.separator + md5(srcUrl));

        return file.exists();
    }

    public static File getCachedFile(String savePath, String srcUrl) {
        return new File(savePath + File.separator + md5(srcUrl));
    }

    /**
     * Returns the whole body as UTF-8 text. It returns null when there is no fetcher or a read
     * fails, after reporting the error, and a created fetcher is always closed.
     */
    public static String fetchConfig(String sourceUrl) {
        HttpFetcher fetcher = SonicEngine.getInstance().getConnectionFactory().create();
        String json = null;
        if (null != fetcher) {
            try {
                fetcher.open(sourceUrl);

                BufferedInputStream is = fetcher.getStream();

                byte[] buffer = new byte[1024];
                int len;
                // Decoded once at the end, so a character split between two reads stays whole.
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                while ((len = is.read(buffer)) != -1) {
                    body.write(buffer, 0, len);
                }
                json = body.toString("UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
                SonicUtils.reportError("SonicUtils|fetchConfig", sourceUrl, e);
            } finally {
                fetcher.close();
            }
        }
        return json;
    }

    /**
     * Returns bare file names, not paths, or null when the directory does not exist.
     */
    public static List<String> listFiles(String dirPath) {
        File dir = new File(dirPath);
        return dir.exists() ? Arrays.asList(dir.list()) : null;
    }
}
