/*
 * Checks share calls made through UserSDKManager and IxriZaShare on a started game, reading
 * results from the Lua calls that Cocos2dxLuaJavaBridge records. ShareServiceStandIn.setNextResult
 * sets the outcome that the next share without a target app reports; tearDown puts it back to
 * SUCCESS. Shares that go through another app are answered by appAnswers, which takes the
 * ACTION_SEND intent the game started for a result and returns a result code to the game. install
 * registers packages with the shadow package manager so the SDK finds the target apps.
 */
package com.ixriza.sdk.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.ixriza.sdk.callback.share.PhotoShareCallback;
import com.ixriza.sdk.entry.IxriZaShare;
import com.ixriza.sdk.share.standin.ShareServiceStandIn;

import localserver.LocalServer;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.UserSDKManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import testsupport.LuaGame;
import testsupport.Loopers;

/** Share from Lua (H1, H2) on the started game; the photo share (H3) that only the SDK offers. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private static final String FB = "userSDKManager_sdkFaceBookShareCallBack";
    /**
     * Platform results reach Lua as status, platform id and share type joined by underscores, for
     * example 0_2_4; the name is used exactly as spelled.
     */
    private static final String PLATFORM = "userSDKManager_sdkPlatfromShareCallBack";

    private LocalServer server;
    private AppActivity game;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer(LocalServer.DEFAULT_PORT);
        game = LuaGame.start();
    }

    @After
    public void tearDown() {
        // Restores the default outcome so a test that set FAILURE or CANCEL does not affect the
        // next test.
        ShareServiceStandIn.setNextResult(ShareServiceStandIn.SUCCESS);
        server.stop();
        LuaGame.stop();
    }

    /** Lua's shareUnityEntrance(name, url, title, imageUrl, name, codes, platformID, shareType). */
    private static void shareUnityEntrance(String platformID, int shareType) {
        // Only platformID and shareType vary; the empty image URL makes picture shares fall back
        // to the default picture.
        UserSDKManager.shareUnityEntrance("invite", "https://game.example/share", "Join me", "", "Hero", "A1",
                platformID, shareType);
    }

    private static List<String> luaCalls(String fn) {
        // Element 0 of each recorded call is the Lua function name, and element 1 is the value
        // passed to it.
        List<String> values = new ArrayList<>();
        for (String[] call : Cocos2dxLuaJavaBridge.calls()) {
            if (call[0].equals(fn)) {
                values.add(call[1]);
            }
        }
        return values;
    }

    /**
     * count is the number of results already seen; awaitNext(FB, 1), for example, waits for and
     * returns the second link share result.
     */
    private static String awaitNext(String fn, int count) throws Exception {
        Loopers.idleUntil(() -> luaCalls(fn).size() > count);
        return luaCalls(fn).get(count);
    }

    private void install(String... packages) {
        for (String name : packages) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            shadowOf(game.getPackageManager()).installPackage(info);
        }
    }

    /** The app the share was sent to answers the game's activity (which passes it to IxriZaShare.onShareResult). */
    private Intent appAnswers(String expectedPackage, int resultCode) {
        // Takes the latest activity started for a result and checks that it is an ACTION_SEND
        // aimed at the expected package.
        ShadowActivity.IntentForResult sent = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_SEND, sent.intent.getAction());
        assertEquals(expectedPackage, sent.intent.getPackage());
        // Delivers the result code to the game, with no data, as the target app's answer.
        shadowOf(game).receiveResult(sent.intent, resultCode, null);
        return sent.intent;
    }

    @Test
    public void facebookLinkShareGivesLuaSuccessFailAndCancel() throws Exception {
        String url = "https://game.example/invite";
        UserSDKManager.shareFacebookLinkContent(url, "Join me", "https://game.example/a.png", "come", "1");
        // Each result is awaited before the next outcome is set, so each value belongs to its own
        // call.
        assertEquals("success", awaitNext(FB, 0));
        ShareServiceStandIn.setNextResult(ShareServiceStandIn.FAILURE);
        UserSDKManager.shareFacebookLinkContent(url, "Join me", "https://game.example/a.png", "come", "1");
        assertEquals("fail", awaitNext(FB, 1));
        ShareServiceStandIn.setNextResult(ShareServiceStandIn.CANCEL);
        UserSDKManager.shareFacebookLinkContent(url, "Join me", "https://game.example/a.png", "come", "1");
        assertEquals("cancel", awaitNext(FB, 2));
    }

    @Test
    public void eachPlatformAnswersLuaWithStatusPlatformAndType() throws Exception {
        install("com.twitter.android", "com.whatsapp", "com.tencent.mm", "com.instagram.android");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        shareUnityEntrance("1", 4);
        // Status 0 is success, here for platform 1 with type 4.
        assertEquals("0_1_4", awaitNext(PLATFORM, 0));

        shareUnityEntrance("2", 4);
        Intent tweet = appAnswers("com.twitter.android", Activity.RESULT_OK);
        // The shared text is the title, a newline, then the URL.
        assertEquals("Join me\nhttps://game.example/share", tweet.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("0_2_4", awaitNext(PLATFORM, 1));

        shareUnityEntrance("3", 4);
        appAnswers("com.whatsapp", Activity.RESULT_CANCELED);
        // A cancelled app result gives status 2.
        assertEquals("2_3_4", awaitNext(PLATFORM, 2));

        ShareServiceStandIn.setNextResult(ShareServiceStandIn.FAILURE);
        shareUnityEntrance("5", 4);
        // Status 1 is failure, taken from the outcome set just before.
        assertEquals("1_5_4", awaitNext(PLATFORM, 3));

        ShareServiceStandIn.setNextResult(ShareServiceStandIn.CANCEL);
        shareUnityEntrance("6", 4);
        assertEquals("2_6_4", awaitNext(PLATFORM, 4));

        // Instagram shares a picture: no image given and no server share picture, so the default one.
        shareUnityEntrance("7", 4);
        assertEquals("0_7_4", awaitNext(PLATFORM, 5));

        // 4 copies the link.
        shareUnityEntrance("4", 4);
        assertEquals("0_4_4", awaitNext(PLATFORM, 6));
        // The copied link is the text of the clipboard's first item.
        assertEquals("https://game.example/share", ((android.content.ClipboardManager) game.getSystemService(
                android.content.Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void platformWithoutItsAppShowsNotInstalledAndGivesNoResult() throws Exception {
        // Platform 3 is tried when no app has been installed in this test.
        shareUnityEntrance("3", 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("WhatsApp is not installed", ShadowToast.getTextOfLatestToast());
        // No share intent was started.
        assertNull(shadowOf(game).getNextStartedActivityForResult());
        // Waits and runs the looper again so that a late callback to Lua would be seen.
        Thread.sleep(200);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(luaCalls(PLATFORM).isEmpty());
    }

    @Test
    public void sharePhotoFailsWithCodesOneAndFiveAndSendsAPhotoToAPlatform() throws Exception {
        final List<String> results = new ArrayList<>();
        // Records each callback as text, so both order and codes can be checked in one assertion.
        PhotoShareCallback callback = new PhotoShareCallback() {
            @Override
            public void onShareFailed(int code) {
                results.add("failed " + code);
            }

            @Override
            public void onShareSuccess() {
                results.add("success");
            }

            @Override
            public void onShareFailed() {
                results.add("failed");
            }

            @Override
            public void onShareCancel() {
                results.add("cancel");
            }
        };
        // A three-byte file in app storage; its content Uri is read back later to check the size.
        File photo = new File(game.getFilesDir(), "castle.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{1, 2, 3});
        }

        // The empty path gives code 1 and COPYLINK with a real file gives code 5; both report
        // before the next line runs, with nothing installed.
        IxriZaShare.sharePhoto(IxriZaShare.WHATSAPP, game, "", null, "my castle", callback);
        IxriZaShare.sharePhoto(IxriZaShare.COPYLINK, game, photo.getPath(), null, "my castle", callback);
        assertEquals("[failed 1, failed 5]", results.toString());

        install("com.whatsapp");
        IxriZaShare.sharePhoto(IxriZaShare.WHATSAPP, game, photo.getPath(), null, "my castle", callback);
        Intent sent = appAnswers("com.whatsapp", Activity.RESULT_OK);
        // The photo is sent as a content Uri in EXTRA_STREAM, not as a file path.
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("my castle", sent.getStringExtra(Intent.EXTRA_TEXT));
        // available() returning 3 shows that the Uri opens the bytes written above.
        assertEquals(3, game.getContentResolver().openInputStream(stream).available());
        assertEquals("[failed 1, failed 5, success]", results.toString());
    }
}
