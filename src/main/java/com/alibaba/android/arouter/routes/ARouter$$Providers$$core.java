/*
 * Maps the IModuleService interface name to the CoreModuleService meta in the type-keyed providers
 * map.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IProviderGroup;
import com.ixriza.sdk.core.CoreModuleService;

import java.util.Map;

public class ARouter$$Providers$$core implements IProviderGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> providers) {
    // Five other provider groups put this same IModuleService key. If they share one map, put
    // keeps only the last call's value.
    providers.put("com.ixriza.sdk.config.IModuleService", RouteMeta.build(RouteType.PROVIDER, CoreModuleService.class, "/sdk_core/init", "sdk_core", null, -1, Integer.MIN_VALUE));
  }
}
