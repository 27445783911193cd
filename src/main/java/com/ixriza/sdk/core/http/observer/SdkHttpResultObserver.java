/*
 * Turns each SdkHttpResult from a request into one outcome callback. A successful reply has its
 * payload URL-decoded as UTF-8 and handed to onSuccess. A non-success reply, a decode or onSuccess
 * failure, or a transport error is sent to dispatchError. dispatchError may show the server
 * message as a short toast, offers ConnectException and ServerError to overridable hooks, and
 * calls onFailed only when no hook returns true. Each logging step is wrapped in its own try, so a
 * logger failure never stops dispatch.
 */
package com.ixriza.sdk.core.http.observer;

import android.text.TextUtils;
import android.util.Log;

import com.ixriza.sdk.component.http.observer.BaseObserver;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.ToastUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.model.SdkHttpResult;

import java.net.ConnectException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public abstract class SdkHttpResultObserver extends BaseObserver<SdkHttpResult> {
    private static final String TAG = "SdkHttpResultObserver";
    private static final String LOCAL_ERROR_CODE = "LocalError";
    private static final String LOCAL_ERROR_MESSAGE = "rspdata decryption failure";
    private static final String UTF8 = "UTF-8";

    /**
     * Defaults to true when the no-argument constructor is used. It affects only ServerError
     * toasts, never onFailed.
     */
    private boolean showToast = true;

    public SdkHttpResultObserver() {
    }

    public SdkHttpResultObserver(boolean showToast) {
        this.showToast = showToast;
    }

    @Override
    public void doOnStart() {

    }

    @Override
    public void doOnComplete() {

    }

    @Override
    public void doOnError(Throwable e) {

        try {
            Map<String, String> params = new HashMap<>();
            params.put("where", "SdkHttpResultObserver|doOnError");
            params.put("exception", Log.getStackTraceString(e));
            IxriZaLogger.logInfo("networkError", params);
        } catch (Throwable error) {
            error.printStackTrace();
        }

        if (e != null) {
            e.printStackTrace();
        }
        // doOnComplete runs after the error is dispatched, so a subclass that overrides it does
        // its completion work on failures too. ServerConfigManager relies on this.
        dispatchError(e);
        doOnComplete();
    }

    private void dispatchError(Throwable e) {
        // A null throwable goes straight to onFailed(null), with no hook and no toast.
        if (e == null) {
            onFailed(null);
            return;
        }
        boolean handle = false;
        if (e instanceof ConnectException) {
            handle = handleNetworkUnavailableError(e);
        } else {
            if (e instanceof ServerError) {
                ServerError serverError = (ServerError) e;
                if (showToast) {
                    // Both the code and the message must be non-empty. For example,
                    // ServerError("E1", "") shows no toast but still reaches handleServerError.
                    if (!TextUtils.isEmpty(serverError.rtnCode) && !TextUtils.isEmpty(serverError.getMessage())) {
                        handleShowServerErrorToast(serverError.rtnCode, serverError.getMessage());
                    }
                }

                handle = handleServerError(serverError.rtnCode);
            }
        }
        // Any throwable that is neither ConnectException nor ServerError always reaches onFailed.
        if (!handle) {
            onFailed(e);
        }
    }

    public void handleShowServerErrorToast(String rtnCode, String message) {
        ToastUtil.showToastShort(IxriZaCore.getApplicationContext(), message);
    }

    public boolean handleNetworkUnavailableError(Throwable e) {
        return false;
    }

    //true will cancel onFail notify
    public boolean handleServerError(String rtnCode) {
        return false;
    }

    @Override
    public void doOnNext(SdkHttpResult result) {

        // result must be non-null and carry an rtnCode, because isSuccess compares it directly.
        if (result.isSuccess()) {
            try {
                // A null rspData is passed on as "".
                String rspData = result.getRspData() == null ? "" : String.valueOf(result.getRspData());
                // An empty payload skips decoding. Otherwise "+" becomes a space and %xx sequences
                // become characters, so "a%3Db+c" arrives as "a=b c". An exception thrown inside
                // onSuccess is caught by the same catch.
                onSuccess(TextUtils.isEmpty(rspData) ? "" : URLDecoder.decode(rspData, UTF8));
            } catch (Exception e) {
                try {
                    Map<String, String> params = new HashMap<>();
                    params.put("where", "SdkHttpResultObserver|doOnNext");
                    params.put("what", result.toString());
                    params.put("exception", Log.getStackTraceString(e));
                    IxriZaLogger.logInfo("serverApiParseError", params);

                } catch (Throwable error) {
                    error.printStackTrace();
                }

                // Decode and onSuccess failures are reported as a ServerError with code
                // LocalError. With showToast on, the user sees the fixed decryption-failure
                // message.
                dispatchError(new ServerError(LOCAL_ERROR_CODE, LOCAL_ERROR_MESSAGE));
            }
        } else {
            try {
                Map<String, String> params = new HashMap<>();
                params.put("where", "SdkHttpResultObserver|doOnNext");
                params.put("what", result.toString());
                IxriZaLogger.logInfo("serverApiError", params);
            } catch (Throwable e) {
                e.printStackTrace();
            }

            // The server's code and message are passed through unchanged. A null or empty message
            // suppresses the toast.
            dispatchError(new ServerError(result.getRtnCode(), result.getRtnMsg()));
        }
    }

    /**
     * Receives the decoded payload, or "" when rspdata was null or empty. Anything it throws is
     * turned into the LocalError ServerError.
     */
    public abstract void onSuccess(String rspDataContent) throws Exception;

    public void onFailed(Throwable e) {
    }

    public boolean isShowToast() {
        return showToast;
    }

    public void setShowToast(boolean showToast) {
        this.showToast = showToast;
    }

    /**
     * Server response error: rtncode
     */
    public class ServerError extends Throwable {
        public String rtnCode;

        public ServerError(String rtnCode, String rtnMsg) {
            super(rtnMsg);
            this.rtnCode = rtnCode;
        }

    }
}
