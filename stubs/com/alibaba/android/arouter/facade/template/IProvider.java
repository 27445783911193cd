// Stand-in for ARouter's provider template (arouter-api): a service created once and given the context.
package com.alibaba.android.arouter.facade.template;

import android.content.Context;

public interface IProvider {
    void init(Context context);
}
