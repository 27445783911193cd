/*
 * Static entry points for id-card checks: each call forwards its params and callback unchanged to
 * the shared IdCardAuthManager, which sends the request and passes the outcome to the callback.
 */
package app.ixriza.idcard;

import com.ixriza.sdk.component.idcard.model.IdCardAuthRequestParamsMap;

public class IdCardAuth {
    public static void checkIdCard(IdCardAuthRequestParamsMap params, CheckResultCallback callback) {
        IdCardAuthManager.getInstance().checkIdCard(params, callback);
    }

    public static void queryIdCardStatus(IdCardAuthRequestParamsMap params, CheckedStatusCallback callback) {
        IdCardAuthManager.getInstance().queryIdCardStatus(params, callback);
    }
}
