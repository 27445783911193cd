/*
 * Maps group names "sdk_social" and "social" to their group classes. The keys differ, so the order
 * of the two puts does not matter.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$social implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    routes.put("sdk_social", ARouter$$Group$$sdk_social.class);
    routes.put("social", ARouter$$Group$$social.class);
  }
}
