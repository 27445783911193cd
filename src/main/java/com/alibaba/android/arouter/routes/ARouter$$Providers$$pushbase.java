/*
 * Registers two providers by interface name, the push token service and PushBaseModuleService.
 * Each meta equals the one its path group holds.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IProviderGroup;
import com.ixriza.sdk.push.base.PushBaseModuleService;
import com.ixriza.sdk.push.base.PushTokenProviderServiceImpl;

import java.util.Map;

public class ARouter$$Providers$$pushbase implements IProviderGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> providers) {
    // This is the same meta as in ARouter$$Group$$push, stored under the PushTokenProviderService
    // name.
    providers.put("com.ixriza.sdk.service.provider.PushTokenProviderService", RouteMeta.build(RouteType.PROVIDER, PushTokenProviderServiceImpl.class, "/push/token", "push", null, -1, Integer.MIN_VALUE));
    // The core, jiguang, report base, report ctk and social provider groups use this
    // IModuleService key too. With one shared map, whichever loadInto runs last decides which
    // class remains.
    providers.put("com.ixriza.sdk.config.IModuleService", RouteMeta.build(RouteType.PROVIDER, PushBaseModuleService.class, "/sdk_push_base/init/", "sdk_push_base", null, -1, Integer.MIN_VALUE));
  }
}
