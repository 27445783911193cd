/*
 * Registers SocialActionProviderServiceImpl and SocialModuleService by interface name. Their metas
 * equal those held in ARouter$$Group$$social and ARouter$$Group$$sdk_social.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IProviderGroup;
import com.ixriza.sdk.social.SocialActionProviderServiceImpl;
import com.ixriza.sdk.social.SocialModuleService;

import java.util.Map;

public class ARouter$$Providers$$social implements IProviderGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> providers) {
    // The key is the SocialActionProviderService interface name, and path "/social/action" with
    // group "social" matches ARouter$$Group$$social.
    providers.put("com.ixriza.sdk.service.provider.SocialActionProviderService", RouteMeta.build(RouteType.PROVIDER, SocialActionProviderServiceImpl.class, "/social/action", "social", null, -1, Integer.MIN_VALUE));
    // The IModuleService key also appears in five other provider groups. A shared map keeps
    // whichever of them is put last.
    providers.put("com.ixriza.sdk.config.IModuleService", RouteMeta.build(RouteType.PROVIDER, SocialModuleService.class, "/sdk_social/init", "sdk_social", null, -1, Integer.MIN_VALUE));
  }
}
