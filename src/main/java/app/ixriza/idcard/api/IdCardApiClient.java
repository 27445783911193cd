package app.ixriza.idcard.api;

import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;

public class IdCardApiClient {
    public static IdCardApi getIdCardApi() {
        return IxriZaHttp.getApiService(getBaseUrl(), IdCardApi.class);
    }

    /**
     * The "IdCardAuth" url host of the SDK config, like every other host.
     */
    private static String getBaseUrl() {
        return SdkHttpUrlManager.getBaseUrl(SdkHttpUrlManager.ID_CARD_AUTH);
    }
}
