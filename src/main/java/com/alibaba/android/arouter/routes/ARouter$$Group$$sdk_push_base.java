/*
 * Adds the "/sdk_push_base/init/" provider route to the path-keyed atlas map, pointing at
 * PushBaseModuleService in group "sdk_push_base".
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.ixriza.sdk.push.base.PushBaseModuleService;

import java.util.Map;

public class ARouter$$Group$$sdk_push_base implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The path ends in a slash, and the key, the meta's path and the copy in
    // ARouter$$Providers$$pushbase all keep it identically.
    atlas.put("/sdk_push_base/init/", RouteMeta.build(RouteType.PROVIDER, PushBaseModuleService.class, "/sdk_push_base/init/", "sdk_push_base", null, -1, Integer.MIN_VALUE));
  }
}
