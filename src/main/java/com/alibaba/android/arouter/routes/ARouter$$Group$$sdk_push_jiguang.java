/*
 * Adds the "/sdk_push_jiguang/init/" provider route to the path-keyed atlas map, pointing at
 * JPushModuleService in group "sdk_push_jiguang".
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.ixriza.sdk.push.jpush.JPushModuleService;

import java.util.Map;

public class ARouter$$Group$$sdk_push_jiguang implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The path keeps the trailing slash to match ARouter$$Providers$$pushjiguang, and the group
    // name equals the key in ARouter$$Root$$pushjiguang.
    atlas.put("/sdk_push_jiguang/init/", RouteMeta.build(RouteType.PROVIDER, JPushModuleService.class, "/sdk_push_jiguang/init/", "sdk_push_jiguang", null, -1, Integer.MIN_VALUE));
  }
}
