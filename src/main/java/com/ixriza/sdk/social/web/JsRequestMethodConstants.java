/*
 * Names of the methods that page JavaScript asks the native side to run, grouped by purpose: user
 * and game data, page control, sharing, configuration, device queries, local storage, images and
 * permissions. The string values are the contract with the page scripts, so changing a value
 * breaks the pages that send it. The constant names can be renamed freely. Each value is the exact
 * name in camelCase, and any comparison against it is case-sensitive.
 */
package com.ixriza.sdk.social.web;

/**
 * js请求方法定义
 *
 */

public class JsRequestMethodConstants {

    /**
     * 获取用户信息
     */
    public static final String GET_USER = "getUser";

    /**
     * 获取游戏信息
     */
    public static final String GET_GAME_INFOS = "getGameInfos";

    /**
     * 获取游戏配置
     */
    public static final String GET_GAME_SETTINGS = "getGameSettings";
    /**
     * 获取游戏角色信息
     */
    public static final String GET_GAME_PLAYER = "getGamePlayer";

    /**
     * 关闭当前页面
     */
    public static final String CLOSE_PAGE = "closePage";

    /**
     * 打开游戏商城
     */
    public static final String  OPEN_GAME_MALL = "openGameMall";

    /**
     * 打开游戏活动中心
     */
    public static final String OPEN_GAME_EVENT_CENTER = "openEventCenter";

    /**
     * 打开外部连接
     */
    public static final String OPEN_LINK = "openLink";

    /**
     * 打印日志
     */
    public static final String LOG = "log";

    /**
     * 分享
     */
    public static final String SHARE = "share";

    /**
     * 更多分享
     */
    public static final String MORE_SHARE = "moreShare";

    /**
     * 获取配置
     */
    public static final String GET_CONFIG = "getConfig";

    /**
     * 获取系统设置信息
     */
    public static final String GET_SYS_SETTINGS = "getSysSettings";

    /**
     * 获取服务器配置
     */
    public static final String GET_SERVER_CONFIG = "getServerConfig";
    /**
     * 获取的设备信息
     */
    public static final String GET_DEVICE = "getDevice";

    /**
     * 获取Native Info
     */
    public static final String GET_NATIVE_INFO = "getNativeInfo";

    /**
     * 获取是否已安装App
     */
    public static final String IS_PACKAGE_INSTALLED = "isPackageInstalled";

    /**
     * 打开GooglePlay链接
     */
    public static final String OPEN_GOOGLE_PLAY_LINK = "openGooglePlayLink";

    /**
     * 本地存储相关方法定义
     */

    public static final String LOCAL_STORAGE_SET_ITEM = "localStorageSetItem";

    /**
     * Reads an item back from the native local store, the counterpart of localStorageSetItem.
     */
    public static final String LOCAL_STORAGE_GET_ITEM = "localStorageGetItem";

    /**
     * Deletes an item from the same native local store used by the set and get methods.
     */
    public static final String LOCAL_STORAGE_REMOVE_ITEM = "localStorageRemoveItem";

    /**
     * 图片选择相关
     */
    public static final String CHOOSE_IMAGE = "chooseImage";

    /**
     * Uploads an image and belongs with chooseImage in the image-picking group.
     */
    public static final String UPLOAD_IMAGE = "uploadImage";

    /**
     * 图片保存相关
     */
    public static final String SAVE_IMAGE = "saveImage";

    /**
     * Sent by pages as "isShowAid". It has no description here, so check the handling code before
     * changing it.
     */
    public static final String IS_SHOW_AID = "isShowAid";

    /**
     * 申请权限
     */
    public static final String REQUEST_PERMISSION = "requestPermission";

    /**
     * 申请保存图片权限
     */
    public static final String REQUEST_SD_CARD_PERMISSION = "requestSDCardPermission";

    /**
     * 申请跳转邮箱发送图片的权限
     */
    public static final String REQUEST_SEND_PHOTO_PERMISSION = "requestSendPhotoPermission";

    /**
     * 申请share图片的权限
     */
    public static final String REQUEST_SHARE_PHOTO_PERMISSION = "requestSharePhotoPermission";


}
