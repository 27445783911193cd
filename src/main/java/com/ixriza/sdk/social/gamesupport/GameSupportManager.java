package com.ixriza.sdk.social.gamesupport;

import android.app.Activity;
import android.net.Uri;

import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.StringUtil;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;
import com.ixriza.sdk.core.serverconfig.ServerConfig;
import com.ixriza.sdk.core.serverconfig.ServerConfigManager;
import com.ixriza.sdk.social.helper.SocialUrlRouter;
import com.ixriza.sdk.social.helper.UrlBuilder;

/**
 * Game-support pages: event notice, questionnaire, lottery and plain H5 links. Their URLs come
 * from the server config and are rebuilt on each call.
 */
public class GameSupportManager {

    private static final GameSupportManager INSTANCE = new GameSupportManager();

    private GameSupportManager() {
    }

    public static GameSupportManager getInstance() {
        return INSTANCE;
    }

    /**
     * The server config's game-support domain, else the "gameSupport" host, ending in "/".
     */
    private String getGameSupportBaseUrl() {
        String url = SdkHttpUrlManager.getBaseUrl(SdkHttpUrlManager.GAME_SUPPORT);
        ServerConfig serverConfig = ServerConfigManager.getInstance().getServerConfig();
        if (serverConfig != null && !StringUtil.isEmpty(serverConfig.getGameSupportDomain())) {
            url = serverConfig.getGameSupportDomain();
        }
        if (!url.endsWith("/")) {
            url += "/";
        }
        return url;
    }

    /**
     * The version is the server config's event H5 version as it is, so the preload of this URL
     * finds the same version in it.
     */
    public String getEventNoticeH5Url() {
        ServerConfig serverConfig = ServerConfigManager.getInstance().getServerConfig();
        String version = serverConfig == null ? null : serverConfig.getEventH5Version();
        return UrlBuilder.buildUrl(getGameSupportBaseUrl(), version, "eventNotice", null);
    }

    public void showEventNoticeH5Page(Activity activity) {
        SocialUrlRouter.openWebPage(activity, getEventNoticeH5Url());
    }

    /**
     * Opens the server config's form page for the questionnaire id, signed for the current user.
     * Nothing opens when the config names no form page.
     */
    public void showQuestionnaireView(Activity activity, String questionnaireId) {
        ServerConfig serverConfig = ServerConfigManager.getInstance().getServerConfig();
        if (serverConfig == null || StringUtil.isEmpty(serverConfig.getFormUrl())) {
            IxriZaLogger.logError(new IllegalStateException("no formUrl in the server config"));
            return;
        }
        String url = Uri.parse(serverConfig.getFormUrl()).buildUpon()
                .appendQueryParameter("id", questionnaireId == null ? "" : questionnaireId)
                .toString();
        SocialUrlRouter.openWebPage(activity, UrlBuilder.buildSignedUrl(url, "game"));
    }

    /**
     * A community post or board link opens that community page, any other link the page itself.
     */
    public void showH5Page(String url) {
        SocialUrlRouter.openUrl(url);
    }

    /**
     * Opens the server config's lottery page with the player, server and codes, signed for the
     * current user with the given entry. Nothing opens when the config names no lottery page.
     */
    public void showLottery(Activity activity, String entry, String gameUserId, String serverId, String codes) {
        ServerConfig serverConfig = ServerConfigManager.getInstance().getServerConfig();
        if (serverConfig == null || StringUtil.isEmpty(serverConfig.getLotteryUrl())) {
            IxriZaLogger.logError(new IllegalStateException("no lotteryUrl in the server config"));
            return;
        }
        String url = Uri.parse(serverConfig.getLotteryUrl()).buildUpon()
                .appendQueryParameter("gameUserId", gameUserId == null ? "" : gameUserId)
                .appendQueryParameter("serverId", serverId == null ? "" : serverId)
                .appendQueryParameter("codes", codes == null ? "" : codes)
                .toString();
        SocialUrlRouter.openLotteryPage(activity, UrlBuilder.buildSignedUrl(url, entry == null ? "" : entry));
    }
}
