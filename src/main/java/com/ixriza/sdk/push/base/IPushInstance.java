package com.ixriza.sdk.push.base;

/**
 * 推送服务接口
 */

public interface IPushInstance {

    /**
     * 获取推送token
     *
     * @return 推送token
     */
    String getToken();

    /**
     * 该推送服务是否可用
     */
    boolean isAvailable();

    /**
     * 刷新推送token
     *
     * @param tokenListener token刷新回调
     */
    void refreshToken(OnTokenRefreshedListener tokenListener);

    /**
     * 推送接口token刷新监听器
     */
    interface OnTokenRefreshedListener {
        /**
         * With BasePush, this receives only a non-empty token that differs from the previous one.
         */
        void onTokenRefreshed(String token);
    }
}
