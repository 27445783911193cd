/*
 * Adds the "/sdk_report_base/init" provider route to the path-keyed atlas map, pointing at
 * ReportBaseModuleService in group "sdk_report_base".
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.ixriza.sdk.report.base.ReportBaseModuleService;

import java.util.Map;

public class ARouter$$Group$$sdk_report_base implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // This is the same meta as the second entry in ARouter$$Providers$$reportbase, reached here by
    // path rather than by interface name.
    atlas.put("/sdk_report_base/init", RouteMeta.build(RouteType.PROVIDER, ReportBaseModuleService.class, "/sdk_report_base/init", "sdk_report_base", null, -1, Integer.MIN_VALUE));
  }
}
