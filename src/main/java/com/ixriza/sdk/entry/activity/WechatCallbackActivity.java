/*
 * Short-lived bridge activity, reachable through an ARouter route, that hands WeChat login and
 * share work to API singletons looked up by class name at runtime. The callback type extra chooses
 * the path. Login or share starts that operation with this activity and then waits for
 * onActivityResult or onNewIntent, while any other type forwards the launching intent to both
 * result handlers at once. Each of these paths ends in finish(), and any resume after the first
 * one also closes the activity.
 */
package com.ixriza.sdk.entry.activity;

import android.support.annotation.Nullable;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixriza.sdk.config.WechatConfig;
import com.ixriza.sdk.core.util.Reflection;

@Route(path = WechatConfig.WECHAT_ENTRY_PATH)
public class WechatCallbackActivity extends Activity {
    /**
     * Callback type read from the launch intent in onCreate; onActivityResult and onNewIntent
     * branch on it as well.
     */
    private int mType;

    /**
     * True from onCreate until the first onResume, so only a later resume finishes the activity.
     */
    private boolean mIsNew;

    /**
     * Either field is null when its class cannot be loaded or getInstance fails; each helper below
     * then returns without doing anything.
     */
    private Object wechatLoginApi;   // WechatApi
    private Object wechatShareApi;   // WechatShareApi

    /**
     * Calls the static getInstance of the login API by class name, so there is no compile-time
     * reference to that class. Any failure is printed and yields null.
     */
    private Object getWechatLoginApi() {
        try {
            return Reflection.invokeStaticMethod("com.ixriza.sdk.user.wechat.WechatApi", "getInstance", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private Object getWechatShareApi() {
        try {
            return Reflection.invokeStaticMethod("com.ixriza.sdk.share.wechat.WechatShareApi", "getInstance", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void doLogin() {
        if (wechatLoginApi == null) {
            return;
        }
        try {
            // The method is resolved by name and exact parameter types on the object's runtime
            // class; if that fails, the exception is only printed.
            Reflection.invokeMethod(wechatLoginApi.getClass(), "doLogin", wechatLoginApi, new Class[]{Activity.class}, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleLoginResult(int requestCode, int resultCode, Intent intent) {
        if (wechatLoginApi == null) {
            return;
        }
        try {
            Reflection.invokeMethod(wechatLoginApi.getClass(), "handleLoginResult", wechatLoginApi, new Class[]{int.class, int.class, Intent.class}, requestCode, resultCode, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void doShare() {
        if (wechatShareApi == null) {
            return;
        }
        try {
            Reflection.invokeMethod(wechatShareApi.getClass(), "doShare", wechatShareApi, new Class[]{Activity.class}, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleShareResult(Intent intent) {
        if (wechatShareApi == null) {
            return;
        }
        try {
            Reflection.invokeMethod(wechatShareApi.getClass(), "handleShareResult", wechatShareApi, new Class[]{Intent.class}, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Intent newIntent(Context context, int type) {
        Intent intent = new Intent(context, WechatCallbackActivity.class);
        // An Application context has no task to start into, so it needs the new-task flag, while
        // Activity callers keep their own task.
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(WechatConfig.WECHAT_CALLBACK_TYPE_KEY, type);
        return intent;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mType == WechatConfig.CALLBACK_TYPE_LOGIN) {
            handleLoginResult(requestCode, resultCode, data);
        } else if (mType == WechatConfig.CALLBACK_TYPE_SHARE) {
            handleShareResult(data);
        }
        finish();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wechatLoginApi = getWechatLoginApi();
        wechatShareApi = getWechatShareApi();
        mIsNew = true;
        Intent intent = getIntent();
        // A missing extra falls back to the result type, which treats this launch as a delivered
        // result.
        mType = intent.getIntExtra(WechatConfig.WECHAT_CALLBACK_TYPE_KEY, WechatConfig.CALLBACK_TYPE_RESULT);
        if (mType == WechatConfig.CALLBACK_TYPE_LOGIN) {
            doLogin();
        } else if (mType == WechatConfig.CALLBACK_TYPE_SHARE) {
            doShare();
        } else {
            // Both handlers get the same intent because its kind is not known here, and RESULT_OK
            // is passed as both the request and result codes.
            handleLoginResult(RESULT_OK, RESULT_OK, getIntent());
            handleShareResult(getIntent());
            finish();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (mType == WechatConfig.CALLBACK_TYPE_LOGIN) {
            // A new intent while a login is pending is passed on with RESULT_CANCELED as both
            // codes.
            handleLoginResult(RESULT_CANCELED, RESULT_CANCELED, intent);
        } else if (mType == WechatConfig.CALLBACK_TYPE_SHARE) {
            handleShareResult(intent);
        }
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume follows onCreate and only consumes the flag; any later resume finishes
        // the activity.
        if (mIsNew) {
            mIsNew = false;
        } else {
            finish();
        }
    }

}
