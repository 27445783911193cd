/*
 * Wires startup in onCreate: target configuration first, since its channel is passed on, then the
 * game helpers, payment, the SDK and the user SDK manager, then the channel's login, logout,
 * switch and exit hooks. Later intents update the deep link and are checked for push messages;
 * activity results go to payment and sharing, and payment is released before the activity is
 * destroyed.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.os.Bundle;

import com.anduc.BaseCallBack;
import com.anduc.Sdk;
import com.anduc.User;
import com.ixriza.sdk.entry.IxriZaShare;
import com.ixriza.sdk.entry.OneMTSDK;
import com.ixriza.sdk.push.base.PushManager;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's main activity: starts the game layer, the SDK and the channel SDK, and passes activity
 * results, new intents and its end on to them.
 */
public class AppActivity extends Cocos2dxActivity {

    /** A channel hook: only success is reported on; a channel failure has no game callback. */
    private abstract static class ChannelHook implements BaseCallBack {
        @Override
        public void onFailed(Object... args) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // Must run before UserSDKManager.init and the login hook, which both read
        // TargetConfigure.getChannel().
        TargetConfigure.init(this);
        JavaUtils.init(this);
        AchievementModule.init(this, extras);
        AndroidPayment.init(this, extras);
        OneMTSDK.init(this);
        UserSDKManager.init(this, extras, TargetConfigure.getChannel());
        User.getInstance().setLoginCallBack(new ChannelHook() {
            @Override
            public void onSuccess(Object... uidAndToken) {
                // The first argument is taken as the uid and passed on together with the channel.
                UserSDKManager.onUserLoginSuccess((String) uidAndToken[0], TargetConfigure.getChannel());
            }
        });
        User.getInstance().setLogoutCallBack(new ChannelHook() {
            @Override
            public void onSuccess(Object... args) {
                UserSDKManager.onQuickSDKUserLogout();
            }
        });
        User.getInstance().setSwitchAccountCallBack(new ChannelHook() {
            @Override
            public void onSuccess(Object... args) {
                UserSDKManager.onQuickSDKUserSwitch();
            }
        });
        Sdk.getInstance().setExitCallBack(new ChannelHook() {
            @Override
            public void onSuccess(Object... args) {
                UserSDKManager.onQuitGameSuccess();
            }
        });
        // The launching intent's data is stored too, so a cold start from a link is seen as well
        // as later onNewIntent calls.
        setDeepLink(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this newest intent rather than the launching one.
        setIntent(intent);
        setDeepLink(intent);
        PushManager.getInstance().checkPushMessage(this, intent);
    }

    private static void setDeepLink(Intent intent) {
        String link = intent.getDataString();
        // A missing data URI is stored as an empty string, so the game layer always gets a
        // non-null value.
        JavaUtils.setDeepLinkURI(link == null ? "" : link);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results reach payment only while a helper exists; sharing always gets them.
        if (AndroidPayment.getHelper() != null) {
            AndroidPayment.getHelper().handleActivityResult(requestCode, resultCode, data);
        }
        IxriZaShare.onShareResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Payment is released before super.onDestroy, while the activity is still valid.
        AndroidPayment.distoryObj();
        super.onDestroy();
    }
}
