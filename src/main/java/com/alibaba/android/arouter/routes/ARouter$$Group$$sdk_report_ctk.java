/*
 * Adds the "/sdk_report_ctk/init" provider route to the path-keyed atlas map, pointing at
 * ReportCtkModuleService in group "sdk_report_ctk".
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.ixriza.sdk.report.ctk.ReportCtkModuleService;

import java.util.Map;

public class ARouter$$Group$$sdk_report_ctk implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // ARouter$$Providers$$reportctk stores this meta under the IModuleService name, so path and
    // interface lookups resolve to one class.
    atlas.put("/sdk_report_ctk/init", RouteMeta.build(RouteType.PROVIDER, ReportCtkModuleService.class, "/sdk_report_ctk/init", "sdk_report_ctk", null, -1, Integer.MIN_VALUE));
  }
}
