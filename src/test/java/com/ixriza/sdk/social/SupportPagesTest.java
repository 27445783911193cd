package com.ixriza.sdk.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceResponse;

import app.core.build.push.action.PushActionConstants;

import com.ixriza.sdk.callback.social.game.GameSupportAction;
import com.ixriza.sdk.component.preload.SonicEngine;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.provider.SocialProvider;
import com.ixriza.sdk.core.serverconfig.ServerConfigManager;
import com.ixriza.sdk.core.util.OmtSimpleCache;
import com.ixriza.sdk.entry.IxriZaApplication;
import com.ixriza.sdk.entry.IxriZaCommunity;
import com.ixriza.sdk.entry.IxriZaSupport;
import com.ixriza.sdk.entry.OneMTFAQ;
import com.ixriza.sdk.entry.OneMTSDK;
import com.ixriza.sdk.social.faq.FAQManager;
import com.ixriza.sdk.social.gamesupport.lottery.LotteryJsInterface;
import com.ixriza.sdk.social.web.SocialJsInterface;
import com.ixriza.sdk.social.web.SocialWebView;
import com.ixriza.sdk.social.web.SocialWebViewActivity;

import common.foundation.core.event.model.PushActionEvent;
import localserver.LocalServer;
import localserver.SocialArea;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import testsupport.Loopers;

