/*
 * Builds FAQ and support H5 page URLs, opens them, and sends two support requests. URLs take the
 * built-in FAQ_H5 base or the server config support URL, are given a trailing slash, and get a
 * version from server config or "1.0.0" before UrlBuilder assembles them. Each public show method
 * fills a parameter map for a fixed path and routes through the private map-based showFAQH5Page to
 * SocialUrlRouter. requestIsShowAidConfig fetches a flag into mIsShowAid, which isShowAid returns.
 * reportIssueVisit posts an audit action for a post.
 */
package com.ixriza.sdk.social.faq;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixriza.sdk.component.http.IAsyncObservableGenerator;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.StringUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;
import com.ixriza.sdk.core.http.SdkRequestBodyFactory;
import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.core.http.observer.SdkHttpResultObserver;
import com.ixriza.sdk.core.http.observer.SimpleSdkHttpResultObserver;
import com.ixriza.sdk.core.provider.UserProvider;
import com.ixriza.sdk.core.serverconfig.ServerConfig;
import com.ixriza.sdk.core.serverconfig.ServerConfigManager;
import com.ixriza.sdk.core.util.GsonUtil;
import com.ixriza.sdk.social.helper.DeviceInfoBuilder;
import com.ixriza.sdk.social.helper.SocialUrlRouter;
import com.ixriza.sdk.social.helper.UrlBuilder;
import com.ixriza.sdk.social.http.SocialApiServiceManager;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FAQManager {

    private static final String TAG = "FAQManager";

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static volatile FAQManager instance;

    /**
     * Set only by the requestIsShowAidConfig success callback; it reads false until a response
     * parses.
     */
    private boolean mIsShowAid = false;

    public static FAQManager getInstance() {
        if (instance == null) {
            instance = new FAQManager();
        }
        return instance;
    }

    public boolean isShowAid() {
        return mIsShowAid;
    }

    /**
     * Opens the "feedback" path with only an entry parameter; the three-argument overload also
     * sends isDirectToFeedback.
     */
    public void feedback(Activity activity, String entry) {
        Map<String, Object> params = new HashMap<>();
        params.put("entry", entry);
        showFAQH5Page(activity, "feedback", params);
    }

    /**
     * The server config support URL replaces the built-in base only when config exists and the URL
     * is non-empty.
     */
    public String getFAQH5BaseUrl() {
        String faqH5Url = SdkHttpUrlManager.getBaseUrl(SdkHttpUrlManager.FAQ_H5);
        ServerConfig serverConfig = ServerConfigManager.getInstance().getServerConfig();
        if (serverConfig != null && !StringUtil.isEmpty(serverConfig.getSupportH5Url())) {
            faqH5Url = serverConfig.getSupportH5Url();
        }
        // Ensures a single join point, so "a/help" becomes "a/help/" before the version and path
        // are added.
        if (!faqH5Url.endsWith("/")) {
            faqH5Url = faqH5Url + "/";
        }
        return faqH5Url;
    }

    /**
     * Matches the URL that showFAQH5Page(activity) would open for the "faqs" path, without opening
     * it.
     */
    public String getFAQH5PreloadUrl() {
        return getFAQH5Url("faqs", "");
    }

    public String getFAQH5Url(String path, String jsonParams) {
        Map<String, Object> paramsMap = GsonUtil.parseToMap(jsonParams);
        return getFAQH5Url(path, paramsMap);
    }

    /**
     * Sends an ACTION_ISSUE_VISIT audit with source "Push". The fields are assembled when
     * IxriZaHttp generates the observable, and the result goes to a SimpleSdkHttpResultObserver.
     */
    public void reportIssueVisit(int postId) {
        IxriZaHttp.execute(new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                Context applicationContext = IxriZaCore.getApplicationContext();
                Map<String, Object> params = new HashMap<>();
                String userId = UserProvider.getUserId();
                // A missing user id is sent as an empty string, so the "userId" key is always
                // present.
                if (TextUtils.isEmpty(userId)) {
                    userId = "";
                }
                params.put("userId", userId);
                params.put("device", new DeviceInfoBuilder().buildDeviceInfo(applicationContext).toString());
                params.put("action", "ACTION_ISSUE_VISIT");
                params.put("source", "Push");
                // customParam is sent as JSON text, not a nested object; postId 42 becomes the
                // string {"postId":42}.
                JSONObject customParamsJson = new JSONObject();
                try {
                    customParamsJson.put("postId", postId);
                } catch (JSONException e) {
                    IxriZaLogger.logError(e);
                }
                params.put("customParam", customParamsJson.toString());
                return SocialApiServiceManager.getSupportApiService().actionAudit(SdkRequestBodyFactory.createRequestBody(params));
            }
        }, new SimpleSdkHttpResultObserver());
    }

    /**
     * Posts an empty parameter map, and the server answer decides whether the aid flag is shown.
     */
    public void requestIsShowAidConfig() {
        IxriZaHttp.execute(new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                HashMap<String, Object> params = new HashMap<>();
                return SocialApiServiceManager.getSupportApiService().isShowAid(SdkRequestBodyFactory.createRequestBody(params));
            }
        }, new SdkHttpResultObserver(false) {
            @Override
            public void onSuccess(String result) throws Exception {
                // If parsing throws or yields a null wrapper, the exception is caught and
                // mIsShowAid keeps its previous value.
                try {
                    Gson gson = new Gson();
                    IsShowFaqAidWrapper wrapper = gson.fromJson(result, new TypeToken<IsShowFaqAidWrapper>() {
                    }.getType());
                    mIsShowAid = wrapper.isShowAid();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Opens the "csSession" path with the support id as its only parameter.
     */
    public void showCsSession(Activity activity, int supportId) {

        Map<String, Object> params = new HashMap<>();
        params.put("supportId", supportId);

        showFAQH5Page(activity, "csSession", params);
    }

    public void showFAQH5Page(Activity activity) {
        showFAQH5Page(activity, "faqs");
    }

    /**
     * Opens the "faqSection" path with the code sent as sectionCode, alongside source.
     */
    public void showFAQSectionWithCode(Activity activity, String code, String source) {

        Map<String, Object> params = new HashMap<>();
        params.put("sectionCode", code);
        params.put("source", source);

        showFAQH5Page(activity, "faqSection", params);

    }

    public void showFeedbackFlow(Activity activity, String entry) {

        Map<String, Object> params = new HashMap<>();
        params.put("entry", entry);
        showFAQH5Page(activity, "feedbackFlow", params);
    }

    /**
     * An empty or null entry is replaced with "MyIssues" before the page opens.
     */
    public void showMyIssues(Activity activity, String entry) {
        Map<String, Object> params = new HashMap<>();
        if (TextUtils.isEmpty(entry)) {
            entry = "MyIssues";
        }
        params.put("entry", entry);
        showFAQH5Page(activity, "myIssues", params);
    }

    /**
     * Opens the "pendingSession" path, sending both the entry and the support id.
     */
    public void showPendingSession(Activity activity, int supportId, String entry) {

        Map<String, Object> params = new HashMap<>();
        params.put("entry", entry);
        params.put("supportId", supportId);
        showFAQH5Page(activity, "pendingSession", params);

    }

    /**
     * Same pattern as showFAQSectionWithCode, but the code goes to the "faqQuestion" path as
     * questionCode.
     */
    public void showSingleFAQWithCode(Activity activity, String code, String source) {

        Map<String, Object> params = new HashMap<>();
        params.put("questionCode", code);
        params.put("source", source);

        showFAQH5Page(activity, "faqQuestion", params);

    }

    /**
     * Passes empty JSON text, which the next overload hands to GsonUtil.parseToMap.
     */
    public void showFAQH5Page(Activity activity, String path) {
        showFAQH5Page(activity, path, "");
    }

    /**
     * The version defaults to "1.0.0" unless server config has a non-empty support H5 version.
     */
    public String getFAQH5Url(String path, Map<String, Object> paramsMap) {
        ServerConfig serverConfig = ServerConfigManager.getInstance().getServerConfig();
        String version = "1.0.0";
        if (serverConfig != null && !StringUtil.isEmpty(serverConfig.getSupportH5Version())) {
            version = serverConfig.getSupportH5Version();
        }
        return UrlBuilder.buildUrl(getFAQH5BaseUrl(), version, path, paramsMap);
    }

    public void showFAQH5Page(Activity activity, String path, String jsonParams) {
        Map<String, Object> paramsMap = GsonUtil.parseToMap(jsonParams);
        showFAQH5Page(activity, path, paramsMap);
    }

    public void feedback(Activity activity, String entry, boolean isDirectToFeedback) {
        Map<String, Object> params = new HashMap<>();
        params.put("entry", entry);
        params.put("isDirectToFeedback", isDirectToFeedback);
        showFAQH5Page(activity, "feedback", params);
    }

    /**
     * Every FAQ show method ends here, so page opening always goes through getFAQH5Url and
     * SocialUrlRouter.
     */
    private void showFAQH5Page(Activity activity, String path, Map<String, Object> paramsMap) {
        SocialUrlRouter.openWebPage(activity, getFAQH5Url(path, paramsMap));
    }
}
