// Stand-in for ARouter's runtime (arouter-api), which finds the checked-in route tables only through its
// Gradle plugin or an APK's dex files. This one loads the ARouter$$Root$$* and ARouter$$Providers$$*
// tables of com.alibaba.android.arouter.routes from the class path at init.
package com.alibaba.android.arouter.launcher;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IProvider;
import com.alibaba.android.arouter.facade.template.IProviderGroup;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;

public class ARouter {

    private static final String ROUTES_PACKAGE = "com.alibaba.android.arouter.routes";
    private static final ARouter INSTANCE = new ARouter();

    private Context context;
    private final Map<String, Class<? extends IRouteGroup>> groupsIndex = new HashMap<>();
    private final Map<String, RouteMeta> routes = new HashMap<>();
    private final Map<String, RouteMeta> providersIndex = new HashMap<>();
    private final Map<Class<?>, IProvider> providers = new HashMap<>();

    /**
     * getInstance never throws here, and the init check runs only when a route or provider is
     * looked up. ARouter's getInstance throws an InitException before init.
     */
    public static ARouter getInstance() {
        return INSTANCE;
    }

    public static synchronized void init(Application application) {
        INSTANCE.context = application;
        try {
            for (String table : tableClassNames()) {
                Object instance = Class.forName(ROUTES_PACKAGE + "." + table).newInstance();
                if (instance instanceof IRouteRoot) {
                    ((IRouteRoot) instance).loadInto(INSTANCE.groupsIndex);
                } else if (instance instanceof IProviderGroup) {
                    ((IProviderGroup) instance).loadInto(INSTANCE.providersIndex);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("ARouter init failed", e);
        }
    }

    public Postcard build(String path) {
        return new Postcard(path);
    }

    /** Navigates to a path: a provider is created once and returned, an activity is started. */
    public synchronized Object navigation(Postcard postcard) {
        RouteMeta meta = route(postcard.getPath());
        if (meta == null) {
            return null;
        }
        if (meta.getType() == RouteType.PROVIDER) {
            return provider(meta);
        }
        if (meta.getType() == RouteType.ACTIVITY) {
            // The activity is started at once with only FLAG_ACTIVITY_NEW_TASK, since this stub's
            // Postcard carries no extras or flags. ARouter also passes the postcard's extras and
            // flags and starts the activity on the main thread.
            Intent intent = new Intent(context, meta.getDestination());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        return null;
    }

    /** The provider registered under the service interface's name, or null. */
    @SuppressWarnings("unchecked")
    public synchronized <T> T navigation(Class<? extends T> service) {
        // Only the full interface name is looked up. When the full name has no provider, ARouter
        // also tries the simple name.
        RouteMeta meta = providersIndex.get(service.getName());
        return meta == null ? null : (T) provider(meta);
    }

    private RouteMeta route(String path) {
        checkInit();
        RouteMeta meta = routes.get(path);
        if (meta == null && path != null && path.startsWith("/")) {
            String group = path.substring(1).split("/")[0];
            Class<? extends IRouteGroup> table = groupsIndex.remove(group);
            if (table != null) {
                try {
                    table.newInstance().loadInto(routes);
                } catch (Exception e) {
                    throw new IllegalStateException("cannot load route group " + group, e);
                }
                meta = routes.get(path);
            }
        }
        return meta;
    }

    private IProvider provider(RouteMeta meta) {
        checkInit();
        IProvider provider = providers.get(meta.getDestination());
        if (provider == null) {
            try {
                provider = (IProvider) meta.getDestination().newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("cannot create provider " + meta.getDestination(), e);
            }
            provider.init(context);
            providers.put(meta.getDestination(), provider);
        }
        return provider;
    }

    private void checkInit() {
        if (context == null) {
            throw new IllegalStateException("ARouter::init has not been called");
        }
    }

    private static List<String> tableClassNames() throws IOException {
        List<String> names = new ArrayList<>();
        String dir = ROUTES_PACKAGE.replace('.', '/');
        Enumeration<URL> urls = ARouter.class.getClassLoader().getResources(dir);
        while (urls.hasMoreElements()) {
            URL url = urls.nextElement();
            if ("jar".equals(url.getProtocol())) {
                Enumeration<JarEntry> entries = ((JarURLConnection) url.openConnection()).getJarFile().entries();
                while (entries.hasMoreElements()) {
                    String name = entries.nextElement().getName();
                    if (name.startsWith(dir + "/") && name.indexOf('/', dir.length() + 1) < 0) {
                        addTable(names, name.substring(dir.length() + 1));
                    }
                }
            } else {
                String[] files = new File(URLDecoder.decode(url.getPath(), "UTF-8")).list();
                if (files != null) {
                    for (String file : files) {
                        addTable(names, file);
                    }
                }
            }
        }
        return names;
    }

    private static void addTable(List<String> names, String file) {
        if ((file.startsWith("ARouter$$Root$$") || file.startsWith("ARouter$$Providers$$"))
                && file.endsWith(".class") && !names.contains(file.substring(0, file.length() - 6))) {
            names.add(file.substring(0, file.length() - 6));
        }
    }
}
