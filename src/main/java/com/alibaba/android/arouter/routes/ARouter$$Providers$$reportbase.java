/*
 * Registers the report service and ReportBaseModuleService by interface name. Each meta matches
 * the path entry in ARouter$$Group$$report or ARouter$$Group$$sdk_report_base.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IProviderGroup;
import com.ixriza.sdk.report.base.ReportBaseModuleService;
import com.ixriza.sdk.report.base.ReportProviderServiceImpl;

import java.util.Map;

public class ARouter$$Providers$$reportbase implements IProviderGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> providers) {
    // The key is the ReportProviderService interface name, and path "/report/report" with group
    // "report" matches ARouter$$Group$$report.
    providers.put("com.ixriza.sdk.service.provider.ReportProviderService", RouteMeta.build(RouteType.PROVIDER, ReportProviderServiceImpl.class, "/report/report", "report", null, -1, Integer.MIN_VALUE));
    // Five other provider groups use the same IModuleService key. Put replaces the value, so only
    // one class per key survives in a shared map, and call order decides which.
    providers.put("com.ixriza.sdk.config.IModuleService", RouteMeta.build(RouteType.PROVIDER, ReportBaseModuleService.class, "/sdk_report_base/init", "sdk_report_base", null, -1, Integer.MIN_VALUE));
  }
}