/**
 * Support, community and game-support pages (W1-W8), driven through the facades that
 * UserSDKManager calls, after OneMTSDK.init with the local server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = IxriZaApplication.class)
public class SupportPagesTest {

    private LocalServer server;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        OneMTSDK.init(game);
        // The page URLs come from the server config, so the tests start once it has arrived.
        Loopers.idleUntil(() -> ServerConfigManager.getInstance().getServerConfig() != null
                && ServerConfigManager.getInstance().getServerConfig().getCommunityH5Url() != null);
    }

    /** The server on the port the shipped config names; waits while another test run holds it. */
    private static LocalServer startServer() throws Exception {
        long end = System.currentTimeMillis() + 120000;
        while (true) {
            try {
                return new LocalServer(LocalServer.DEFAULT_PORT);
            } catch (java.net.BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The next activity the game activity started, or null. */
    private Intent nextPage() {
        return shadowOf(game).getNextStartedActivity();
    }

    private Uri nextPageUrl() {
        Intent intent = nextPage();
        assertNotNull("no page opened", intent);
        assertEquals(SocialWebViewActivity.class.getName(), intent.getComponent().getClassName());
        return Uri.parse(intent.getStringExtra(SocialWebViewActivity.KEY_URL));
    }

    private String base() {
        return server.baseUrl();
    }

    @Test
    public void w1_faqPagesOpenOnTheirUrlWithActionAndParameters() throws Exception {
        OneMTFAQ.showFAQ(game);
        Uri faqs = nextPageUrl();
        assertEquals(base() + "support/", faqs.buildUpon().clearQuery().toString());
        assertEquals("faqs", faqs.getQueryParameter("action"));
        assertEquals("1.0.0", faqs.getQueryParameter("version"));
        assertEquals("10001", faqs.getQueryParameter("gameid"));

        OneMTFAQ.showFAQSection(game, "s12");
        Uri section = nextPageUrl();
        assertEquals("faqSection", section.getQueryParameter("action"));
        assertEquals("s12", section.getQueryParameter("param_sectionCode"));
        assertEquals("game", section.getQueryParameter("param_source"));

        OneMTFAQ.showSingleFAQ(game, "q34");
        assertEquals("q34", nextPageUrl().getQueryParameter("param_questionCode"));

        // openFeedback(callbackId, ..): my issues with the Lua id as entry, "MyIssues" without one.
        OneMTFAQ.showMyIssues(game, "cb9");
        Uri issues = nextPageUrl();
        assertEquals("myIssues", issues.getQueryParameter("action"));
        assertEquals("cb9", issues.getQueryParameter("param_entry"));
        OneMTFAQ.showMyIssues(game, "");
        assertEquals("MyIssues", nextPageUrl().getQueryParameter("param_entry"));

        // The page activity loads that URL, which the server answers with the support page.
        Intent intent = new Intent(game, SocialWebViewActivity.class).putExtra(SocialWebViewActivity.KEY_URL, faqs.toString());
        SocialWebViewActivity page = Robolectric.buildActivity(SocialWebViewActivity.class, intent).setup().get();
        SocialWebView webView = page.findViewById(R.id.web_view);
        assertEquals(faqs.toString(), shadowOf(webView).getLastLoadedUrl());
        assertTrue(page.mJsInterface instanceof SocialJsInterface);
        assertTrue(read(new java.net.URL(faqs.toString()).openStream()).contains("<title>Support</title>"));
    }

    @Test
    public void w2_gameSupportPagesLinksAndLottery() throws Exception {
        IxriZaSupport.showEventNoticeView(game);
        Uri notice = nextPageUrl();
        assertEquals(base() + "eventnotice/", notice.buildUpon().clearQuery().toString());
        assertEquals("eventNotice", notice.getQueryParameter("action"));

        IxriZaSupport.showQuestionnaireView(game, "q7");
        Uri form = nextPageUrl();
        assertEquals(base() + "form/", form.buildUpon().clearQuery().toString());
        assertEquals("q7", form.getQueryParameter("id"));
        assertEquals(32, form.getQueryParameter("sign").length());

        // A community post or board link opens that community page, any other link itself.
        IxriZaSupport.showH5Page(base() + "community/post/42");
        Uri post = nextPageUrl();
        assertEquals("postDetails", post.getQueryParameter("action"));
        assertEquals("42", post.getQueryParameter("param_postId"));
        assertEquals("direct", post.getQueryParameter("param_source"));
        IxriZaSupport.showH5Page(base() + "community/board/7");
        assertEquals("7", nextPageUrl().getQueryParameter("param_boardId"));
        IxriZaSupport.showH5Page("https://news.example/today");
        assertEquals("https://news.example/today", nextPageUrl().toString());

        // openMadeleinePrice(gameUserId, entry, serverId, codes) as UserSDKManager passes it on.
        IxriZaSupport.showLotteryView(game, "spring", "p42", "s3", "A1,B2");
        Intent lotteryIntent = nextPage();
        assertTrue(lotteryIntent.getBooleanExtra(SocialWebViewActivity.KEY_IS_LOTTERY, false));
        Uri lottery = Uri.parse(lotteryIntent.getStringExtra(SocialWebViewActivity.KEY_URL));
        assertEquals(base() + "lottery/", lottery.buildUpon().clearQuery().toString());
        assertEquals("p42", lottery.getQueryParameter("gameUserId"));
        assertEquals("s3", lottery.getQueryParameter("serverId"));
        assertEquals("A1,B2", lottery.getQueryParameter("codes"));
        assertEquals("spring", lottery.getQueryParameter("entry"));
        SocialWebViewActivity page = Robolectric.buildActivity(SocialWebViewActivity.class, lotteryIntent).setup().get();
        assertTrue(page.mJsInterface instanceof LotteryJsInterface);
    }

    /** Calls the bridge as window.social.request(method, json) would and returns the reply. */
    private JSONObject request(SocialWebViewActivity page, String method, String params) throws Exception {
        SocialWebView webView = page.findViewById(R.id.web_view);
        String before = shadowOf(webView).getLastLoadedUrl();
        String id = String.valueOf(System.nanoTime());
        call(page, method, "{\"requestId\":\"" + id + "\",\"params\":" + params + "}");
        Loopers.idleUntil(() -> !String.valueOf(before).equals(shadowOf(webView).getLastLoadedUrl()));
        String js = shadowOf(webView).getLastLoadedUrl();
        String prefix = "javascript:nativeOnResponse('";
        assertTrue(js, js.startsWith(prefix) && js.endsWith("');"));
        // Undo the JS string-literal escaping the page's engine would undo.
        String literal = js.substring(prefix.length(), js.length() - 3);
        JSONObject reply = new JSONObject(unescapeJs(literal));
        assertEquals(id, reply.getString("requestId"));
        return reply.optJSONObject("rspData");
    }

    private static String unescapeJs(String s) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                char n = s.charAt(++i);
                out.append(n == 'n' ? '\n' : n == 'r' ? '\r' : n);
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    private SocialWebViewActivity openFaqPage() {
        Intent intent = new Intent(game, SocialWebViewActivity.class)
                .putExtra(SocialWebViewActivity.KEY_URL, FAQManager.getInstance().getFAQH5PreloadUrl());
        return Robolectric.buildActivity(SocialWebViewActivity.class, intent).setup().get();
    }

    @Test
    public void w3_bridgeMethodsAnswerWithTheirData() throws Exception {
        IxriZaCore.gameOnline("Knight", "p42", "s3", "2", "1.0");
        Loopers.idleUntil(FAQManager.getInstance()::IsShowAid);
        SocialWebViewActivity page = openFaqPage();

        assertEquals("10001", request(page, "getConfig", "{}").getString("appId"));
        JSONObject player = request(page, "getGamePlayer", "{}");
        assertEquals("p42", player.getString("playerId"));
        assertEquals("s3", player.getString("serverId"));
        // The server config reaches the page intact, regex and URLs included.
        JSONObject config = request(page, "getServerConfig", "{}");
        assertEquals("/community/post/([0-9]+)", config.getString("postUrlReg"));
        assertEquals(base() + "support/", config.getString("supportH5Url"));
        assertTrue(request(page, "isShowAid", "{}").getBoolean("isShowAid"));
        assertTrue(request(page, "getDevice", "{}").has("devicemodel"));
        assertTrue(request(page, "getUser", "{}").has("userId"));

        call(page, "localStorageSetItem", "{\"params\":{\"key\":\"k\",\"item\":\"it's \\\"v\\\"\"}}");
        Loopers.idleUntil(() -> OmtSimpleCache.get(page).getAsString("k") != null);
        assertEquals("it's \"v\"", request(page, "localStorageGetItem", "{\"key\":\"k\"}").getString("item"));
        assertEquals(false, request(page, "isPackageInstalled", "{\"packageName\":\"no.such.app\"}").getBoolean("result"));

        // uploadImage: the page's path goes to the page's URL; the server's data comes back.
        java.io.File image = new java.io.File(page.getCacheDir(), "pick.png");
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(image)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        JSONObject upload = request(page, "uploadImage", "{\"url\":\"" + base() + "v1/social/upload\",\"path\":\""
                + image.getAbsolutePath() + "\",\"params\":{\"postId\":\"9\"}}");
        assertTrue(upload.getBoolean("result"));
        assertEquals("9", upload.getJSONObject("data").getJSONObject("params").getString("postId"));
        assertNotNull(server.social.upload("1.jpg"));

        // With storage allowed, saveImage downloads the picture and the page shows it from its path.
        shadowOf(page.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(request(page, "requestSDCardPermission", "{}").getBoolean("result"));
        JSONObject saved = request(page, "saveImage", "{\"uri\":\"" + upload.getJSONObject("data").getString("url") + "\"}");
        assertTrue(saved.getBoolean("result"));
        assertEquals("social-web-image://" + saved.getString("path"), saved.getString("contentPath"));
        assertEquals("image/jpg", page.doShouldInterceptRequest(null, saved.getString("contentPath")).getMimeType());

        assertEquals("interface not exist", request(page, "moreShare", "{}").getString("error"));

        call(page, "closePage", "{}");
        Loopers.idleUntil(page::isFinishing);
    }

    /** window.social.request(method, json) as the page calls it; the bridge works on its own threads. */
    private static void call(SocialWebViewActivity page, String method, String json) {
        ((SocialJsInterface) page.mJsInterface).request(method, json);
    }

    @Test
    public void w4_pageAndPushActionsReachTheGame() throws Exception {
        List<GameSupportAction> actions = new ArrayList<>();
        IxriZaSupport.setGameSupportActionCallback(actions::add);

        SocialWebViewActivity page = openFaqPage();
        call(page, "openGameMall", "{}");
        Loopers.idleUntil(() -> actions.size() == 1 && page.isFinishing());
        assertEquals(GameSupportAction.OpenGameMall, actions.get(0));

        EventBus.getDefault().post(new PushActionEvent(PushActionConstants.OPEN_MAIL_LIST, "{}"));
        Loopers.idleUntil(() -> actions.size() == 2);
        assertEquals(GameSupportAction.OpenMailList, actions.get(1));

        // A support reply push opens the conversation page and is audited as a visit.
        EventBus.getDefault().post(new PushActionEvent(PushActionConstants.SHOW_CS_SESSION, "{\"id\":77,\"msgId\":\"m1\"}"));
        Loopers.idleUntil(() -> shadowOf(game).peekNextStartedActivity() != null);
        Uri session = nextPageUrl();
        assertEquals("csSession", session.getQueryParameter("action"));
        assertEquals("77", session.getQueryParameter("param_supportId"));
        Loopers.idleUntil(() -> !server.social.audits().isEmpty());
        assertEquals("ACTION_ISSUE_VISIT", server.social.audits().get(0).get("action").getAsString());
    }

    @Test
    public void w5_unreadCountsReachTheGameAndArePolled() throws Exception {
        IxriZaCore.gameOnline("Knight", "p42", "s3", "2", "1.0");
        server.social.addMessage(SocialArea.COMMUNITY, "p42", "reply");
        server.social.addMessage(SocialArea.SUPPORT, "p42", "answer");
        server.social.addMessage(SocialArea.SUPPORT, "p42", "answer 2");
        server.social.addMessage(SocialArea.NOTICE, "p42", "event");
        server.social.addMessage(SocialArea.NOTICE, "someone-else", "event");
        int[] counts = {-1, -1, -1};
        IxriZaCommunity.setUnreadMessageListener(n -> counts[0] = n);
        OneMTFAQ.setUnreadMessageListener(n -> counts[1] = n);
        IxriZaSupport.setEventNoticeUnreadMessageListener(n -> counts[2] = n);
        Loopers.idleUntil(() -> counts[0] == 1 && counts[1] == 2 && counts[2] == 1);

        // Every msgCountPollInterval (300 s) the counts are asked again.
        server.social.markRead(SocialArea.SUPPORT, "p42");
        ShadowLooper.idleMainLooper(300, TimeUnit.SECONDS);
        Loopers.idleUntil(() -> counts[1] == 0);
    }

    @Test
    public void w6_playerReachesTheCommunityAndItsUserIdIsKept() throws Exception {
        IxriZaCore.gameOnline("Knight", "p42", "s3", "2", "1.0");
        OneMTSDK.updateGamePlayer("Knight", "p42", "s3", "http://img.example/a.png");
        Loopers.idleUntil(() -> !"0".equals(SocialProvider.getSocialUserId()));
        assertEquals(server.social.player("p42").get("appUserId").getAsString(), SocialProvider.getSocialUserId());
        assertEquals("s3", server.social.player("p42").get("serverId").getAsString());
    }

    @Test
    public void w7_pagesAndTheirResourcesAreCachedAndServed() throws Exception {
        String faqPage = FAQManager.getInstance().getFAQH5PreloadUrl();
        String script = base() + "support/app.js";
        Loopers.idleUntil(() -> SonicEngine.getInstance().getSession(faqPage) != null
                && SonicEngine.getInstance().getSession(faqPage).requestResource(script) != null
                && SonicEngine.getInstance().getSession(faqPage).requestResource(faqPage) != null);
        server.stop();

        // Another FAQ action on the same page version is served the cached page, offline.
        OneMTFAQ.showSingleFAQ(game, "q1");
        Intent intent = nextPage();
        SocialWebViewActivity page = Robolectric.buildActivity(SocialWebViewActivity.class, intent).setup().get();
        WebResourceResponse html = page.doShouldInterceptRequest(null, intent.getStringExtra(SocialWebViewActivity.KEY_URL));
        assertTrue(read(html.getData()).contains("<title>Support</title>"));
        WebResourceResponse js = page.doShouldInterceptRequest(null, script);
        assertEquals("application/x-javascript", js.getMimeType());
        assertTrue(read(js.getData()).contains("nativeOnResponse"));
        assertNull(page.doShouldInterceptRequest(null, base() + "support/other.js"));
        server = startServer();
    }

    @Test
    public void w8_securityCodeFeedbackOpensTheFeedbackFlow() throws Exception {
        SocialProvider.openSecurityCodeFeedback(game);
        Uri flow = nextPageUrl();
        assertEquals("feedbackFlow", flow.getQueryParameter("action"));
        assertEquals("securityCode", flow.getQueryParameter("param_entry"));
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
