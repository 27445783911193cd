// Stand-in for the channel SDK's (com.anduc) result callback: the channel is not part of this project.
package com.anduc;

public interface BaseCallBack {

    void onSuccess(Object... args);

    void onFailed(Object... args);
}
