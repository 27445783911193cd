/*
 * Adds the "/push/token" provider route to the path-keyed atlas map, pointing at
 * PushTokenProviderServiceImpl in group "push".
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.ixriza.sdk.push.base.PushTokenProviderServiceImpl;

import java.util.Map;

public class ARouter$$Group$$push implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // ARouter$$Providers$$pushbase builds an identical meta keyed by interface name, so both
    // lookups reach the same class.
    atlas.put("/push/token", RouteMeta.build(RouteType.PROVIDER, PushTokenProviderServiceImpl.class, "/push/token", "push", null, -1, Integer.MIN_VALUE));
  }
}
