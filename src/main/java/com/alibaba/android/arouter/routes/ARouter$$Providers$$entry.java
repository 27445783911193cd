/*
 * Maps the EntryProviderService interface name to the EntryProviderServiceImpl meta so the
 * provider can be found by type; its path "/entry/action" matches ARouter$$Group$$entry.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IProviderGroup;
import com.ixriza.sdk.entry.EntryProviderServiceImpl;

import java.util.Map;

public class ARouter$$Providers$$entry implements IProviderGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> providers) {
    // The key is a fully qualified interface name, unlike the path keys in the group classes.
    providers.put("com.ixriza.sdk.service.provider.EntryProviderService", RouteMeta.build(RouteType.PROVIDER, EntryProviderServiceImpl.class, "/entry/action", "entry", null, -1, Integer.MIN_VALUE));
  }
}
