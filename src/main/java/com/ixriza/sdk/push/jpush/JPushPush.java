/*
 * Singleton push provider built on the JPush client. It starts the JPush client and supplies its
 * registration ID as the push token to the BasePush machinery. initialize must run before
 * fetchToken, because the token lookup uses the context stored there.
 */
package com.ixriza.sdk.push.jpush;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.push.base.BasePush;

public class JPushPush extends BasePush {
    private Context context;

    public void initialize(Context context) {
        this.context = context;
        // 非正式环境开启日志
        JPushInterface.setDebugMode(!IxriZaCore.isHttpEnvironmentReleaseMode());
        JPushInterface.init(context);
        // Asks the inherited token refresh to run once, right after the JPush client is started.
        refreshToken(null);
    }

    @Override
    public String fetchToken() throws Exception{
        // Reads the JPush registration ID with the context saved by initialize. Before initialize,
        // that context is still null.
        return JPushInterface.getRegistrationID(context);
    }

    private JPushPush() {

    }

    public static JPushPush getInstance() {
        return JPushHolder.get();
    }

    /**
     * Holder idiom: the single JPushPush is created when this nested class is first loaded, which
     * happens on the first getInstance call.
     */
    public static class JPushHolder {
        private static JPushPush instance = new JPushPush();

        private JPushHolder() {
        }

        public static JPushPush get() {
            return instance;
        }
    }
}
