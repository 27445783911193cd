/*
 * Constants naming a WeChat entry route path, the key that carries its callback type, and three
 * callback type values.
 */
package com.ixriza.sdk.config;

/**
 * 微信相关配置
 */
public class WechatConfig {

    public static final String WECHAT_ENTRY_PATH = "/sdk_entry/wechat";
    public static final String WECHAT_CALLBACK_TYPE_KEY = "wechat_callback_type";

    public static final int CALLBACK_TYPE_RESULT = 0;
    public static final int CALLBACK_TYPE_LOGIN = 1;
    public static final int CALLBACK_TYPE_SHARE = 2;
}
