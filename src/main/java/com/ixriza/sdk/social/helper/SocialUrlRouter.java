/*
 * Opens social URLs. Plain pages and lottery pages go to SocialWebViewActivity with the URL as an
 * extra. openUrl first tries to recognize community post or board links using regular expressions
 * from the server config, listed comma-separated. A match whose first group is a numeric id opens
 * the native community view on the game activity, and any other URL falls back to the web page.
 */
package com.ixriza.sdk.social.helper;

import android.app.Activity;
import android.content.Intent;

import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.serverconfig.ServerConfig;
import com.ixriza.sdk.core.serverconfig.ServerConfigManager;
import com.ixriza.sdk.social.community.CommunityManager;
import com.ixriza.sdk.social.web.SocialWebViewActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SocialUrlRouter {

    private static final String TAG = "SocialUrlRouter";

    public static void openLotteryPage(Activity activity, String url){
        Intent intent = new Intent(activity, SocialWebViewActivity.class);
        intent.putExtra(SocialWebViewActivity.KEY_URL, url);
        intent.putExtra(SocialWebViewActivity.KEY_IS_LOTTERY, true);
        activity.startActivity(intent);
    }

    public static void openWebPage(Activity activity, String url) {
        Intent intent = new Intent(activity, SocialWebViewActivity.class);
        intent.putExtra(SocialWebViewActivity.KEY_URL, url);
        activity.startActivity(intent);
    }

    public static void openUrl(String url) {
        Activity activity = IxriZaCore.getGameActivity();

        try {
            ServerConfig serverConfig = ServerConfigManager.getInstance().getServerConfig();
            String postUrlReg = serverConfig.getPostUrlReg();
            String boardUrlReg = serverConfig.getBoardUrlReg();

            // Post patterns are tried before board patterns, so a URL that matches both opens the
            // post.
            String[] postUrlRegs = postUrlReg.split(",");
            String[] boardUrlRegs = boardUrlReg.split(",");

            long postId = findFirstMatchId(postUrlRegs, url);
            if (postId != 0) {
                CommunityManager.getInstance().showCommunityH5PostDetails(activity, postId, false, "direct");
                return;
            }

            long boardId = findFirstMatchId(boardUrlRegs, url);
            if (boardId != 0) {
                CommunityManager.getInstance().showCommunityH5BoardPost(activity, null, boardId, "direct");
                return;
            }
        } catch (Exception e) {
            IxriZaLogger.logError(e);
        }

        openWebPage(activity, url);
    }

    /**
     * Returns the id in group 1 of the first pattern that matches anywhere in the URL, or 0 when
     * none matches. For example, post/(\d+) on ".../post/42" gives 42. A real id of 0 cannot be
     * told apart from no match.
     */
    private static long findFirstMatchId(String[] regs, String url) {
        for (int i = 0; i < regs.length; i++) {
            Pattern pattern = Pattern.compile(regs[i]);
            Matcher matcher = pattern.matcher(url);
            if (matcher.find()) {
                return Long.parseLong(matcher.group(1));
            }
        }

        return 0;
    }
}
