/*
 * Maps group name "sdk_report_ctk" to ARouter$$Group$$sdk_report_ctk, which holds the
 * "/sdk_report_ctk/init" route.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$reportctk implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    routes.put("sdk_report_ctk", ARouter$$Group$$sdk_report_ctk.class);
  }
}
