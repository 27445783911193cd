/*
 * Maps group names "push" and "sdk_push_base" to the group classes that hold "/push/token" and
 * "/sdk_push_base/init/".
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$pushbase implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    routes.put("push", ARouter$$Group$$push.class);
    routes.put("sdk_push_base", ARouter$$Group$$sdk_push_base.class);
  }
}
