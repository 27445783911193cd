/*
 * Opens the third-party login screen through the EntryProviderService that ServiceManager returns.
 * Nothing happens when no such service is registered.
 */
package com.ixriza.sdk.core.provider;

import app.router.api.service.launcher.ServiceManager;

import com.ixriza.sdk.service.provider.EntryProviderService;

public class EntryProvider {
    //region 打开第三方登录界面

    public static void openThirdPartyLoginActivity(boolean skipFromLogin) {
        EntryProviderService service = ServiceManager.getInstance().getService(EntryProviderService.class);
        if (service != null) {
            service.openThirdPartyLoginActivity(skipFromLogin);
        }
    }
    //endregion
}
