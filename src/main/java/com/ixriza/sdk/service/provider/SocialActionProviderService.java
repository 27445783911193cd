package com.ixriza.sdk.service.provider;

import android.app.Activity;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * Social模块的行为提供者接口
 *
 */

public interface SocialActionProviderService extends IProvider {

    /**
     * ARouter path under which the Social module registers its implementation of this provider.
     */
    String SOCIAL_ACTION_PATH = "/social/action";

    /**
     * 更新玩家信息
     *
     * @param role       当前登录玩家的角色
     * @param gameUserId 当前登录玩家的游戏用户id
     * @param serverId   当前登录玩家的服务器id
     * @param avatar     当前登录玩家的头像
     */
    void updateGamePlayer(String role, String gameUserId, String serverId, String avatar);

    /**
     * 打开反馈页面
     *
     * @param activity 上下文实例
     * @param entry    入口
     */
    void openFeedback(Activity activity, String entry);

    /**
     * 打开FAQ问题详情页
     *
     * @param questionId 问题ID
     */
    void openFaqQuestion(String questionId);

    /**
     * 获取Settings的share url
     */
    String getSettingsShareUrl();

    /**
     * 获取Social用户id
     */
    long getSocialUserId();
}
