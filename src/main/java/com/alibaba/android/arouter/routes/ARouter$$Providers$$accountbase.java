/*
 * Maps the user-info service interface name to the UserInfoProviderServiceImpl meta, so the router
 * can find this provider by type instead of by path.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IProviderGroup;
import com.ixriza.sdk.user.base.UserInfoProviderServiceImpl;

import java.util.Map;

public class ARouter$$Providers$$accountbase implements IProviderGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> providers) {
    // Path "/user/info" and group "user" match ARouter$$Group$$user, so a path lookup reaches the
    // same class.
    providers.put("com.ixriza.sdk.service.provider.UserInfoProviderService", RouteMeta.build(RouteType.PROVIDER, UserInfoProviderServiceImpl.class, "/user/info", "user", null, -1, Integer.MIN_VALUE));
  }
}
