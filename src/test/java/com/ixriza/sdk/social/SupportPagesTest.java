/*
 * Exercises the SDK's support, FAQ, community, lottery and notice pages end to end under
 * Robolectric. Each test starts a local HTTP server and the Lua game, waits for the server config
 * that supplies the page URLs, then opens pages through UserSDKManager, push events or
 * SocialProvider and checks the intents the game activity starts. The request helpers drive a
 * page's JS bridge and parse the javascript:nativeOnResponse reply that the bridge loads into the
 * web view, matching it to the call by request id. Tear-down stops the server and the game and
 * clears the core's application, so every test begins with a free port and fresh game state.
 */
package com.ixriza.sdk.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceResponse;

import app.core.build.push.action.PushActionConstants;

import com.ixriza.sdk.component.preload.SonicEngine;
import com.ixriza.sdk.core.provider.SocialProvider;
import com.ixriza.sdk.core.serverconfig.ServerConfigManager;
import com.ixriza.sdk.core.util.OmtSimpleCache;
import com.ixriza.sdk.social.faq.FAQManager;
import com.ixriza.sdk.social.gamesupport.lottery.LotteryJsInterface;
import com.ixriza.sdk.social.web.SocialJsInterface;
import com.ixriza.sdk.social.web.SocialWebView;
import com.ixriza.sdk.social.web.SocialWebViewActivity;

import common.foundation.core.event.model.PushActionEvent;
import localserver.LocalServer;
import localserver.SocialArea;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.UserSDKManager;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import testsupport.LuaGame;
import testsupport.Loopers;

/**
 * Support, community and game-support pages (W1-W8) on the started game: from Lua's UserSDKManager
 * calls, the page's JS bridge, and the SDK's own entries.
 */
@RunWith(RobolectricTestRunner.class)
public class SupportPagesTest {
    /**
     * Lua function the SDK calls for the game-mall jump and the push actions; w4 checks both how
     * many calls arrive and their argument values.
     */
    private static final String MADELEINE = "userSDKManager_madeleineCallback";
    /**
     * Lua function that receives the unread-count JSON; w5 waits until the expected payloads have
     * arrived.
     */
    private static final String NOTICE_BOARD = "userSDKManager_sdkNoticeBoardMessageCallBack";

    /**
     * Started fresh for each test; w7 stops it partway through and rebinds it through startServer,
     * so tearDown always has a server to stop.
     */
    private LocalServer server;
    private AppActivity game;

    /**
     * The server is bound before the game starts, so the requests the game makes as it starts
     * already have something to answer them.
     */
    @Before
    public void setUp() throws Exception {
        server = startServer();
        // Paired with useCoreWith(null) in tearDown, so the core's application reference does not
        // leak into the next test.
        LuaGame.useCoreWith(RuntimeEnvironment.getApplication());
        game = LuaGame.start();
        // The page URLs come from the server config, so the tests start once it has arrived.
        Loopers.idleUntil(() -> ServerConfigManager.getInstance().getServerConfig() != null
                && ServerConfigManager.getInstance().getServerConfig().getCommunityH5Url() != null);
    }

    /** The server on the port the shipped config names; waits while another test run holds it. */
    private static LocalServer startServer() throws Exception {
        // Gives up after two minutes. Each BindException is retried after 200 ms, any other
        // exception propagates at once, and once the deadline has passed the last bind failure is
        // rethrown.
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
        // The server is stopped first, then the game, then the core's application is cleared,
        // which reverses the order of setUp.
        server.stop();
        LuaGame.stop();
        LuaGame.useCoreWith(null);
    }

    /** The next activity the game activity started, or null. */
    private Intent nextPage() {
        // getNextStartedActivity removes the intent from Robolectric's queue. Each call therefore
        // returns the following page, and a test must consume pages in the order they were opened.
        return shadowOf(game).getNextStartedActivity();
    }

