/*
 * Template for one share channel. share() checks availability and arguments, stores the ShareInfo
 * and calls the subclass's onShare, turning any thrown exception into a failure. The cancel,
 * failure and success triggers forward to the ShareCallback set beforehand and then call
 * release(), which drops the callback and the info and so ends the current share.
 */
package com.ixriza.sdk.share.base;

import android.app.Activity;
import android.content.Intent;

import com.ixriza.sdk.callback.share.ShareCallback;
import com.ixriza.sdk.callback.share.bean.ShareInfo;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.ToastUtil;

public abstract class BaseShareInterface implements ShareInterface {
    public ShareViewModel mViewModel;
    public ShareInfo mShareInfo;
    public ShareCallback mCallback;
    private static final String TAG = "BaseShareInterface";

    /**
     * init() runs here, before any subclass field initializers, so an override cannot rely on
     * subclass fields being set.
     */
    public BaseShareInterface() {
        init();
    }

    public void init() {
    }

    @Override
    public ShareViewModel getViewModel() {
        return mViewModel;
    }

    @Override
    public boolean checkIsAvailable(Activity activity) {
        return true;
    }

    /**
     * Only a channel whose view model has a positive name resource shows the not-installed toast
     * and releases; otherwise its state is left as it was.
     */
    public void onUnInstalled(Activity activity) {
        if (mViewModel != null && mViewModel.getNameResId() > 0) {
            ToastUtil.showToastShort(activity,
                activity.getString(R.string.sdk_share_not_install_message).replace("${1}", activity.getString(mViewModel.getNameResId())));
            release();
        }
    }
    @Override
    public void release() {
        mCallback = null;
        mShareInfo = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void setShareCallback(ShareCallback callback) {
        this.mCallback = callback;
    }

    @Override
    public void share(Activity activity, ShareInfo info) {
        if (!checkIsAvailable(activity)) {
            onUnInstalled(activity);
            return;
        }
        if (activity == null || info == null) {
            triggerOnShareFailure();
            return;
        }
        // Stored before onShare so subclasses can read it; release() clears it again.
        mShareInfo = info;
        try {
            onShare(activity);
        } catch (Exception e) {
            IxriZaLogger.logError(e);
            triggerOnShareFailure();
        }
    }

    @Override
    public void sharePhoto(Activity activity, ShareInfo info) {
    }

    public void triggerOnShareCancel() {
        if (mCallback != null) {
            mCallback.onShareCancel();
        }
        release();
    }

    public void triggerOnShareFailure() {
        if (mCallback != null) {
            mCallback.onShareFailed();
        }
        release();
    }

    /**
     * Reaches only InnerShareCallback listeners and does not release, so the callback and info
     * stay set afterwards.
     */
    public void triggerOnShareFinish() {
        if (mCallback instanceof InnerShareCallback) {
            ((InnerShareCallback) mCallback).onShareFinish(getPlatform(), mShareInfo);
        }
    }


    public void triggerOnShareSuccess() {
        if (mCallback != null) {
            mCallback.onShareSuccess();
        }
        release();
    }
}
