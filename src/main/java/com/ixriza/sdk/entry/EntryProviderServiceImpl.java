/*
 * Registered with ARouter under the entry path. Modules that only know the EntryProviderService
 * interface can then open entry screens without depending on this module.
 */
package com.ixriza.sdk.entry;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.entry.activity.ActivityLauncher;
import com.ixriza.sdk.service.provider.EntryProviderService;

/**
 * Routed service through which other modules open the entry module's screens. init does nothing.
 */
@Route(path = EntryProviderService.ENTRY_ACTION_PATH)
public class EntryProviderServiceImpl implements EntryProviderService {

    @Override
    public void init(Context context) {

    }

    /**
     * Opens the third-party login dialog from the game activity, or from the application when the
     * game activity is not known yet.
     */
    @Override
    public void openThirdPartyLoginActivity(boolean skipFromLogin) {
        // Prefers an activity context. The application context is the fallback for calls made
        // before a game activity is set.
        Context context = IxriZaCore.getGameActivity() != null ? IxriZaCore.getGameActivity() : IxriZaCore.getApplicationContext();
        ActivityLauncher.launchThirdPartyLogin(context, skipFromLogin);
    }
}
