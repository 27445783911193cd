/*
 * Exposes social features to other modules as an ARouter service at /social/action by delegating
 * each call to a singleton manager. The share URL comes from the server config, the community user
 * id and player updates go through CommunityManager, and FAQ and feedback screens open through
 * FAQManager.
 */
package com.ixriza.sdk.social;

import android.app.Activity;
import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.serverconfig.ServerConfigManager;
import com.ixriza.sdk.service.provider.SocialActionProviderService;
import com.ixriza.sdk.social.community.CommunityManager;
import com.ixriza.sdk.social.faq.FAQManager;

@Route(
        path = "/social/action"
)
public class SocialActionProviderServiceImpl implements SocialActionProviderService {

    @Override
    public void init(Context context) {

    }

    @Override
    public String getSettingsShareUrl() {
        String url = ServerConfigManager.getInstance().getServerConfig().getShareUrl();
        // A missing share URL comes back as an empty string, so this method never returns null.
        if(url == null){
            url = "";
        }
        return url;
    }

    @Override
    public long getSocialUserId() {
        return CommunityManager.getInstance().getCommunityUserId();
    }

    @Override
    public void openFaqQuestion(String docID) {
        // The FAQ page opens on the current game activity held by IxriZaCore rather than an
        // activity passed in, and its entry tag is "game".
        FAQManager.getInstance().showSingleFAQWithCode(IxriZaCore.getGameActivity(), docID, "game");
    }

    @Override
    public void openFeedback(Activity activity, String enterScene) {
        FAQManager.getInstance().showFeedbackFlow(activity, enterScene);
    }

    @Override
    public void updateGamePlayer(String role, String gameUserId, String serverId, String avatar) {
        CommunityManager.getInstance().updateGamePlayer(role, gameUserId, serverId, avatar);
    }
}
