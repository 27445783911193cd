/*
 * Provides static wrappers that find SocialActionProviderService through ServiceManager and
 * forward feedback, FAQ, share-link and player-profile calls to it. The void methods do nothing
 * when the service is missing, while the two getters return null in that case. No state is held,
 * and every call repeats the lookup.
 */
package com.ixriza.sdk.core.provider;

import android.app.Activity;

import app.router.api.service.launcher.ServiceManager;

import com.ixriza.sdk.service.provider.SocialActionProviderService;

public class SocialProvider {

    private static final String TAG = "SocialProvider";

    /**
     * 打开反馈页面
     *
     * @param activity     启动反馈页面的activity
     */
    public static void openFeedback(Activity activity, String entry) {
        SocialActionProviderService service = ServiceManager.getInstance().getService(SocialActionProviderService.class);
        if(service!=null){
            service.openFeedback(activity,entry);
        }
    }

    public static void openSecurityCodeFeedback(Activity activity) {
        // Calls openFeedback with the fixed entry value "securityCode", so it behaves the same
        // when the service is missing.
        openFeedback(activity, "securityCode");
    }


    /**
     * 获取分享链接
     *
     * @return 分享链接，未找到服务时为null
     */
    public static String getSocialShareUrl() {
        SocialActionProviderService service = ServiceManager.getInstance().getService(SocialActionProviderService.class);
        if(service!=null){
            // The URL comes from the service's settings getter as is. This method does not read
            // ServerConfig's shareUrl.
            return service.getSettingsShareUrl();
        }
        return null;
    }

    public static String getSocialUserId() {
        SocialActionProviderService service = ServiceManager.getInstance().getService(SocialActionProviderService.class);
        if (service != null) {
            // String.valueOf turns the service's value into text. A null object reference would
            // come back as the text "null", so a null return means only that the service is
            // missing.
            return String.valueOf(service.getSocialUserId());
        }
        return null;
    }

    public static void updateGamePlayer(String role, String gameUserId, String serverId, String avatar) {
        SocialActionProviderService service = ServiceManager.getInstance().getService(SocialActionProviderService.class);
        if (service != null) {
            // All four values are forwarded unchanged, with no null or empty checks.
            service.updateGamePlayer(role, gameUserId, serverId, avatar);
        }
    }

    public static void openFaqQuestion(String faqQuestionId) {
        SocialActionProviderService service = ServiceManager.getInstance().getService(SocialActionProviderService.class);
        if (service != null) {
            service.openFaqQuestion(faqQuestionId);
        }
    }


}
