/*
 * Maps the IModuleService interface name to the JPushModuleService meta, whose path keeps the
 * trailing slash used in ARouter$$Group$$sdk_push_jiguang.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IProviderGroup;
import com.ixriza.sdk.push.jpush.JPushModuleService;

import java.util.Map;

public class ARouter$$Providers$$pushjiguang implements IProviderGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> providers) {
    // Five other provider groups share this key. In a common map the latest put replaces the
    // earlier ones.
    providers.put("com.ixriza.sdk.config.IModuleService", RouteMeta.build(RouteType.PROVIDER, JPushModuleService.class, "/sdk_push_jiguang/init/", "sdk_push_jiguang", null, -1, Integer.MIN_VALUE));
  }
}
