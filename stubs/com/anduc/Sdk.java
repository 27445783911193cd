// Stand-in for the channel SDK's (com.anduc) entry: exit has no channel dialog here, so it is confirmed
// at once and the exit hook the game registers is told on the main thread.
package com.anduc;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Sdk {

    private static final Sdk INSTANCE = new Sdk();

    private BaseCallBack exitCallBack;

    public static Sdk getInstance() {
        return INSTANCE;
    }

    public void setExitCallBack(BaseCallBack callBack) {
        exitCallBack = callBack;
    }

    public void exit(Activity activity) {
        final BaseCallBack callBack = exitCallBack;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.onSuccess();
                }
            }
        });
    }
}
