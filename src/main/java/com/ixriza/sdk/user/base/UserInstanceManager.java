/*
 * Singleton that fans out login lifecycle events to every registered IUserInstance, in
 * registration order. LoginManager calls these methods as logins start, succeed or fail and as
 * session checks fail. Instances can be added but not removed. Nothing here is synchronized.
 */
package com.ixriza.sdk.user.base;

import com.ixriza.sdk.user.base.model.AccountInfo;

import java.util.ArrayList;
import java.util.List;

public class UserInstanceManager {

    /**
     * Plain ArrayList. Registering during a dispatch loop would throw
     * ConcurrentModificationException.
     */
    private List<IUserInstance> userInstanceList = new ArrayList<>();

    private UserInstanceManager() {
    }

    public static UserInstanceManager getInstance() {
        return InstanceHolder.getInstance();
    }

    public void onBeforeLogin() {
        for (IUserInstance userInstance : userInstanceList) {
            userInstance.onBeforeLogin();
        }
    }

    public void onRemoteLoginFailed() {
        for (IUserInstance userInstance : userInstanceList) {
            userInstance.onRemoteLoginFailed();
        }
    }

    public void onRemoteLoginSuccess(AccountInfo accountInfo) {
        for (IUserInstance userInstance : userInstanceList) {
            userInstance.onRemoteLoginSuccess(accountInfo);
        }
    }

    public void onRemoteVerifySessionIdFailed(String account) {
        for (IUserInstance userInstance : userInstanceList) {
            userInstance.onRemoteVerifySessionIdFailed(account);
        }
    }

    /**
     * Null and already-registered instances are ignored, so each instance receives an event at
     * most once.
     */
    public void registerUserInstance(IUserInstance userInstance) {
        if (userInstance != null && !userInstanceList.contains(userInstance)) {
            userInstanceList.add(userInstance);
        }
    }

    public static class InstanceHolder {

        private static final UserInstanceManager instance = new UserInstanceManager();

        private InstanceHolder() {}

        public static UserInstanceManager getInstance() {
            return instance;
        }
    }

}
