/*
 * Maps group name "sdk_push_jiguang" to ARouter$$Group$$sdk_push_jiguang, which holds the
 * "/sdk_push_jiguang/init/" route.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$pushjiguang implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    routes.put("sdk_push_jiguang", ARouter$$Group$$sdk_push_jiguang.class);
  }
}
