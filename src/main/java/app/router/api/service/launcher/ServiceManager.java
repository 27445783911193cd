/*
 * Singleton front to ARouter's service lookup. getService asks the router for the provider
 * registered for an interface and turns any exception from that lookup into null, so callers test
 * for null instead of catching.
 */
package app.router.api.service.launcher;

import com.alibaba.android.arouter.launcher.ARouter;

/**
 * Looks up a cross-module service by its interface through ARouter. A service that is not
 * registered, or a router that is not ready, gives null.
 */
public class ServiceManager {

    private static final ServiceManager INSTANCE = new ServiceManager();

    public static ServiceManager getInstance() {
        return INSTANCE;
    }

    public <T> T getService(Class<T> service) {
        try {
            return ARouter.getInstance().navigation(service);
        } catch (Exception e) {
            return null;
        }
    }
}
