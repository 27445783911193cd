// Stand-in for ARouter's route-table template (arouter-api): tables the checked-in routes implement.
package com.alibaba.android.arouter.facade.template;

import java.util.Map;

public interface IRouteRoot {
    void loadInto(Map<String, Class<? extends IRouteGroup>> routes);
}
