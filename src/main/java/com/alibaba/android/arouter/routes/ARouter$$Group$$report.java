/*
 * Adds the "/report/report" provider route to the path-keyed atlas map, pointing at
 * ReportProviderServiceImpl in group "report".
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.ixriza.sdk.report.base.ReportProviderServiceImpl;

import java.util.Map;

public class ARouter$$Group$$report implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // RouteMeta.build takes its arguments by position: a null parameter map, priority -1 and extra
    // Integer.MIN_VALUE. ARouter$$Root$$reportbase lists "report".
    atlas.put("/report/report", RouteMeta.build(RouteType.PROVIDER, ReportProviderServiceImpl.class, "/report/report", "report", null, -1, Integer.MIN_VALUE));
  }
}
