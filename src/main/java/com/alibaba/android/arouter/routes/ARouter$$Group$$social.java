/*
 * Adds the "/social/action" provider route to the path-keyed atlas map, pointing at
 * SocialActionProviderServiceImpl in group "social".
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.ixriza.sdk.social.SocialActionProviderServiceImpl;

import java.util.Map;

public class ARouter$$Group$$social implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The group is the path's first segment, "social" from "/social/action". It equals the key
    // ARouter$$Root$$social uses to reach this class.
    atlas.put("/social/action", RouteMeta.build(RouteType.PROVIDER, SocialActionProviderServiceImpl.class, "/social/action", "social", null, -1, Integer.MIN_VALUE));
  }
}
