/*
 * Adds the "/sdk_entry/wechat" route to the atlas map as an ACTIVITY, the one activity route among
 * these groups, targeting WechatCallbackActivity.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.ixriza.sdk.entry.activity.WechatCallbackActivity;

import java.util.Map;

public class ARouter$$Group$$sdk_entry implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // RouteType.ACTIVITY means navigating to this path starts the activity rather than handing
    // back a provider instance.
    atlas.put("/sdk_entry/wechat", RouteMeta.build(RouteType.ACTIVITY, WechatCallbackActivity.class, "/sdk_entry/wechat", "sdk_entry", null, -1, Integer.MIN_VALUE));
  }
}
