/*
 * Maps group names "report" and "sdk_report_base" to their group classes. Each key equals the
 * group string inside that class's meta.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$reportbase implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    routes.put("report", ARouter$$Group$$report.class);
    routes.put("sdk_report_base", ARouter$$Group$$sdk_report_base.class);
  }
}