    private Uri nextPageUrl() {
        // Fails the test unless a page opened and it is a SocialWebViewActivity, then parses the
        // URL the activity was given in its KEY_URL extra.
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
        UserSDKManager.showFAQs();
        Uri faqs = nextPageUrl();
        // clearQuery keeps only scheme, host and path, so the page's base location is compared
        // apart from its parameters; base() must end with a slash for "support/" to join it.
        assertEquals(base() + "support/", faqs.buildUpon().clearQuery().toString());
        assertEquals("faqs", faqs.getQueryParameter("action"));
        assertEquals("1.0.0", faqs.getQueryParameter("version"));
        assertEquals("10001", faqs.getQueryParameter("gameid"));

        // Every FAQ entry opens the same support URL and differs only in its action and param_
        // query values.
        UserSDKManager.showFAQSection("s12");
        Uri section = nextPageUrl();
        assertEquals("faqSection", section.getQueryParameter("action"));
        assertEquals("s12", section.getQueryParameter("param_sectionCode"));
        assertEquals("game", section.getQueryParameter("param_source"));

        UserSDKManager.showSingleFAQ("q34");
        assertEquals("q34", nextPageUrl().getQueryParameter("param_questionCode"));

        // My issues with Lua's callback id as entry, "MyIssues" without one.
        UserSDKManager.openFeedback("cb9", false);
        Uri issues = nextPageUrl();
        assertEquals("myIssues", issues.getQueryParameter("action"));
        assertEquals("cb9", issues.getQueryParameter("param_entry"));
        // With an empty callback id and true, param_entry becomes the fixed "MyIssues" instead of
        // an id.
        UserSDKManager.openFeedback("", true);
        assertEquals("MyIssues", nextPageUrl().getQueryParameter("param_entry"));

        // The page activity loads that URL, which the server answers with the support page.
        Intent intent = new Intent(game, SocialWebViewActivity.class).putExtra(SocialWebViewActivity.KEY_URL, faqs.toString());
        // setup() runs the activity through its start-up lifecycle, so the web view has already
        // been given the URL when it is read on the next lines.
        SocialWebViewActivity page = Robolectric.buildActivity(SocialWebViewActivity.class, intent).setup().get();
        SocialWebView webView = page.findViewById(R.id.web_view);
        assertEquals(faqs.toString(), shadowOf(webView).getLastLoadedUrl());
        assertTrue(page.mJsInterface instanceof SocialJsInterface);
        // The same URL is fetched straight from the local server with java.net.URL, which checks
        // that the server answers it with the support page's HTML.
        assertTrue(read(new java.net.URL(faqs.toString()).openStream()).contains("<title>Support</title>"));
    }

