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
     * @param gameId   玩家当前登录的游戏Id
     * @param areaId   当前登录玩家的角色区域id
     * @param roleId   当前登录玩家的角色id
     * @param roleName 当前登录玩家的角色名称
     */
    void updateGamePlayer(String gameId, String areaId, String roleId, String roleName);

    /**
     * 打开反馈页面
     *
     * @param activity 上下文实例
     * @param returnTo 返回页面
     */
    void openFeedback(Activity activity, String returnTo);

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
