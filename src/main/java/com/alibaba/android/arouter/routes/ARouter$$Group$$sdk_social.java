/*
 * Adds the "/sdk_social/init" provider route to the path-keyed atlas map, pointing at
 * SocialModuleService in group "sdk_social".
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.ixriza.sdk.social.SocialModuleService;

import java.util.Map;

public class ARouter$$Group$$sdk_social implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // ARouter$$Root$$social maps "sdk_social" to this class, and ARouter$$Providers$$social
    // repeats the meta under the IModuleService name.
    atlas.put("/sdk_social/init", RouteMeta.build(RouteType.PROVIDER, SocialModuleService.class, "/sdk_social/init", "sdk_social", null, -1, Integer.MIN_VALUE));
  }
}
