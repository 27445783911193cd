/*
 * Process-wide registry of share channels keyed by platform name, created lazily through a holder
 * class. Channels are added, receive every onActivityResult and are looked up by platform when
 * sharing; the copylink platform bypasses the registry. Each share sets the callback on the chosen
 * channel before starting it, so a channel holds one caller's callback at a time.
 */
package com.ixriza.sdk.share.base;

import android.app.Activity;
import android.content.Intent;

import com.ixriza.sdk.callback.share.ShareCallback;
import com.ixriza.sdk.callback.share.bean.ShareInfo;
import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.component.util.ToastUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ShareManager {

    public static ShareManager getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Insertion-ordered map: adding a second channel with the same platform replaces the first but
     * keeps its original position.
     */
    private LinkedHashMap<String, ShareInterface> mShareInterfaceMap;
    private List<ShareViewModel> mShareViewModels;

    /**
     * Built once from the registry in registration order; later additions are not reflected, and
     * an empty registry leaves it null.
     */
    private void initViewModels() {
        if (mShareViewModels != null) {
            return;
        }
        if (isInterfacesEmpty()) {
            return;
        }
        mShareViewModels = new ArrayList<>();
        for (ShareInterface shareInterface : mShareInterfaceMap.values()) {
            mShareViewModels.add(shareInterface.getViewModel());
        }
    }

    private boolean isInterfacesEmpty() {
        return mShareInterfaceMap == null || mShareInterfaceMap.isEmpty();
    }

    public static class InstanceHolder {
        /**
         * Created on first access to the holder class, once per class loader.
         */
        private static ShareManager INSTANCE = new ShareManager();

        private InstanceHolder() {

        }

        public static ShareManager getInstance() {
            return InstanceHolder.INSTANCE;
        }
    }

    private ShareManager() {

    }

    public void addShareInterface(ShareInterface shareInterface) {
        if (mShareInterfaceMap == null) {
            mShareInterfaceMap = new LinkedHashMap<>();
        }
        mShareInterfaceMap.put(shareInterface.getPlatform(), shareInterface);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (isInterfacesEmpty()) {
            return;
        }
        // Each registered channel sees every result, whatever the request code.
        for (ShareInterface shareInterface : mShareInterfaceMap.values()) {
            shareInterface.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void copyToClipboard(Activity activity, String clipBoardText) {
        AppUtil.copyToClipboard(activity, clipBoardText);
        ToastUtil.showToastShort(activity, R.string.sdk_post_copy_successfully_message);
    }

    public void share(Activity activity, String platform, ShareInfo shareInfo, ShareCallback callback) {
        // Copying the link needs no channel: the link goes to the clipboard.
        if ("copylink".equals(platform) && activity != null && shareInfo != null) {
            copyToClipboard(activity, shareInfo.getUrl());
            if (callback != null) {
                callback.onShareSuccess();
            }
            return;
        }
        if (isInterfacesEmpty()) {
            return;
        }
        // An unregistered platform yields null here, which the overload below drops without
        // calling the callback.
        ShareInterface shareInterface = mShareInterfaceMap.get(platform);
        share(activity, shareInterface, shareInfo, callback);

    }

    public void sharePhoto(Activity activity, String platform, ShareInfo shareInfo, ShareCallback callback) {
        if (isInterfacesEmpty()) {
            return;
        }
        ShareInterface shareInterface = mShareInterfaceMap.get(platform);
        if (shareInterface == null) {
            return;
        }
        shareInterface.setShareCallback(callback);
        shareInterface.sharePhoto(activity, shareInfo);
    }

    public void share(Activity activity, ShareInterface shareInterface, ShareInfo shareInfo, ShareCallback callback) {
        // Any null argument returns early, and the callback is never invoked.
        if (activity == null || shareInterface == null || shareInfo == null) {
            return;
        }
        shareInterface.setShareCallback(callback);
        shareInterface.share(activity, shareInfo);
    }


}
