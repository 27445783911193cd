package app.ixriza.idcard.api;

import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.core.IxriZaCore;

public class IdCardApiClient {
    public static IdCardApi getIdCardApi() {
        return IxriZaHttp.getApiService(getBaseUrl(), IdCardApi.class);
    }

    /**
     * Release HTTP mode uses the production host; every other mode uses the beta host.
     */
    private static String getBaseUrl() {
        if (IxriZaCore.isHttpEnvironmentReleaseMode()) {
            return "https://idcardsdk.example/";
        }
        return "https://idcardsdkbeta.example/";
    }
}
