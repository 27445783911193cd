/*
 * Downloads an image through the SDK image loader, copies the downloaded file into a given
 * directory under a given base name, and returns the new path. The blocking path runs on the
 * caller's thread. downloadImageAsync wraps that path in an Observable that downloads on the IO
 * scheduler and delivers the path on the main thread. The file extension is chosen from the URL
 * suffix.
 */
package com.ixriza.sdk.social.helper;

import android.content.Context;

import com.ixriza.sdk.component.imageloader.IxriZaImageLoader;
import com.ixriza.sdk.component.util.FileUtil;
import com.ixriza.sdk.component.util.StringUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

public class ImageDownloader {
    public static String downloadImage(Context context, Object url, String targetDir, String targetName) throws Exception {
        return downloadImageSync(context, url, targetDir, targetName);
    }

    private static String downloadImageSync(Context context, Object url, String targetDir, String targetName) throws Exception {
        // The loader is asked for TYPE_FILE and its result is cast to File, and any exception from
        // the loader reaches the caller.
        File file = (File) IxriZaImageLoader.getInstance(context).downloadWithSync(IxriZaImageLoader.TYPE_FILE,
                context, url);
        return saveImageToFile(file, url, targetDir, targetName);
    }

    public static Observable<String> downloadImageAsync(final Context context,
                                                        final String url,
                                                        final String targetDir,
                                                        final String targetName) {

        // Nothing runs until something subscribes, and an exception thrown inside map reaches the
        // subscriber's onError.
        return Observable.just(url)
                .subscribeOn(Schedulers.io())
                .map(new Function<Object, String>() {
                    @Override
                    public String apply(Object source) throws Exception {
                        return downloadImage(context, source, targetDir, targetName);
                    }
                }).observeOn(AndroidSchedulers.mainThread());
    }

    private static boolean isGifUrl(String url) {
        if (StringUtil.isEmpty(url)) {
            return false;
        }
        return url.endsWith(".gif");
    }

    private static boolean isPngUrl(String url) {
        if (StringUtil.isEmpty(url)) {
            return false;
        }
        return url.endsWith(".png");
    }

    private static String saveImageToFile(File imageFile, Object imageUrl, String targetDir, String targetName) {
        // Worked cases: "x/a.gif" gives .gif and "x/a.png" gives .png, while "x/a.webp" and
        // "x/a.gif?v=1" give .jpg. A url that is not a String keeps the .png default, and the
        // suffix check is case-sensitive.
        String extension = ".png";

        if (imageUrl != null && imageUrl instanceof String) {
            String url = (String) imageUrl;
            if (!StringUtil.isEmpty(url)) {
                if (isGifUrl(url)) {
                    extension = ".gif";
                } else if (isPngUrl(url)) {
                    extension = ".png";
                } else {
                    extension = ".jpg";
                }
            }
        }
        File target = new File(targetDir);
        if (!target.exists()) {
            target.mkdirs();
        }
        // Example: targetDir "/d", targetName "pic" and a gif URL produce "/d/pic.gif".
        File file = new File(new StringBuilder(targetDir).append(File.separator).append(targetName).append(extension).toString());

        FileUtil.copy(imageFile, file);
        return file.getPath();
    }
}
