/*
 * Maps the IModuleService interface name to the ReportCtkModuleService meta, whose path and group
 * match ARouter$$Group$$sdk_report_ctk.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IProviderGroup;
import com.ixriza.sdk.report.ctk.ReportCtkModuleService;

import java.util.Map;

public class ARouter$$Providers$$reportctk implements IProviderGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> providers) {
    // Five other provider groups share this key. In a common map only the last put for it remains.
    providers.put("com.ixriza.sdk.config.IModuleService", RouteMeta.build(RouteType.PROVIDER, ReportCtkModuleService.class, "/sdk_report_ctk/init", "sdk_report_ctk", null, -1, Integer.MIN_VALUE));
  }
}
