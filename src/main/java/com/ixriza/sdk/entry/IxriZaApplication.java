/*
 * Runs the two install steps at the earliest points Android gives an application: MultiDex in
 * attachBaseContext and the SDK setup in onCreate.
 */
package com.ixriza.sdk.entry;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.alibaba.android.arouter.launcher.ARouter;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.core.IxriZaCore;

/**
 * Installs the SDK into an application. A game either extends this class or calls the two static
 * steps from its own application class.
 */
public class IxriZaApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex has to be installed here, before any class from a secondary dex is loaded, and
        // that includes the SDK classes used in onCreate.
        installMultiDex(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        installOneMTSDK(this);
    }

    public static void installMultiDex(Context context) {
        MultiDex.install(context);
    }

    /**
     * Stores the application for the SDK and starts the router. The device identifier is not
     * touched here, so that the China flag set after this call still decides its provider.
     */
    public static void installOneMTSDK(Application application) {
        // The application is stored first, before the HTTP client and the router start.
        IxriZaCore.setApplication(application);
        IxriZaHttp.getInstance().init(application);
        // ARouter must be initialised before any routed service, such as EntryProviderServiceImpl,
        // is looked up.
        ARouter.init(application);
    }
}
