package com.ixriza.sdk.share.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.ixriza.sdk.callback.share.bean.ShareInfo;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.component.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * A channel that hands the share to the platform's app with Android's ACTION_SEND. The app's
 * answer comes back through onActivityResult: OK is a success, CANCELED a cancel, anything else a
 * failure. A photo is copied into the cache and handed over through the share FileProvider.
 */
public abstract class SendIntentShareInterface extends BaseShareInterface {
    private static final String FILE_PROVIDER_SUFFIX = ".share.fileprovider";

    public abstract String getTargetPackage();

    public abstract int getRequestCode();

    @Override
    public boolean checkIsAvailable(Activity activity) {
        // A null activity passes, so that the share fails instead of showing the message.
        return activity == null || AppUtil.isPackageInstalled(activity, getTargetPackage());
    }

    @Override
    public void onShare(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(getTargetPackage());
        intent.setType("text/plain");
        if (!TextUtils.isEmpty(mShareInfo.getTitle())) {
            intent.putExtra(Intent.EXTRA_SUBJECT, mShareInfo.getTitle());
        }
        intent.putExtra(Intent.EXTRA_TEXT, join(mShareInfo.getTitle(), mShareInfo.getContent(), mShareInfo.getUrl()));
        activity.startActivityForResult(intent, getRequestCode());
    }

    @Override
    public void sharePhoto(Activity activity, ShareInfo info) {
        if (!checkIsAvailable(activity)) {
            onUnInstalled(activity);
            return;
        }
        if (activity == null || info == null) {
            triggerOnShareFailure();
            return;
        }
        mShareInfo = info;
        try {
            File photo = new File(new File(activity.getCacheDir(), "share"), "sharePhoto.png");
            if (!TextUtils.isEmpty(info.getImageAbsolutePath())) {
                FileUtil.copy(new File(info.getImageAbsolutePath()), photo);
            } else {
                savePng(info.getImageBitmap(), photo);
            }
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + FILE_PROVIDER_SUFFIX, photo);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setPackage(getTargetPackage());
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            if (!TextUtils.isEmpty(info.getContent())) {
                intent.putExtra(Intent.EXTRA_TEXT, info.getContent());
            }
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivityForResult(intent, getRequestCode());
        } catch (Exception e) {
            IxriZaLogger.logError(e);
            triggerOnShareFailure();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != getRequestCode()) {
            return;
        }
        triggerOnShareFinish();
        if (resultCode == Activity.RESULT_OK) {
            triggerOnShareSuccess();
        } else if (resultCode == Activity.RESULT_CANCELED) {
            triggerOnShareCancel();
        } else {
            triggerOnShareFailure();
        }
    }

    private static void savePng(Bitmap bitmap, File file) throws Exception {
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }

    private static String join(String... parts) {
        StringBuilder text = new StringBuilder();
        for (String part : parts) {
            if (!TextUtils.isEmpty(part)) {
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(part);
            }
        }
        return text.toString();
    }
}