    @Test
    public void w2_gameSupportPagesLinksAndLottery() throws Exception {
        // Notice-board pages live under eventnotice/ with action eventNotice, apart from the
        // support/ pages.
        UserSDKManager.openNoticeBorad("p42", "game", "s3");
        Uri notice = nextPageUrl();
        assertEquals(base() + "eventnotice/", notice.buildUpon().clearQuery().toString());
        assertEquals("eventNotice", notice.getQueryParameter("action"));

        UserSDKManager.popQuestionnaire("q7");
        Uri form = nextPageUrl();
        assertEquals(base() + "form/", form.buildUpon().clearQuery().toString());
        assertEquals("q7", form.getQueryParameter("id"));
        // Only the signature's length is checked; its value depends on the query and is not
        // recomputed here.
        assertEquals(32, form.getQueryParameter("sign").length());

        // A community post or board link opens that community page, any other link itself.
        UserSDKManager.openSDKLink(base() + "community/post/42");
        Uri post = nextPageUrl();
        assertEquals("postDetails", post.getQueryParameter("action"));
        assertEquals("42", post.getQueryParameter("param_postId"));
        assertEquals("direct", post.getQueryParameter("param_source"));
        UserSDKManager.openSDKWebLink(base() + "community/board/7");
        assertEquals("7", nextPageUrl().getQueryParameter("param_boardId"));
        // A link matching no community pattern is opened unchanged as the page URL, with no query
        // parameters added.
        UserSDKManager.openSDKWebLink("https://news.example/today");
        assertEquals("https://news.example/today", nextPageUrl().toString());

        UserSDKManager.openMadeleinePrice("p42", "spring", "s3", "A1,B2");
        // nextPage is used instead of nextPageUrl because the lottery flag extra has to be read as
        // well as the URL.
        Intent lotteryIntent = nextPage();
        assertTrue(lotteryIntent.getBooleanExtra(SocialWebViewActivity.KEY_IS_LOTTERY, false));
        Uri lottery = Uri.parse(lotteryIntent.getStringExtra(SocialWebViewActivity.KEY_URL));
        assertEquals(base() + "lottery/", lottery.buildUpon().clearQuery().toString());
        assertEquals("p42", lottery.getQueryParameter("gameUserId"));
        assertEquals("s3", lottery.getQueryParameter("serverId"));
        assertEquals("A1,B2", lottery.getQueryParameter("codes"));
        assertEquals("spring", lottery.getQueryParameter("entry"));
        // Opening the activity with that intent, including its KEY_IS_LOTTERY flag, gives the page
        // a LotteryJsInterface instead of the SocialJsInterface used by the other pages.
        SocialWebViewActivity page = Robolectric.buildActivity(SocialWebViewActivity.class, lotteryIntent).setup().get();
        assertTrue(page.mJsInterface instanceof LotteryJsInterface);
    }

    /** Calls the bridge as window.social.request(method, json) would and returns the reply. */
    private JSONObject request(SocialWebViewActivity page, String method, String params) throws Exception {
        // A no-op meanwhile, for bridge methods that need nothing from the device or another app
        // before they answer.
        return request(page, method, params, () -> null);
    }

    /** As above; meanwhile is what the device or another app does before the page can answer. */
    private JSONObject request(SocialWebViewActivity page, String method, String params, Callable<?> meanwhile) throws Exception {
        SocialWebView webView = page.findViewById(R.id.web_view);
        // The last loaded URL is recorded before the call, so the wait below ends only once the
        // bridge has loaded a new reply. String.valueOf lets a null "before" compare as "null".
        String before = shadowOf(webView).getLastLoadedUrl();
        // nanoTime gives each request its own id; a stale reply left from an earlier request would
        // fail the requestId check below.
        String id = String.valueOf(System.nanoTime());
        call(page, method, "{\"requestId\":\"" + id + "\",\"params\":" + params + "}");
        // Runs after the bridge call but before the wait, because the bridge works on its own
        // threads and may first need a dialog or picker answered.
        meanwhile.call();
        Loopers.idleUntil(() -> !String.valueOf(before).equals(shadowOf(webView).getLastLoadedUrl()));
        String js = shadowOf(webView).getLastLoadedUrl();
        String prefix = "javascript:nativeOnResponse('";
        assertTrue(js, js.startsWith(prefix) && js.endsWith("');"));
        // Undo the JS string-literal escaping the page's engine would undo.
        String literal = js.substring(prefix.length(), js.length() - 3);
        JSONObject reply = new JSONObject(unescapeJs(literal));
        assertEquals(id, reply.getString("requestId"));
        // optJSONObject returns null when the reply has no rspData object, so callers that read
        // fields from it fail with a NullPointerException.
        return reply.optJSONObject("rspData");
    }

    /**
     * A backslash followed by n or r becomes a newline or carriage return, and any other escaped
     * character is kept as itself, so \' becomes ' and \\ becomes \. A backslash at the very end
     * is copied unchanged.
     */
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

    /** Lua opens the FAQ page; the page activity starts. */
    private SocialWebViewActivity openFaqPage() {
        UserSDKManager.showFAQs();
        // Unlike nextPageUrl, nextPage does not check which activity was started; the intent is
        // handed straight to the page activity.
        return Robolectric.buildActivity(SocialWebViewActivity.class, nextPage()).setup().get();
    }

