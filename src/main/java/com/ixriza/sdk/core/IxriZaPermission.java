/*
 * Checks which requested permissions are missing and answers granted at once when none are.
 * Otherwise it adds a view-less RequestFragment to an activity; the fragment runs the system
 * request, reports granted or the denied list to the listener, then removes itself. The four named
 * helpers all ask for the same storage read/write pair and differ only in their toast messages.
 * Below API 23, or with no activity to host the fragment, missing permissions are reported as
 * denied without asking.
 */
package com.ixriza.sdk.core;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.ixriza.sdk.component.permission.OnPermissionResultListener;
import com.ixriza.sdk.component.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission requests of the SDK. Granted permissions answer at once; missing ones are
 * asked for on the given activity, or on the screen in front when a plain context is given (an
 * activity gets its results only while it is in front).
 */
public class IxriZaPermission {

    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    public static void requestSDCardPermission(Context context, String requestMsg, String deniedMsg, OnPermissionResultListener listener) {
        requestPermission(context, requestMsg, deniedMsg, listener, STORAGE);
    }

    public static void requestSharePhotoPermission(Context context, OnPermissionResultListener listener) {
        requestPermission(context, null, null, listener, STORAGE);
    }

    public static void requestPhotoPermission(Context context, OnPermissionResultListener listener) {
        requestPermission(context, null, null, listener, STORAGE);
    }

    public static void requestSavePhotoPermission(Context context, OnPermissionResultListener listener) {
        requestPermission(context, null, null, listener, STORAGE);
    }

    public static void requestPermission(Context context, String requestMsg, final String deniedMsg,
                                         final OnPermissionResultListener listener, String... permissions) {
        final List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            // Called on the caller's thread before this method returns.
            listener.onGranted();
            return;
        }
        // A non-Activity context borrows the front activity, which then also shows the request
        // toast.
        final Activity activity = context instanceof Activity ? (Activity) context : IxriZaCore.getFrontActivity();
        // Below API 23 there is no runtime prompt, so anything missing is reported as denied, with
        // the denied toast on the original context.
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            denied(context, deniedMsg, listener, missing);
            return;
        }
        if (!TextUtils.isEmpty(requestMsg)) {
            ToastUtil.showToastShort(activity, requestMsg);
        }
        RequestFragment fragment = new RequestFragment();
        // These are set as fields, not arguments, so a fragment recreated by the system has them
        // null; onCreate handles that case.
        fragment.permissions = missing.toArray(new String[0]);
        fragment.deniedMsg = deniedMsg;
        fragment.listener = listener;
        // commitAllowingStateLoss lets the request start even after the activity has saved its
        // state; each call adds its own fragment under the same tag.
        activity.getFragmentManager().beginTransaction().add(fragment, "IxriZaPermission").commitAllowingStateLoss();
    }

    private static void denied(Context context, String deniedMsg, OnPermissionResultListener listener, List<String> denied) {
        if (!TextUtils.isEmpty(deniedMsg)) {
            ToastUtil.showToastShort(context, deniedMsg);
        }
        listener.onDenied(denied);
    }

    /** A view-less fragment that asks for the permissions and reports the answer once. */
    public static class RequestFragment extends Fragment {

        String[] permissions;
        String deniedMsg;
        OnPermissionResultListener listener;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A fragment restored by the system has lost its fields, so it removes itself without
            // asking and calls no listener.
            if (permissions == null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            // The request code is fixed at 1; results come back to this fragment alone, so the
            // code is not checked.
            requestPermissions(permissions, 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] names, int[] results) {
            List<String> denied = new ArrayList<>();
            // results[i] belongs to names[i]; only entries that were not granted are collected.
            for (int i = 0; i < names.length; i++) {
                if (results[i] != PackageManager.PERMISSION_GRANTED) {
                    denied.add(names[i]);
                }
            }
            if (denied.isEmpty()) {
                listener.onGranted();
            } else {
                // getActivity() supplies the toast context; deniedMsg comes from the original
                // call.
                denied(getActivity(), deniedMsg, listener, denied);
            }
            // Removed after answering, so the activity keeps no leftover fragment.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
