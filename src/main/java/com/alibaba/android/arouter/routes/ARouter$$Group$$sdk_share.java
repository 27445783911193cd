/*
 * Route table of the sdk_share group. loadInto registers path /sdk_share/init as a provider route
 * backed by ShareModuleService, which ARouter fills in when that group is first needed.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.ixriza.sdk.share.base.ShareModuleService;

import java.util.Map;

public class ARouter$$Group$$sdk_share implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/sdk_share/init", RouteMeta.build(RouteType.PROVIDER, ShareModuleService.class, "/sdk_share/init", "sdk_share", null, -1, Integer.MIN_VALUE));
  }
}