    @Test
    public void w3_bridgeMethodsAnswerWithTheirData() throws Exception {
        // Reporting the player online first gives getGamePlayer its data, and waiting for
        // isShowAid makes the bridge's isShowAid answer deterministic.
        UserSDKManager.reportOnline("p42", "s3", "2", "1.0", "Knight");
        Loopers.idleUntil(FAQManager.getInstance()::isShowAid);
        SocialWebViewActivity page = openFaqPage();

        // The bridge's appId matches the gameid query value checked in w1.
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

        // Sent with call instead of request, and the test waits on the cache itself. The
        // apostrophe and escaped quotes check that the value survives both the bridge and the
        // JS-literal escaping of the reply read back next.
        call(page, "localStorageSetItem", "{\"params\":{\"key\":\"k\",\"item\":\"it's \\\"v\\\"\"}}");
        Loopers.idleUntil(() -> OmtSimpleCache.get(page).getAsString("k") != null);
        assertEquals("it's \"v\"", request(page, "localStorageGetItem", "{\"key\":\"k\"}").getString("item"));
        // A package that is not installed gives false, not an error.
        assertEquals(false, request(page, "isPackageInstalled", "{\"packageName\":\"no.such.app\"}").getBoolean("result"));

        // uploadImage: the page's path goes to the page's URL; the server's data comes back.
        java.io.File image = new java.io.File(page.getCacheDir(), "pick.png");
        // An 8×8 PNG written to the page's cache directory serves as the file to upload, and later
        // as the file the picker returns.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(image)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // The page supplies both the upload URL and the file path. The local server echoes the
        // extra params back under data, which is why postId "9" reappears.
        JSONObject upload = request(page, "uploadImage", "{\"url\":\"" + base() + "v1/social/upload\",\"path\":\""
                + image.getAbsolutePath() + "\",\"params\":{\"postId\":\"9\"}}");
        assertTrue(upload.getBoolean("result"));
        assertEquals("9", upload.getJSONObject("data").getJSONObject("params").getString("postId"));
        assertNotNull(server.social.upload("1.jpg"));

        // saveImage before storage is allowed: the page, in front, asks for it and answers once it is allowed;
        // then it downloads the picture and shows it from its path.
        String[] storage = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE};
        JSONObject saved = request(page, "saveImage", "{\"uri\":\"" + upload.getJSONObject("data").getString("url") + "\"}", () -> {
            // Waits for the page's permission request, grants both permissions in the shadow
            // application, then delivers the dialog's result, so saveImage can continue to the
            // download.
            Intent dialog = asked(page, "android.content.pm.action.REQUEST_PERMISSIONS");
            shadowOf(page.getApplication()).grantPermissions(storage);
            shadowOf(page).receiveResult(dialog, android.app.Activity.RESULT_OK, new Intent()
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", storage)
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{0, 0}));
            return null;
        });
        assertTrue(saved.getBoolean("result"));
        assertEquals("social-web-image://" + saved.getString("path"), saved.getString("contentPath"));
        assertEquals("image/jpg", page.doShouldInterceptRequest(null, saved.getString("contentPath")).getMimeType());
        // Asked after the grant above, so the permission check succeeds and reports true.
        assertTrue(request(page, "requestSDCardPermission", "{}").getBoolean("result"));

        // chooseImage: the picker's file comes back as the page's path.
        JSONObject chosen = request(page, "chooseImage", "{}", () -> {
            shadowOf(page).receiveResult(asked(page, Intent.ACTION_GET_CONTENT), android.app.Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(image)));
            return null;
        });
        assertEquals(image.getAbsolutePath(), chosen.getString("path"));

        // An unknown method is answered with an error field instead of no reply, so the wait in
        // request still ends.
        assertEquals("interface not exist", request(page, "moreShare", "{}").getString("error"));

        call(page, "closePage", "{}");
        // closePage does not finish the activity synchronously, so the test idles until it is
        // finishing.
        Loopers.idleUntil(page::isFinishing);
    }

    /** The page's latest start for a result, once it has asked for this action (of the device or another app). */
    private static Intent asked(SocialWebViewActivity page, String action) throws Exception {
        // Peeks until a start with the wanted action is queued, so a start with another action is
        // not consumed by mistake; only then is it taken from the queue.
        Loopers.idleUntil(() -> shadowOf(page).peekNextStartedActivityForResult() != null
                && action.equals(shadowOf(page).peekNextStartedActivityForResult().intent.getAction()));
        return shadowOf(page).getNextStartedActivityForResult().intent;
    }

    /** window.social.request(method, json) as the page calls it; the bridge works on its own threads. */
    private static void call(SocialWebViewActivity page, String method, String json) {
        ((SocialJsInterface) page.mJsInterface).request(method, json);
    }

    @Test
    public void w4_pageAndPushActionsReachLua() throws Exception {
        SocialWebViewActivity page = openFaqPage();
        call(page, "openGameMall", "{}");
        // openGameMall both reaches Lua once and closes the page; both are awaited together
        // because they happen on other threads.
        Loopers.idleUntil(() -> luaCalls(MADELEINE).size() == 1 && page.isFinishing());
        String[] pushed = {PushActionConstants.OPEN_EVENT_CENTER, PushActionConstants.OPEN_INFO_CENTER,
                PushActionConstants.OPEN_MAIL_LIST};
        for (String action : pushed) {
            EventBus.getDefault().post(new PushActionEvent(action, "{}"));
        }
        Loopers.idleUntil(() -> luaCalls(MADELEINE).size() == 4);
        // The mall jump arrives as 0 and the three push actions as 1, 2 and 3, in the order they
        // were posted.
        assertEquals("[0, 1, 2, 3]", luaCalls(MADELEINE).toString());

        // A support reply push opens the conversation page and is audited as a visit.
        EventBus.getDefault().post(new PushActionEvent(PushActionConstants.SHOW_CS_SESSION, "{\"id\":77,\"msgId\":\"m1\"}"));
        // The push is handled asynchronously, and nextPageUrl fails at once if nothing has started
        // yet, so the test waits for the start first.
        Loopers.idleUntil(() -> shadowOf(game).peekNextStartedActivity() != null);
        Uri session = nextPageUrl();
        assertEquals("csSession", session.getQueryParameter("action"));
        assertEquals("77", session.getQueryParameter("param_supportId"));
        // The visit audit reaches the server asynchronously, after the page has opened.
        Loopers.idleUntil(() -> !server.social.audits().isEmpty());
        assertEquals("ACTION_ISSUE_VISIT", server.social.audits().get(0).get("action").getAsString());
    }

    /**
     * Each recorded bridge call holds the Lua function name first and its argument second. The
     * arguments of matching calls are returned in call order.
     */
    private static List<String> luaCalls(String fn) {
        List<String> values = new ArrayList<>();
        for (String[] call : Cocos2dxLuaJavaBridge.calls()) {
            if (call[0].equals(fn)) {
                values.add(call[1]);
            }
        }
        return values;
    }

    @Test
    public void w5_unreadCountsReachTheGameAndArePolled() throws Exception {
        UserSDKManager.reportOnline("p42", "s3", "2", "1.0", "Knight");
        // p42 gets one community, two support and one notice message; the notice for someone-else
        // must not be counted, so noticeMsgCount stays 1.
        server.social.addMessage(SocialArea.COMMUNITY, "p42", "reply");
        server.social.addMessage(SocialArea.SUPPORT, "p42", "answer");
        server.social.addMessage(SocialArea.SUPPORT, "p42", "answer 2");
        server.social.addMessage(SocialArea.NOTICE, "p42", "event");
        server.social.addMessage(SocialArea.NOTICE, "someone-else", "event");
        UserSDKManager.setOnNoticeBoardListener();
        // containsAll is used because the three area counts reach Lua as separate calls in no
        // fixed order.
        Loopers.idleUntil(() -> luaCalls(NOTICE_BOARD).containsAll(Arrays.asList(
                "{\"communityMsgCount\":1}", "{\"supportMsgCount\":2}", "{\"noticeMsgCount\":1}")));

        // Every msgCountPollInterval (300 s) the counts are asked again.
        server.social.markRead(SocialArea.SUPPORT, "p42");
        // Advancing the main looper 300 s triggers the next poll, which must now report 0 for
        // support after markRead.
        ShadowLooper.idleMainLooper(300, TimeUnit.SECONDS);
        Loopers.idleUntil(() -> luaCalls(NOTICE_BOARD).contains("{\"supportMsgCount\":0}"));
    }

    @Test
    public void w6_playerReachesTheCommunityAndItsUserIdIsKept() throws Exception {
        UserSDKManager.reportOnline("p42", "s3", "2", "1.0", "Knight");
        UserSDKManager.reportGameUserInfo("Knight", "http://img.example/a.png", "p42", "s3", "{}");
        // The social user id reads "0" until the community registration has finished.
        Loopers.idleUntil(() -> !"0".equals(SocialProvider.getSocialUserId()));
        assertEquals(server.social.player("p42").get("appUserId").getAsString(), SocialProvider.getSocialUserId());
        assertEquals("s3", server.social.player("p42").get("serverId").getAsString());
        assertEquals("http://img.example/a.png", server.social.player("p42").get("avatar").getAsString());
    }

    @Test
    public void w7_pagesAndTheirResourcesAreCachedAndServed() throws Exception {
        String faqPage = FAQManager.getInstance().getFAQH5PreloadUrl();
        String script = base() + "support/app.js";
        // Waits until the preload session has both the page and its script cached; stopping the
        // server afterwards proves the later responses come from that cache.
        Loopers.idleUntil(() -> SonicEngine.getInstance().getSession(faqPage) != null
                && SonicEngine.getInstance().getSession(faqPage).requestResource(script) != null
                && SonicEngine.getInstance().getSession(faqPage).requestResource(faqPage) != null);
        server.stop();

        // Another FAQ action on the same page version is served the cached page, offline.
        UserSDKManager.showSingleFAQ("q1");
        Intent intent = nextPage();
        SocialWebViewActivity page = Robolectric.buildActivity(SocialWebViewActivity.class, intent).setup().get();
        // The interception is called directly with a null view, since only the URL is needed to
        // look up the cached page.
        WebResourceResponse html = page.doShouldInterceptRequest(null, intent.getStringExtra(SocialWebViewActivity.KEY_URL));
        assertTrue(read(html.getData()).contains("<title>Support</title>"));
        WebResourceResponse js = page.doShouldInterceptRequest(null, script);
        assertEquals("application/x-javascript", js.getMimeType());
        assertTrue(read(js.getData()).contains("nativeOnResponse"));
        // A script that was never cached returns null, which for shouldInterceptRequest means the
        // web view loads it itself.
        assertNull(page.doShouldInterceptRequest(null, base() + "support/other.js"));
        // Rebinds the server, with the same retry as setUp, so tearDown's stop has a live server.
        server = startServer();
    }

    @Test
    public void w8_securityCodeFeedbackOpensTheFeedbackFlow() throws Exception {
        // This entry starts from the SDK itself rather than from Lua, yet opens the same support
        // page activity.
        SocialProvider.openSecurityCodeFeedback(game);
        Uri flow = nextPageUrl();
        assertEquals("feedbackFlow", flow.getQueryParameter("action"));
        assertEquals("securityCode", flow.getQueryParameter("param_entry"));
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // Reads in 4 KB chunks until read returns -1 at end of stream, then closes the stream and
        // decodes the bytes as UTF-8.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
