/*
 * Offers static share entry points that build a ShareInfo from caller data, turn an int platform
 * code into a platform name, and hand both to a share manager reached only by reflection. The
 * manager is looked up lazily and cached in a static field that every call shares, and
 * onShareResult forwards activity results to it. A share the manager accepts without throwing is
 * reported through ReportProvider, while a reflection failure goes to the callback's onShareFailed
 * instead.
 */
package com.ixriza.sdk.entry;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.ixriza.sdk.callback.share.PhotoShareCallback;
import com.ixriza.sdk.callback.share.ShareCallback;
import com.ixriza.sdk.callback.share.bean.ShareInfo;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.core.provider.ReportProvider;
import com.ixriza.sdk.core.util.Reflection;

@SuppressWarnings("unused")
public class IxriZaShare {
    /**
     * Cached manager instance; it stays null while lookup fails, so each later call retries the
     * lookup.
     */
    private static Object shareManager;
    /**
     * Platform codes taken by the share methods; getPlatformName maps each of them except
     * COPYLINK, which only resolvePlatformName handles.
     */
    public static final int FACEBOOK = 1;
    public static final int TWITTER = 2;
    public static final int WHATSAPP = 3;
    public static final int COPYLINK = 4;
    public static final int WECHATFRIENDS = 5;
    public static final int WECHATCIRCLES= 6;
    public static final int INSTAGRAM= 7;

    private static Object getShareManager() {
        if (shareManager == null) {
            try {
                // Calls the class's static getInstance; on any exception the field stays null and
                // null is returned.
                shareManager = Reflection.invokeStaticMethod("com.ixriza.sdk.share.base.ShareManager", "getInstance", null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return shareManager;
    }

    public static void onShareResult(int requestCode, int resultCode, Intent data) {
        Object manager = getShareManager();
        try {
            // If the manager lookup failed, manager is null and getClass throws inside the try, so
            // the result is dropped after the stack trace is printed.
            Reflection.invokeMethod(manager.getClass(), "onActivityResult", manager, new Class[]{int.class, int.class, Intent.class}, requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * COPYLINK gets its name here and not in getPlatformName, so share accepts code 4 while
     * sharePhoto rejects it; for example 4 gives "copylink" and 9 gives null.
     */
    private static String resolvePlatformName(int sharePlatform){
        String platformName;
        if (sharePlatform==COPYLINK){
            platformName="copylink";
        }else{
            platformName=getPlatformName(sharePlatform);
        }

        return platformName;
    }


    public static void sharePhoto(int sharePlatform, Activity activity, String imagePath , Bitmap bitmap, String content,
                             final PhotoShareCallback shareCallback) {
        // Fails with code 1 when there is no activity or no image at all; either a non-empty path
        // or a bitmap is enough to continue.
        if(activity == null || (TextUtils.isEmpty(imagePath) && bitmap == null)){
            if(shareCallback != null){
                shareCallback.onShareFailed(1);
            }
            return;
        }
        // Unknown codes and COPYLINK give null here, which fails with code 5.
        String platformName= getPlatformName(sharePlatform);
        if (TextUtils.isEmpty(platformName)) {
            if(shareCallback != null){
                shareCallback.onShareFailed(5);
            }
            return;
        }
        ShareInfo shareInfo = new ShareInfo.Builder().setImageAbsolutePath(imagePath)
                .setImageBitmap(bitmap)
                .setContent(content)
                .build();

        Object manager = getShareManager();
        try {
            Reflection.invokeMethod(manager.getClass(), "sharePhoto", manager, new Class[]{Activity.class, String.class, ShareInfo.class, ShareCallback.class}, activity, platformName, shareInfo, shareCallback);
        } catch (Exception e) {
            e.printStackTrace();
            // Without the share module the share fails and is not reported.
            if (shareCallback != null) {
                shareCallback.onShareFailed();
            }
            return;
        }

        // Reached only when the reflective call returned without throwing.
        ReportProvider.reportShare();
    }
    public static void share(int sharePlatform, Activity activity, String url, String title,
                             String imageUrl, final ShareCallback shareCallback) {
        // Delegates with a null content.
        share(sharePlatform, activity, url, title, null, imageUrl, shareCallback);
    }

    public static void share(int sharePlatform, Activity activity, String url, String title,
                             String content, String imageUrl, final ShareCallback shareCallback) {
        String platformName= resolvePlatformName(sharePlatform);
        // An unknown code is only logged: the callback is not called and nothing is reported.
        if (platformName == null) {
            LogUtil.e("IxriZaShare:SharePlatform could not be null!");
            return;
        }
        // Unlike sharePhoto, no activity or field checks happen here; null values go to the
        // manager as given.
        ShareInfo shareInfo = new ShareInfo();
        shareInfo.setImageUrl(imageUrl);
        shareInfo.setTitle(title);
        shareInfo.setContent(content);
        shareInfo.setUrl(url);
        Object manager = getShareManager();
        try {
            Reflection.invokeMethod(manager.getClass(), "share", manager, new Class[]{Activity.class, String.class, ShareInfo.class, ShareCallback.class}, activity, platformName, shareInfo, shareCallback);
        } catch (Exception e) {
            e.printStackTrace();
            if (shareCallback != null) {
                shareCallback.onShareFailed();
            }
            return;
        }
        ReportProvider.reportShare();
    }


    /**
     * Returns null for COPYLINK and for any code outside the listed ones.
     */
    private static String getPlatformName(int platform){
        switch (platform) {
            case FACEBOOK:
                return "facebook";
            case TWITTER:
                return "twitter";
            case WHATSAPP:
                return "whatsapp";
            case WECHATFRIENDS:
                return "wxsession";
            case WECHATCIRCLES:
                return "wxtimeline";
            case INSTAGRAM:
                return "instagram";
        }
        return null;
    }
}
