/*
 * Adds the "/sdk_core/init" provider route to the path-keyed atlas map, pointing at
 * CoreModuleService in group "sdk_core".
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.ixriza.sdk.core.CoreModuleService;

import java.util.Map;

public class ARouter$$Group$$sdk_core implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // ARouter$$Providers$$core stores the same meta under the IModuleService interface name, so
    // path and type lookups agree.
    atlas.put("/sdk_core/init", RouteMeta.build(RouteType.PROVIDER, CoreModuleService.class, "/sdk_core/init", "sdk_core", null, -1, Integer.MIN_VALUE));
  }
}
