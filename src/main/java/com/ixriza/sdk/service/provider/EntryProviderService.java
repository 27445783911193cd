/*
 * Router provider contract, found by its path constant, that opens the third-party login screen.
 */
package com.ixriza.sdk.service.provider;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface EntryProviderService extends IProvider {
    String ENTRY_ACTION_PATH = "/entry/action";

    void openThirdPartyLoginActivity(boolean skipFromLogin);
}
