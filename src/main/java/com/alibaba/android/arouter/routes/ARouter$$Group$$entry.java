/*
 * Adds the "/entry/action" provider route to the path-keyed atlas map, pointing at
 * EntryProviderServiceImpl in group "entry".
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.ixriza.sdk.entry.EntryProviderServiceImpl;

import java.util.Map;

public class ARouter$$Group$$entry implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The key equals the meta's path, and group "entry" is the name ARouter$$Root$$entry maps to
    // this class.
    atlas.put("/entry/action", RouteMeta.build(RouteType.PROVIDER, EntryProviderServiceImpl.class, "/entry/action", "entry", null, -1, Integer.MIN_VALUE));
  }
}
