/*
 * Adds the "/user/info" provider route to the path-keyed atlas map, pointing at
 * UserInfoProviderServiceImpl in group "user".
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.ixriza.sdk.user.base.UserInfoProviderServiceImpl;

import java.util.Map;

public class ARouter$$Group$$user implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Group "user" is registered by ARouter$$Root$$accountbase, so the root's name and the group
    // name differ here.
    atlas.put("/user/info", RouteMeta.build(RouteType.PROVIDER, UserInfoProviderServiceImpl.class, "/user/info", "user", null, -1, Integer.MIN_VALUE));
  }
}
