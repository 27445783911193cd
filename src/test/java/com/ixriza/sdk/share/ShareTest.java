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
import com.ixriza.sdk.callback.share.ShareCallback;
import com.ixriza.sdk.entry.IxriZaApplication;
import com.ixriza.sdk.entry.IxriZaShare;
import com.ixriza.sdk.entry.OneMTSDK;
import com.ixriza.sdk.share.standin.ShareServiceStandIn;

import localserver.LocalServer;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import testsupport.Loopers;

/**
 * Share from Lua. UserSDKManager does not compile yet, so each share is the IxriZaShare call its
 * shareFacebookLinkContent / shareUnityEntrance make, with a callback that answers Lua as theirs do.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = IxriZaApplication.class)
public class ShareTest {
    private static final String FB = "userSDKManager_sdkFaceBookShareCallBack";
    private static final String PLATFORM = "userSDKManager_sdkPlatfromShareCallBack";

    private LocalServer server;
    private Cocos2dxActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer(LocalServer.DEFAULT_PORT);
        activity = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
        OneMTSDK.init(activity);
        Cocos2dxLuaJavaBridge.clear();
    }

    @After
    public void tearDown() {
        ShareServiceStandIn.setNextResult(ShareServiceStandIn.SUCCESS);
        server.stop();
    }

    /** UserSDKManager.shareFacebookLinkContent(url, title, image, description, shareType). */
    private void shareFacebookLinkContent(String url, String shareType) {
        IxriZaShare.share(Integer.parseInt(shareType), activity, url, "", "", lua(FB, "success", "fail", "cancel"));
    }

    /** UserSDKManager.shareUnityEntrance(name, url, title, imageUrl, name, codes, platformID, shareType). */
    private void shareUnityEntrance(String url, String title, String imageUrl, String platformID, int shareType) {
        int id = Integer.parseInt(platformID);
        String tail = "_" + id + "_" + shareType;
        IxriZaShare.share(id, activity, url, title, imageUrl, lua(PLATFORM, "0" + tail, "1" + tail, "2" + tail));
    }

    private ShareCallback lua(final String fn, final String success, final String fail, final String cancel) {
        return new ShareCallback() {
            @Override
            public void onShareSuccess() {
                answer(success);
            }

            @Override
            public void onShareFailed() {
                answer(fail);
            }

            @Override
            public void onShareCancel() {
                answer(cancel);
            }

            private void answer(final String value) {
                activity.runOnGLThread(() -> Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(fn, value));
            }
        };
    }

    private static List<String> luaCalls(String fn) {
        List<String> values = new ArrayList<>();
        for (String[] call : Cocos2dxLuaJavaBridge.calls()) {
            if (call[0].equals(fn)) {
                values.add(call[1]);
            }
        }
        return values;
    }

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
            shadowOf(activity.getPackageManager()).installPackage(info);
        }
    }

    /** The app the share was sent to answers; AppActivity forwards that to IxriZaShare.onShareResult. */
    private Intent appAnswers(String expectedPackage, int resultCode) {
        ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_SEND, sent.intent.getAction());
        assertEquals(expectedPackage, sent.intent.getPackage());
        IxriZaShare.onShareResult(sent.requestCode, resultCode, null);
        return sent.intent;
    }

    @Test
    public void facebookLinkShareGivesLuaSuccessFailAndCancel() throws Exception {
        shareFacebookLinkContent("https://game.example/invite", "1");
        assertEquals("success", awaitNext(FB, 0));
        ShareServiceStandIn.setNextResult(ShareServiceStandIn.FAILURE);
        shareFacebookLinkContent("https://game.example/invite", "1");
        assertEquals("fail", awaitNext(FB, 1));
        ShareServiceStandIn.setNextResult(ShareServiceStandIn.CANCEL);
        shareFacebookLinkContent("https://game.example/invite", "1");
        assertEquals("cancel", awaitNext(FB, 2));
    }

    @Test
    public void eachPlatformAnswersLuaWithStatusPlatformAndType() throws Exception {
        install("com.twitter.android", "com.whatsapp", "com.tencent.mm", "com.instagram.android");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        String url = "https://game.example/share";

        shareUnityEntrance(url, "Join me", "", "1", 4);
        assertEquals("0_1_4", awaitNext(PLATFORM, 0));

        shareUnityEntrance(url, "Join me", "", "2", 4);
        Intent tweet = appAnswers("com.twitter.android", Activity.RESULT_OK);
        assertEquals("Join me\n" + url, tweet.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("0_2_4", awaitNext(PLATFORM, 1));

        shareUnityEntrance(url, "Join me", "", "3", 4);
        appAnswers("com.whatsapp", Activity.RESULT_CANCELED);
        assertEquals("2_3_4", awaitNext(PLATFORM, 2));

        ShareServiceStandIn.setNextResult(ShareServiceStandIn.FAILURE);
        shareUnityEntrance(url, "Join me", "", "5", 4);
        assertEquals("1_5_4", awaitNext(PLATFORM, 3));

        ShareServiceStandIn.setNextResult(ShareServiceStandIn.CANCEL);
        shareUnityEntrance(url, "Join me", "", "6", 4);
        assertEquals("2_6_4", awaitNext(PLATFORM, 4));

        // Instagram shares a picture: no image given and no server share picture, so the default one.
        shareUnityEntrance(url, "Join me", "", "7", 4);
        assertEquals("0_7_4", awaitNext(PLATFORM, 5));
    }

    @Test
    public void platformWithoutItsAppShowsNotInstalledAndGivesNoResult() throws Exception {
        shareUnityEntrance("https://game.example/share", "Join me", "", "3", 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("WhatsApp is not installed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        Thread.sleep(200);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(luaCalls(PLATFORM).isEmpty());
    }

    @Test
    public void sharePhotoFailsWithCodesOneAndFiveAndSendsAPhotoToAPlatform() throws Exception {
        final List<String> results = new ArrayList<>();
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
        File photo = new File(activity.getFilesDir(), "castle.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{1, 2, 3});
        }

        IxriZaShare.sharePhoto(IxriZaShare.WHATSAPP, activity, "", null, "my castle", callback);
        IxriZaShare.sharePhoto(IxriZaShare.COPYLINK, activity, photo.getPath(), null, "my castle", callback);
        assertEquals("[failed 1, failed 5]", results.toString());

        install("com.whatsapp");
        IxriZaShare.sharePhoto(IxriZaShare.WHATSAPP, activity, photo.getPath(), null, "my castle", callback);
        Intent sent = appAnswers("com.whatsapp", Activity.RESULT_OK);
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("my castle", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(3, activity.getContentResolver().openInputStream(stream).available());
        assertEquals("[failed 1, failed 5, success]", results.toString());
    }
}
