/*
 * Sends the two id-card requests, check and status query, as POSTs through the shared HTTP
 * executor and folds every outcome into one (result, detail) pair for the caller's callback. Each
 * request body is built from the params map inside a generator. An observer subclass then maps the
 * outcome to a parsed "status" on success, the server's error code, or SYSTEM_ERROR with a message
 * or stack trace. Both methods use the same mapping and differ only in endpoint and callback type.
 * The only state is the error-code constant, so the single shared instance needs no ordering
 * between calls.
 */
package app.ixriza.idcard;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.ixriza.sdk.component.http.IAsyncObservableGenerator;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.component.idcard.model.IdCardAuthRequestParamsMap;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.core.http.SdkRequestBodyFactory;
import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.core.http.observer.SdkHttpResultObserver;

import app.ixriza.idcard.api.IdCardApiClient;
import app.ixriza.idcard.model.StatusResponse;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

public class IdCardAuthManager  {
    /**
     * Used as the result for local, network and parse failures, and also as the detail when no
     * better message exists.
     */
    private final String defaultErrorCode = "SYSTEM_ERROR";

    public IdCardAuthManager() {
    }

    /**
     * A null callback is skipped, so a caller may fire a request without listening for its
     * outcome.
     */
    private void invokeCheckResult(final CheckResultCallback callback, String result, String detail) {
        if (null != callback) {
            callback.onCheckResult(result, detail);
        }
    }

    private void invokeCheckedStatus(final CheckedStatusCallback callback, String result, String detail) {
        if (null != callback) {
            callback.onCheckedStatus(result, detail);
        }
    }

    public static IdCardAuthManager getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * The instance is built when this holder class is initialised, which the JVM does once, on the
     * first call to getInstance.
     */
    public static class InstanceHolder {
        private static IdCardAuthManager INSTANCE = new IdCardAuthManager();

        private InstanceHolder() {
        }

        public static IdCardAuthManager getInstance() {
            return INSTANCE;
        }
    }

    /**
     * Returns null without calling Gson for an empty body or "{}", and also null when parsing
     * throws; that failure is logged with the raw body and stack trace, and the callers' null
     * check turns it into SYSTEM_ERROR.
     */
    private StatusResponse parseAuthResult(String responseJson) {
        StatusResponse response = null;
        try {
            if (TextUtils.isEmpty(responseJson) || "{}".equals(responseJson)) {
                return response;
            }
            response = new Gson().fromJson(responseJson, StatusResponse.class);
        } catch (Exception e) {
            // log it
            Map<String, String> params = new HashMap<>();
            params.put("where", "IdCardAuthManager|handleAuthResult|onSuccess");
            params.put("what", responseJson);
            params.put("exception", Log.getStackTraceString(e));

            IxriZaLogger.logInfo("IdCardAuth", params);
        }
        return response;
    }

    public void checkIdCard(final IdCardAuthRequestParamsMap params, final CheckResultCallback callback) {
        IxriZaHttp.execute(new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                return IdCardApiClient.getIdCardApi().checkIdCard(SdkRequestBodyFactory.createRequestBody(params));
            }
        }, new SdkHttpResultObserver(false) {
            // A "LocalError" code becomes SYSTEM_ERROR with the message as detail, or SYSTEM_ERROR
            // again when the message is null; any other code passes through, with a null message
            // turned into an empty detail.
            public boolean handleErrorResult(String errorCode, String errorMessage) {
                if ("LocalError".equals(errorCode)) {
                    invokeCheckResult(callback, defaultErrorCode,
                            null == errorMessage ? defaultErrorCode : errorMessage);
                } else {
                    invokeCheckResult(callback, errorCode, null == errorMessage ? "" : errorMessage);
                }

                return true;
            }

            @Override
            public boolean handleNetworkUnavailableError(Throwable throwable) {
                invokeCheckResult(callback, defaultErrorCode, Log.getStackTraceString(throwable));

                return true;
            }

            @Override
            public boolean handleServerError(String errorCode) {
                // Routes through the same mapping with an empty message, so a code such as "E1"
                // reaches the callback as ("E1", "").
                return handleErrorResult(errorCode, "");
            }

            @Override
            public void onFailed(Throwable e) {
                // The base handling runs first; the callback then gets SYSTEM_ERROR with the
                // exception's stack trace as detail.
                super.onFailed(e);

                invokeCheckResult(callback, defaultErrorCode, Log.getStackTraceString(e));
            }

            @Override
            public void onSuccess(String data) {
                StatusResponse response = parseAuthResult(data);

                String result = null;
                String detail = null;
                // Example: body {"status":"PASSED"} gives ("PASSED", ""); body "{}", unparsable
                // text or a blank status gives (SYSTEM_ERROR, SYSTEM_ERROR).
                if (null == response || TextUtils.isEmpty(response.getStatus())) {
                    result = defaultErrorCode;
                    detail = defaultErrorCode;
                } else {
                    result = response.getStatus();
                    detail = "";
                }

                invokeCheckResult(callback, result, detail);
            }
        });
    }


    /**
     * Same flow and mappings as checkIdCard, against the status-query endpoint, reporting through
     * CheckedStatusCallback.
     */
    public void queryIdCardStatus(final IdCardAuthRequestParamsMap params, final CheckedStatusCallback callback) {
        IxriZaHttp.execute(new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                return IdCardApiClient.getIdCardApi().queryStatus(SdkRequestBodyFactory.createRequestBody(params));
            }
        }, new SdkHttpResultObserver(false) {
            public boolean handleErrorResult(String errorCode, String errorMessage) {
                if ("LocalError".equals(errorCode)) {
                    invokeCheckedStatus(callback, defaultErrorCode,
                            null == errorMessage ? defaultErrorCode : errorMessage);
                } else {
                    invokeCheckedStatus(callback, errorCode, null == errorMessage ? "" : errorMessage);
                }

                return true;
            }

            @Override
            public boolean handleNetworkUnavailableError(Throwable throwable) {
                invokeCheckedStatus(callback, defaultErrorCode, Log.getStackTraceString(throwable));

                return true;
            }

            @Override
            public boolean handleServerError(String errorCode) {
                return handleErrorResult(errorCode, "");
            }

            @Override
            public void onFailed(Throwable e) {
                super.onFailed(e);

                invokeCheckedStatus(callback, defaultErrorCode, Log.getStackTraceString(e));
            }

            @Override
            public void onSuccess(String data) {
                StatusResponse response = parseAuthResult(data);

                String result = null;
                String detail = null;
                if (null == response || TextUtils.isEmpty(response.getStatus())) {
                    result = defaultErrorCode;
                    detail = defaultErrorCode;
                } else {
                    result = response.getStatus();
                    detail = "";
                }

                invokeCheckedStatus(callback, result, detail);
            }
        });
    }
}
