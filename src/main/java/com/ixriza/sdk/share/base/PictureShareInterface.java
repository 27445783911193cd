/*
 * Share channel base that first resolves a picture, then hands its location to onPictureShare.
 * Once the share-photo permission is granted, it tries the ShareInfo image URL, then the settings
 * share URL, then a bundled default drawable. An empty URL skips ahead, and a load error in
 * ShareSubscriber.onError moves to the next source, tracked by mMode. A cancelable progress dialog
 * covers the load, and cancelling it disposes the current subscription.
 */
package com.ixriza.sdk.share.base;

import android.app.Activity;
import android.content.DialogInterface;

import com.ixriza.sdk.component.permission.OnPermissionResultListener;
import com.ixriza.sdk.component.util.StringUtil;
import com.ixriza.sdk.component.util.ToastUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.IxriZaPermission;
import com.ixriza.sdk.core.provider.SocialProvider;
import com.ixriza.sdk.core.widget.dialog.SimpleProgressDialog;

import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;

import java.util.List;

public abstract class PictureShareInterface extends BaseShareInterface {

    private static String SAVE_DIR = IxriZaCore.BASE_DIR + "share";
    private static String SHARE_PICTURE_NAME = "sharePic";
    private SimpleProgressDialog mDialog;
    private Disposable mSubscription;
    private ShareMode mMode;

    public enum ShareMode {
        CONTENT,
        SETTINGS,
        DEFAULT
    }

    /**
     * One subscriber per load attempt. onStart shows the dialog, which showDialog reuses while it
     * is still visible, so the fallback chain keeps a single dialog.
     */
    public class ShareSubscriber extends DisposableObserver<String> {

        private Activity mActivity;

        private ShareSubscriber(Activity activity) {
            mActivity = activity;
        }

        @Override
        public void onStart() {
            super.onStart();
            showDialog(mActivity);
        }

        @Override
        public void onNext(String picturePath) {
            // For the URL sources this is a saved file path; for the default drawable it is an
            // android.resource URI.
            onPictureShare(mActivity, picturePath);
        }

        @Override
        public void onError(Throwable e) {
            // A null mode means release() has run, so only the dialog is dismissed and the chain
            // stops.
            if (mMode == null) {
                dismissDialog();
                return;
            }
            if (mMode == ShareMode.CONTENT) {
                shareSetting(mActivity);
            } else if (mMode == ShareMode.SETTINGS) {
                shareDefault(mActivity);
            } else {
                //default image load fail
                ToastUtil.showToastShort(mActivity, R.string.sdk_share_failure_message);
                dismissDialog();
            }
        }

        @Override
        public void onComplete() {
            dismissDialog();
        }
    }

    public abstract void onPictureShare(Activity activity, String picturePath);

    public ShareMode getShareMode() {
        return mMode;
    }

    @Override
    public void onShare(Activity activity) {
        IxriZaPermission.requestSharePhotoPermission(IxriZaCore.getApplicationContext(), new OnPermissionResultListener() {
            @Override
            public void onGranted() {
                //检查是否有图片
                mMode = ShareMode.CONTENT;
                // The mode is CONTENT even when the URL is empty, so an empty image URL goes
                // straight to the settings fallback.
                String pictureUrl = mShareInfo.getImageUrl();
                if (StringUtil.isEmpty(pictureUrl)) {
                    shareSetting(activity);
                } else {
                    sharePicture(activity, pictureUrl);
                }
            }

            @Override
            public void onDenied(List<String> permissions) {

            }
        });

    }

    private void sharePicture(Activity activity, String pictureUrl) {
        mSubscription = ImageSaver.saveImage(activity, pictureUrl, SAVE_DIR, SHARE_PICTURE_NAME).subscribeWith(new ShareSubscriber(activity));
    }

    /**
     * Resource-id overload, used only by shareDefault.
     */
    private void sharePicture(Activity activity, int pictureResId) {
        mSubscription = ImageSaver.getResourceUri(activity, pictureResId).subscribeWith(new ShareSubscriber(activity));
    }


    private void showDialog(Activity activity) {
        if (mDialog != null && mDialog.isShowing()) {
            return;
        }
        mDialog = new SimpleProgressDialog(activity);
        mDialog.setCancelable(true);
        // Cancelling disposes the latest load, which stops any further onNext, onError and
        // onComplete delivery for it.
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mSubscription != null && !mSubscription.isDisposed()) {
                    mSubscription.dispose();
                }
            }
        });
        mDialog.show();
    }

    /**
     * Leaves mDialog set; showDialog replaces it once it is no longer showing.
     */
    private void dismissDialog() {
        if (mDialog == null) {
            return;
        }
        mDialog.dismiss();
    }

    private void shareSetting(Activity activity) {
        //检查是否有图片
        mMode = ShareMode.SETTINGS;
        String settingsShareUrl = SocialProvider.getSocialShareUrl();
        if (StringUtil.isEmpty(settingsShareUrl)) {
            shareDefault(activity);
        } else {
            sharePicture(activity, settingsShareUrl);
        }
    }

    private void shareDefault(Activity activity) {
        mMode = ShareMode.DEFAULT;
        //默认的切图
        sharePicture(activity, R.drawable.omt_sdk_share_default);
    }

    /**
     * Clearing mMode makes any error that arrives after release end without further fallbacks.
     */
    @Override
    public void release() {
        super.release();
        dismissDialog();
        mDialog = null;
        mSubscription = null;
        mMode = null;
    }
}
