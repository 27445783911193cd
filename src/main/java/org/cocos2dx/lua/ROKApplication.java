/*
 * An application class that runs the SDK's multidex install once the base context is attached,
 * then runs the SDK install in onCreate and turns on its China-version flag.
 */
package org.cocos2dx.lua;

import android.content.Context;

import com.anduc.GameApplication;
import com.ixriza.sdk.entry.IxriZaApplication;
import com.ixriza.sdk.entry.OneMTSDK;

public class ROKApplication extends GameApplication
{
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        //初期化SDK
        IxriZaApplication.installMultiDex(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //初期化SDK
        IxriZaApplication.installOneMTSDK(this);
        // This runs after installOneMTSDK, so the flag is applied to an already installed SDK.
        OneMTSDK.setChinaVersion(true);
    }
}
