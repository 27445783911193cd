/*
 * Turns an image source into a shareable local path or resource URI. The Observable methods do
 * their work on the io scheduler and deliver on the main thread. The file route downloads through
 * the image loader synchronously, then copies the result into a target directory under a name
 * whose extension comes from the source URL.
 */
package com.ixriza.sdk.share.base;

import android.support.annotation.DrawableRes;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;

import com.ixriza.sdk.component.imageloader.IxriZaImageLoader;
import com.ixriza.sdk.component.util.FileUtil;
import com.ixriza.sdk.component.util.StringUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

public class ImageSaver {


    /**
     * Blocking: downloads and copies on the calling thread, so call it off the main thread or go
     * through the Observable overload.
     */
    public static String saveImage(Context context, Object object, String saveDirPath, String fileName) throws Exception {
        return downloadImage(context, object, saveDirPath, fileName);
    }

    /**
     * 下载URL转化成文件对象，再拷贝入指定位置
     */
    private static String downloadImage(Context context, Object object, String saveDirPath, String fileName) throws Exception {
        // The loader's TYPE_FILE result is cast to File and passed to copyToFile along with the
        // original source, which decides the extension.
        return copyToFile((File) IxriZaImageLoader.getInstance(context).downloadWithSync(IxriZaImageLoader.TYPE_FILE, context, object), object, saveDirPath, fileName);
    }

    public static Observable<String> getResourceUri(final Context context, final @DrawableRes int pictureResId) {
        return Observable.just(pictureResId).subscribeOn(Schedulers.io()).map(new Function<Integer, String>() {
            @Override
            public String apply(Integer integer) throws Exception {
                Resources res = context.getResources();
                /* 获取某个资源文件的路径 */
                return ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                        res.getResourcePackageName(pictureResId) + '/' +
                        res.getResourceTypeName(pictureResId) + '/' +
                        res.getResourceEntryName(pictureResId);
            }
        }).observeOn(AndroidSchedulers.mainThread());

    }

    private static boolean isPng(String url) {
        if (StringUtil.isEmpty(url)) {
            return false;
        }
        return url.endsWith(".png");
    }

    private static boolean isGif(String url) {
        if (StringUtil.isEmpty(url)) {
            return false;
        }
        return url.endsWith(".gif");
    }

    /**
     * Wraps the blocking saveImage, so a download or copy exception reaches the subscriber's
     * onError.
     */
    public static Observable<String> saveImage(final Context context, final String url, final String saveDirPath, final String fileName) {
        return Observable.just(url).subscribeOn(Schedulers.io()).map(new Function<Object, String>() {
            @Override
            public String apply(Object obj) throws Exception {
                return saveImage(context, obj, saveDirPath, fileName);
            }
        }).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 拷贝图片资源到指定的文件目录下
     */
    private static String copyToFile(File source, Object object, String saveDirPath, String fileName) {
        // The extension defaults to .png. A String source ending in .gif gets .gif, one ending in
        // .png keeps .png, and anything else gets .jpg. For example, 'a/b.webp' gives .jpg, and
        // because the match is case-sensitive, 'B.PNG' also gives .jpg.
        String fileTypeName = ".png";
        if (object != null && object instanceof String) {
            String url = (String) object;
            if (!StringUtil.isEmpty(url)) {
                if (isGif(url)) {
                    fileTypeName = ".gif";
                } else if (!isPng(url)) {
                    fileTypeName = ".jpg";
                }
            }
        }
        File dirFile = new File(saveDirPath);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        // For example, dir 'x/share', name 'sharePic' and a .gif source give
        // 'x/share/sharePic.gif', using the platform separator.
        File destFile = new File(new StringBuilder(saveDirPath).append(File.separator).append(fileName).append(fileTypeName).toString());
        FileUtil.copy(source, destFile);
        return destFile.getPath();
    }

}
