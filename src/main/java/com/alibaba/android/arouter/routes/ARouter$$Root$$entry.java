/*
 * Maps group names "entry" and "sdk_entry" to the group classes that hold "/entry/action" and
 * "/sdk_entry/wechat".
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$entry implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    routes.put("entry", ARouter$$Group$$entry.class);
    routes.put("sdk_entry", ARouter$$Group$$sdk_entry.class);
  }
}
