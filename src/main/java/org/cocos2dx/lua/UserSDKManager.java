/*
 * Bridges the game's Lua scripts to several Android SDKs. Static methods called from Lua hand
 * requests for login, payment, sharing, reporting, FAQ pages, identity checks and language
 * settings to those SDKs, and SDK callbacks return to Lua as calls to named Lua global functions.
 * The only state is the activity stored by init, so init must run before any method that uses it.
 * Requests are mostly posted to the Android UI thread with runOnUiThread, and results bound for
 * Lua are posted with runOnGLThread. The exception is verifyRealName, which posts its whole body
 * to the GL thread and calls Lua directly from the channel callbacks. Results travel as plain
 * strings: empty text, a short code, or a JSON object built with org.json.
 */
package org.cocos2dx.lua;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;

import app.ixriza.idcard.CheckResultCallback;
import app.ixriza.idcard.CheckedStatusCallback;
import app.ixriza.idcard.IdCardAuth;

import com.anduc.BaseCallBack;
import com.anduc.Extend;
import com.anduc.Payment;
import com.anduc.Sdk;
import com.anduc.User;
import com.anduc.entity.GameRoleInfo;
import com.anduc.entity.OrderInfo;
import com.google.gson.JsonParser;
import com.ixriza.ctk.CTKLibrary;
import com.ixriza.sdk.callback.share.ShareCallback;
import com.ixriza.sdk.callback.social.game.GameActionCallback;
import com.ixriza.sdk.callback.social.game.GameSupportAction;
import com.ixriza.sdk.callback.social.message.OnCommunityUnreadMessageCountListener;
import com.ixriza.sdk.callback.social.message.OnEventNoticeUnreadMessageCountListener;
import com.ixriza.sdk.callback.social.message.OnFAQUnreadMessageCountListener;
import com.ixriza.sdk.component.idcard.model.IdCardAuthRequestParamsMap;
import com.ixriza.sdk.core.IxriZaLanguage;
import com.ixriza.sdk.entry.IxriZaAccount;
import com.ixriza.sdk.entry.IxriZaCommunity;
import com.ixriza.sdk.entry.OneMTFAQ;
import com.ixriza.sdk.entry.IxriZaReport;
import com.ixriza.sdk.entry.OneMTSDK;
import com.ixriza.sdk.entry.IxriZaShare;
import com.ixriza.sdk.entry.IxriZaSupport;
import com.ixriza.sdk.user.base.OnUserCallbackListener;
import com.ixriza.sdk.user.base.model.IxriZaUserInfo;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserSDKManager {
    /**
     * Activity shared by every method that posts work or opens an SDK view. It stays null until
     * init assigns it, so those methods throw NullPointerException if Lua calls them first, and a
     * later init call replaces it.
     */
    private static Cocos2dxActivity instance;


    private static final String USER_SDK_MANAGER = "USER_SDK_MANAGER";

    /**
     * Stores the activity, passes the game version read from TargetConfigure to OneMTSDK, then
     * registers listeners. setAppVersion can replace that version later.
     */
    public static void init(final Cocos2dxActivity activity, Bundle bundle, String channel) {
        // Must stay first, because setGameActionCallback below posts through instance at once and
        // would throw on null.
        instance = activity;
        String gameVersionName = TargetConfigure.getAppVersion();
        OneMTSDK.setGameVersion(gameVersionName);

        UserSDKManager.setReloadListener();
        UserSDKManager.setOnBuoyMessageListener();
        UserSDKManager.setGameActionCallback();
    }

    public static void setOnBuoyMessageListener() {
    }

    public static void setOnMessageListener() {
    }

    public static void setReloadListener() {
    }

    public static void showBuoy() {
    }

    //设置相关处理监听事件
    public static void setGameActionCallback() {
        // Registration is posted to the UI thread. The SDK later calls action with a
        // GameSupportAction, which is turned into a one-character code for Lua.
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IxriZaSupport.setGameSupportActionCallback(new GameActionCallback() {
                    @Override
                    public void action(GameSupportAction gameAction) {
                        // An action other than the four checked below leaves the code empty, so
                        // Lua receives "" and has to treat it as unknown.
                        String type = "";
                        if (gameAction == GameSupportAction.OpenGameMall) {
                            //Is used to trigger open the game mall;
                            type = "0";
                        } else if (gameAction == GameSupportAction.OpenEventCenter) {
                            //Is used to trigger open event center;
                            type = "1";
                        } else if (gameAction == GameSupportAction.OpenInfoCenter) {
                            //Is used to trigger open information center;
                            type = "2";
                        } else if (gameAction == GameSupportAction.OpenMailList) {
                            //Is used to trigger open the mailbox list.
                            type = "3";
                        }
                        // Anonymous classes can only capture effectively final locals, and type is
                        // reassigned above, hence this copy.
                        final String finalType = type;
                        // Runs the Lua handler on the GL thread with the code, for example "2"
                        // when the action is OpenInfoCenter.
                        instance.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("userSDKManager_madeleineCallback", finalType);
                            }
                        });
                    }
                });
            }
        });

    }

    /**
     * Sends an empty string to userSDKManager_sdkQuitGameCallBack on the GL thread, telling Lua
     * the exit went through.
     */
    public static void onQuitGameSuccess() {
        instance.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("userSDKManager_sdkQuitGameCallBack", "");
            }
        });
    }

    /**
     * Only starts the channel login on the UI thread and returns nothing. The account result
     * reaches Lua through the listener set up in onUserLoginSuccess.
     */
    public static void login() {

        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                User.getInstance().login(instance);
            }
        });


    }


    /**
     * Asks the channel User object to log out on the UI thread. Lua is told through
     * onQuickSDKUserLogout when that path is taken.
     */
    public static void showAccountLogout(String callbackId) {
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                User.getInstance().logout(instance);
            }
        });
    }

    public static void openFeedback(final String entry, boolean isDirectToFeedback) {
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Opens the FAQ issue list, tagged with the entry text Lua passed in.
                OneMTFAQ.showMyIssues(instance, entry);
            }
        });
    }

    public static void openMadeleinePrice(final String gameUserId, final String entry, final String serverId, final String codes) {
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The SDK takes entry before gameUserId, so the argument order here differs from
                // the Lua-facing signature.
                IxriZaSupport.showLotteryView(instance, entry, gameUserId, serverId, codes);
            }
        });
    }

    public static void openPay() {
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });

    }

    /**
     * questionnaireId is captured without final, which Java allows because it is never reassigned.
     */
    public static void popQuestionnaire(String questionnaireId) {
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IxriZaSupport.showQuestionnaireView(instance, questionnaireId);
            }
        });
    }

    /**
     * Shows the URL in the SDK's H5 page on the UI thread. openSDKWebLink below reaches the same
     * showH5Page call.
     */
    public static void openSDKLink(final String url) {
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IxriZaSupport.showH5Page(url);
            }
        });
    }

    public static void openSDKWebLink(final String weblink) {
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IxriZaSupport.showH5Page(weblink);
            }
        });
    }

    public static void showFAQs() {
        instance.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Opens the full FAQ view. showFAQSection and showSingleFAQ below narrow it to a
                // section code or a single question code.
                OneMTFAQ.showFAQ(instance);
            }
        });
    }

    public static void openNoticeBorad(final String gameUserId, String entry, final String serverId) {
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shows the event notice view for the activity. The SDK call takes only the
                // activity.
                IxriZaSupport.showEventNoticeView(instance);
            }
        });
    }

    public static void showFAQSection(String sectionCode) {

        instance.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                OneMTFAQ.showFAQSection(instance, sectionCode);
            }
        });
    }

    public static void showSingleFAQ(final String questionCode) {

        instance.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                OneMTFAQ.showSingleFAQ(instance, questionCode);
            }
        });
    }

    public static void showUserCenter() {

        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Opens the same switch-account view as showSwitchAccountView below.
                IxriZaAccount.showSwitchAccountView(instance);
            }
        });
    }

    /**
     * For each signing certificate of the app's own package, hashes its bytes with the "SHA"
     * MessageDigest (SHA-1) and Base64-encodes the digest. Runs on the caller's thread, and a
     * missing package or algorithm is only printed.
     */
    public static void showHashKey(final Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // A 20-byte SHA-1 digest gives 28 Base64 characters, and Base64.DEFAULT adds a
                // trailing newline after them.
                String log = "\u54c8\u5e0c>>>>" + Base64.encodeToString(md.digest(), Base64.DEFAULT);

            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    public static void showSwitchAccountView() {
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IxriZaAccount.showSwitchAccountView(instance);

            }
        });
    }

    public static void showSocial() {
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only channel type 23 calls extended function 104. On any other channel this does
                // nothing.
                int channelType = Extend.getInstance().getChannelType();
                if (channelType == 23) {
                    Extend.getInstance().callFunction(instance, 104);
                }
            }
        });
    }

    /**
     * Unlike most methods here, runs on the caller's thread: it builds the role and order objects
     * and starts the channel payment.
     */
    public static void Pay(String rid, final String goodName, String price, final String currency, String orderID,
                           final String kid,
                           final String playerName,
                           final String uid,
                           final String playerLv,
                           final String vipLv,
                           final String goldNum,
                           final String allianceName,
                           String serverIP,
                           final String createTime
    ) {


        // price must be integer text. "600" gives an amount of 600, while "6.00" or "" throws
        // NumberFormatException before any payment starts.
        int intPrice = Integer.parseInt(price);
        GameRoleInfo gameRoleInfo = new GameRoleInfo();
        // kid fills both the server id and the server name.
        gameRoleInfo.setServerID(kid);
        gameRoleInfo.setServerName(kid);
        gameRoleInfo.setGameRoleName(playerName);
        gameRoleInfo.setGameRoleID(uid);
        gameRoleInfo.setGameUserLevel(playerLv);
        gameRoleInfo.setVipLevel(vipLv);
        gameRoleInfo.setGameBalance(goldNum);
        gameRoleInfo.setPartyName(allianceName);
        gameRoleInfo.setRoleCreateTime(createTime);

        OrderInfo orderInfo = new OrderInfo();
        orderInfo.setCpOrderID(orderID);
        orderInfo.setGoodsName(goodName);
        orderInfo.setCount(1);  // 商品数量
        orderInfo.setAmount(intPrice);  // 支付总金额
        orderInfo.setExtrasParams(serverIP);   //可选参数

        int channelType = Extend.getInstance().getChannelType();
        // these channels take a fixed goods id
        if ((channelType == 445) || (channelType == 29) || (channelType == 43)) {
            orderInfo.setGoodsID("1");
        } else {
            // Every other channel sends rid as the goods id. For example, channel 24 with rid
            // "1001" sends "1001".
            orderInfo.setGoodsID(rid);
        }

        if (channelType == 24) {
            // Channel 24 sends "0" as the goods description, and all other channels send goodName.
            orderInfo.setGoodsDesc("0");
        } else {
            orderInfo.setGoodsDesc(goodName);
        }

        // The payment outcome is not returned here. This call only hands the order and role to the
        // channel Payment object.
        Payment.getInstance().pay(instance, orderInfo, gameRoleInfo);
    }

    /**
     * 设置渠道SDK的角色信息
     */

    public static void setQuickSDKUserInfo(final String kid, final String playerName, final String uid, final String goldNum, final String vipLv,
                                           final String playerLv, final String allianceName, final String createTime, final String allianceID, final String power, final boolean roleCreate) {
        // Runs on the caller's thread and gives the channel SDK the role data. kid again fills
        // both the server id and the server name.
        GameRoleInfo gameRoleInfo = new GameRoleInfo();
        gameRoleInfo.setServerID(kid);
        gameRoleInfo.setServerName(kid);
        gameRoleInfo.setGameRoleName(playerName);
        gameRoleInfo.setGameRoleID(uid);
        gameRoleInfo.setGameBalance(goldNum);
        gameRoleInfo.setVipLevel(vipLv);
        gameRoleInfo.setGameUserLevel(playerLv);
        gameRoleInfo.setPartyName(allianceName);
        gameRoleInfo.setRoleCreateTime(createTime);
        gameRoleInfo.setPartyId(allianceID);

        // These six fields (gender, party role id and name, profession id and name, friend list)
        // always get the same fixed text, since Lua supplies no values for them.
        gameRoleInfo.setGameRoleGender("无");
        gameRoleInfo.setGameRolePower(power);
        gameRoleInfo.setPartyRoleId("无");
        gameRoleInfo.setPartyRoleName("无");
        gameRoleInfo.setProfessionId("无");
        gameRoleInfo.setProfession("无");
        gameRoleInfo.setFriendlist("无");

        // roleCreate is passed through unchanged to tell the channel which of the two role events
        // this call reports.
        User.getInstance().setGameRoleInfo(instance, gameRoleInfo, roleCreate);
        /**
         * roleCreate:
         * true：角色创建
         * false：角色登陆
         */

    }

    public static void onQuickSDKUserSwitch() {
        instance.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // Lua learns of an account switch as an empty-string call on the GL thread. The
                // logout notice below uses the same shape.
                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("userSDKManager_sdkSwitchUserCallBack", "");
            }
        });

    }

    public static void onQuickSDKUserLogout() {
        instance.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("userSDKManager_sdkLogoutCallBack", "");
            }
        });

    }

    public static void reportPay(final String priceAmount) {
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Forwards the amount text unchanged, so any formatting is up to the Lua caller.
                IxriZaReport.reportPay(priceAmount);

            }
        });

    }

    public static void logError(final String name, final String msg) {
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Forwards the error name and message to the report SDK on the UI thread.
                IxriZaReport.logError(name, msg);
            }
        });
    }

    /**
     * Flattens the JSON text into a map of strings before logging it, all on the UI thread.
     */
    public static void logEvent(final String event, final String json) {
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> maps = new HashMap<String, String>();
                try {
                    // Malformed text throws here, before any key is read. The catch below then
                    // prints it and the event is still logged, with an empty map.
                    JSONObject obj = new JSONObject(json);
                    JSONArray keys = obj.names();
                    // names() returns null for an empty object, so "{}" also logs the event with
                    // an empty map.
                    if (keys != null) {
                        for (int i = 0; i < keys.length(); i++) {
                            String key = keys.getString(i);
                            // toString turns numbers, booleans and nested objects or arrays into
                            // their text. {"lv":5,"tag":{"a":1}} gives lv → "5" and tag →
                            // "{"a":1}", and a JSON null becomes "null".
                            String value = obj.get(key).toString();
                            maps.put(key, value);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                IxriZaReport.logEvent(event, maps);
            }
        });
    }

    public static void reportCastleLevel(final String castleLevel) {
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The castle level is reported through the SDK's level-up event.
                IxriZaReport.reportLevelUp(castleLevel);
            }
        });
    }

    // languageIndex is the game's language index
    public static void setLanguage(int languageIndex) {
        // ENGLISH is the fallback for any index outside 0 to 20, such as 21 or -1. Index 1 also
        // maps to ENGLISH, and index 0 maps to ARABIC.
        IxriZaLanguage language = IxriZaLanguage.ENGLISH;
        if (languageIndex == 0) {
            language = IxriZaLanguage.ARABIC;
        } else if (languageIndex == 1) {
            language = IxriZaLanguage.ENGLISH;
        } else if (languageIndex == 2) {
            language = IxriZaLanguage.DEUTSCH;
        } else if (languageIndex == 3) {
            language = IxriZaLanguage.ESPANOL;
        } else if (languageIndex == 4) {
            language = IxriZaLanguage.FRENCH;
        } else if (languageIndex == 5) {
            language = IxriZaLanguage.RUSSIAN;
        } else if (languageIndex == 6) {
            language = IxriZaLanguage.ITALIAN;
        } else if (languageIndex == 7) {
            language = IxriZaLanguage.PORTUGAL;
        } else if (languageIndex == 8) {
            language = IxriZaLanguage.FARSI;
        } else if (languageIndex == 9) {
            language = IxriZaLanguage.TURKISH;
        } else if (languageIndex == 10) {
            language = IxriZaLanguage.KOREAN;
        } else if (languageIndex == 11) {
            language = IxriZaLanguage.JAPANESE;
        } else if (languageIndex == 12) {
            language = IxriZaLanguage.THAI;
        } else if (languageIndex == 13) {
            language = IxriZaLanguage.INDONESIAN;
        } else if (languageIndex == 14) {
            language = IxriZaLanguage.POLISH;
        } else if (languageIndex == 15) {
            language = IxriZaLanguage.ROMANIAN;
        } else if (languageIndex == 16) {
            language = IxriZaLanguage.DUTCH;
        } else if (languageIndex == 17) {
            language = IxriZaLanguage.VIETNAMESE;
        } else if (languageIndex == 18) {
            language = IxriZaLanguage.SWEDISH;
        } else if (languageIndex == 19) {
            language = IxriZaLanguage.SIMPLIFIED_CHINESE;
        } else if (languageIndex == 20) {
            language = IxriZaLanguage.TRADITIONAL_CHINESE;
        }
        // The index is resolved on the caller's thread, and only the SDK call is posted to the UI
        // thread.
        final IxriZaLanguage newLanguage = language;
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                OneMTSDK.setGameLanguage(newLanguage);
            }
        });


    }

    public static void reportGameUserInfo(final String gRole, final String sysPhoto, final String gameUserId, final String serverid, String extension) {
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The SDK wants sysPhoto last and gRole first, so the order differs from the Lua
                // signature.
                OneMTSDK.updateGamePlayer(gRole, gameUserId, serverid, sysPhoto);
            }
        });
    }


    public static void reportOnline(final String gameuserid, final String serverid, final String vipLevel, final String internalVersion, final String nickName) {
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // nickName moves from last in the Lua signature to first in the SDK call.
                OneMTSDK.gameOnline(nickName, gameuserid, serverid, vipLevel, internalVersion);

            }
        });
    }

    public static void reportFinishGuide(String gameUserId, String serverid, String extension) {
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The SDK call takes no arguments, so none of the Lua arguments reach it.
                IxriZaReport.reportFinishGuide();
            }
        });
    }

    public static void quitGame() {
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Hands exit handling to the channel Sdk on the UI thread. onQuitGameSuccess is
                // the path that tells Lua.
                Sdk.getInstance().exit(instance);
            }
        });
    }

    public static void releaseRes() {
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Tells OneMTSDK the player went offline. reline below calls gameReline the same
                // way.
                OneMTSDK.gameOffline();
            }
        });

    }

    public static void reline() {
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                OneMTSDK.gameReline();
            }
        });
    }

    public static void onUserLoginSuccess(final String userID, String extension) {
        // Called on the caller's thread with the channel's user id and extension text. The
        // listener has three outcomes, each sent to its own Lua function on the GL thread.
        IxriZaAccount.loginWithChannel(instance, extension, userID, new OnUserCallbackListener() {
            @Override
            public void onUserLoginSuccess(IxriZaUserInfo ixriZaUserInfo) {
                final String user = ixriZaUserInfo.getUserId();
                final String deviceId = ixriZaUserInfo.getOriginalId();
                final String authId = ixriZaUserInfo.getAuthId();


                // Builds {"user":…,"deviceId":…,"authId":…}, where deviceId comes from
                // getOriginalId. org.json's put removes a key whose value is null, so Lua must
                // allow for missing fields.
                JSONObject obj = new JSONObject();
                try {
                    obj.put("user", user);
                    obj.put("deviceId", deviceId);
                    obj.put("authId", authId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                final String dataJson = obj.toString();
                instance.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("userSDKManager_sdkLoginCallBack", dataJson);
                    }
                });
            }

            @Override
            public void onUserLoginFailed() {
                // 登录失败
                instance.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed login carries no detail, only an empty string.
                        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("userSDKManager_sdkLoginFailedCallBack", "");
                    }
                });
            }

            @Override
            public void onUserReload() {
                instance.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        // A reload request from the account SDK is forwarded to Lua as an
                        // empty-string call.
                        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("userSDKManager_sdkReloadCallBack", "");
                    }
                });
            }
        });
    }


    public static void shareFacebookLinkContent(final String contentUrl,
                                                String contentTitle,
                                                String imageUrl,
                                                String description,
                                                String platformID) {
        // platformID must be integer text; it is parsed into the share platform id before anything
        // is posted.
        final int sharePlatform = Integer.parseInt(platformID);

        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the URL is shared here, with empty title and image text. The three outcomes
                // reach one Lua function as "cancel", "fail" or "success".
                IxriZaShare.share(sharePlatform, instance, contentUrl, "", "", new ShareCallback() {
                    @Override
                    public void onShareCancel() {
                        // 分享取消后的逻辑
                        instance.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("userSDKManager_sdkFaceBookShareCallBack", "cancel");
                            }
                        });
                    }

                    @Override
                    public void onShareFailed() {
                        // 分享失败后的逻辑
                        instance.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("userSDKManager_sdkFaceBookShareCallBack", "fail");

                            }
                        });
                    }

                    @Override
                    public void onShareSuccess() {
                        // 分享成功后的逻辑
                        instance.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("userSDKManager_sdkFaceBookShareCallBack", "success");
                            }
                        });
                    }

                });
            }
        });

    }

    public static void report2firebase(final String postType, String jsonStr) {
        // The parse result is discarded, so this works only as a check. Malformed text, or JSON
        // that is not an object, throws on the caller's thread, and no report is posted.
        new JsonParser().parse(jsonStr).getAsJsonObject();

        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each known postType triggers one report that takes no arguments. Any other value
                // matches no case and sends nothing.
                switch (postType) {
                    case "enterRechargePop":
                        IxriZaReport.reportEnterGiftBagStore();
                        break;
                    case "enterRechargeView":
                        IxriZaReport.reportEnterGameStore();
                        break;
                    case "startPay":
                        IxriZaReport.reportStartCheckOut();
                        break;
                    case "cancelPay":
                        IxriZaReport.reportCancelPay();
                        break;
                    case "consumerGold":
                        IxriZaReport.reportConsumerGold();
                        break;
                    case "reportPvp":
                        IxriZaReport.reportPvp();
                        break;
                    case "reportAlliance":
                        IxriZaReport.reportAlliance();
                        break;
                    case "reportGetGift":
                        IxriZaReport.reportGetGift();
                        break;
                    case "jointAlliance":
                        IxriZaReport.reportJoinGroup();
                        break;
                }
            }
        });

    }

    /**
     * Works like logEvent but keeps each value as its org.json type. {"n":5,"ok":true} gives
     * Integer 5 and Boolean true, nested objects stay JSONObject, and JSON null stays
     * JSONObject.NULL.
     */
    public static void logEventCTK(final String eventName, final String json) {
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, Object> maps = new HashMap<>();

                try {
                    JSONObject obj = new JSONObject(json);
                    JSONArray keys = obj.names();
                    if (keys != null) {
                        for (int i = 0; i < keys.length(); i++) {
                            String key = keys.getString(i);
                            Object value = obj.get(key);
                            maps.put(key, value);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                IxriZaReport.logClient(eventName, maps);
            }
        });
    }

    public static void shareUnityEntrance(String shareName, String contentUrl, String contentTitle,
                                          String imageUrl, String name, String codes, final String platformID, int shareType) {
        // Parsed on the caller's thread, so non-integer text throws NumberFormatException before
        // anything is posted.
        final int sharePlatform = Integer.parseInt(platformID);
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IxriZaShare.share(sharePlatform, instance, contentUrl, contentTitle, imageUrl, new ShareCallback() {
                    @Override
                    public void onShareCancel() {
                        // 分享取消后的逻辑
                        instance.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                // The payload is a status code, then the platform, then shareType,
                                // joined by underscores. Cancel uses 2, fail 1 and success 0, so a
                                // cancel on platform 3 with shareType 1 sends "2_3_1".
                                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("userSDKManager_sdkPlatfromShareCallBack", "2_" + sharePlatform + "_" + shareType);
                            }
                        });
                    }

                    @Override
                    public void onShareFailed() {
                        // 分享失败后的逻辑
                        instance.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("userSDKManager_sdkPlatfromShareCallBack", "1_" + sharePlatform + "_" + shareType);

                            }
                        });
                    }

                    @Override
                    public void onShareSuccess() {
                        // 分享成功后的逻辑
                        instance.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("userSDKManager_sdkPlatfromShareCallBack", "0_" + sharePlatform + "_" + shareType);
                            }
                        });
                    }

                });
            }
        });

    }

    /**
     * 验证账户真实性
     */
    public static void checkedIdCardStatus(String gameUserId) {
        // Queries by game user id only, from the caller's thread. The answer reaches
        // userSDKManager_sdkIdCardStatusCallBack as {"code":…,"msg":…} on the GL thread.
        IdCardAuthRequestParamsMap.Builder builder = new IdCardAuthRequestParamsMap.Builder();
        builder.setGameUserId(gameUserId);
        IdCardAuth.queryIdCardStatus(builder.build(), new CheckedStatusCallback() {
            @Override
            public void onCheckedStatus(String statusCode, String statusMsg) {
                JSONObject object = new JSONObject();
                try {
                    object.put("code", statusCode);
                    object.put("msg", statusMsg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final String dataJson = object.toString();
                instance.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("userSDKManager_sdkIdCardStatusCallBack", dataJson);
                    }
                });
            }
        });
    }

    /**
     * 验证账户真实性
     */
    public static void checkIdCard(String gameUserId, String realName, String idNum) {
        // Submits the name and id number exactly as given. The result has the same
        // {"code":…,"msg":…} shape as the status query but goes to
        // userSDKManager_sdkIdCardCallBack.
        IdCardAuthRequestParamsMap.Builder builder = new IdCardAuthRequestParamsMap.Builder();
        builder.setGameUserId(gameUserId);
        builder.setRealName(realName);
        builder.setIdNum(idNum);
        IdCardAuth.checkIdCard(builder.build(), new CheckResultCallback() {
            @Override
            public void onCheckResult(String resultCode, String resultMsg) {
                JSONObject object = new JSONObject();
                try {
                    object.put("code", resultCode);
                    object.put("msg", resultMsg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final String dataJson = object.toString();
                instance.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("userSDKManager_sdkIdCardCallBack", dataJson);
                    }
                });
            }
        });
    }

    /**
     * 设置未读消息数量修改监听器,包括社区、FAQ、活动公告
     */
    public static void setOnNoticeBoardListener() {
        // Registers three unread-count listeners on the UI thread, and all three call the same Lua
        // function.
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IxriZaCommunity.setUnreadMessageListener(new OnCommunityUnreadMessageCountListener() {
                    @Override
                    public void onUnreadMessageCountReceived(int count) {
                        // Each payload holds exactly one key naming its source, such as
                        // {"communityMsgCount":3}, {"supportMsgCount":0} or {"noticeMsgCount":2},
                        // so Lua tells them apart by key.
                        JSONObject object = new JSONObject();
                        try {
                            object.put("communityMsgCount", count);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        final String dataJson = object.toString();
                        instance.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("userSDKManager_sdkNoticeBoardMessageCallBack", dataJson);
                            }
                        });
                    }
                });

                OneMTFAQ.setUnreadMessageListener(new OnFAQUnreadMessageCountListener() {
                    @Override
                    public void onUnreadMessageCountReceived(int count) {
                        JSONObject object = new JSONObject();
                        try {
                            object.put("supportMsgCount", count);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        final String dataJson = object.toString();
                        instance.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("userSDKManager_sdkNoticeBoardMessageCallBack", dataJson);
                            }
                        });
                    }
                });

                IxriZaSupport.setEventNoticeUnreadMessageListener(new OnEventNoticeUnreadMessageCountListener() {
                    @Override
                    public void onUnreadMessageCountReceived(int count) {
                        JSONObject object = new JSONObject();
                        try {
                            object.put("noticeMsgCount", count);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        final String dataJson = object.toString();
                        instance.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("userSDKManager_sdkNoticeBoardMessageCallBack", dataJson);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * 上报CTK固定参数
     */
    public static void addCTKFixedParam(final String paramName, final String paramValue) {
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Adds a fixed name-value pair through CTKLibrary's addLogReportFixedParam, posted
                // to the UI thread.
                CTKLibrary.getInstance().addLogReportFixedParam(paramName, paramValue);
            }
        });
    }

    /**
     * 验证指定帐号是否进行过关联
     *
     * @return true 已接受账户关联；false 未接受账户关联；
     */
    public static boolean isAccountBound() {
        // Runs synchronously on the caller's thread and returns the SDK's answer directly. It is
        // the only method here with a return value.
        return IxriZaAccount.isAccountBound();
    }

    /**
     *  渠道验证用户的真实姓名(需要渠道支持)
     */
    public static void verifyRealName() {
        // The support test for function 105 and the Lua calls run on the GL thread. The channel
        // callbacks call Lua directly without another post, so they run on whatever thread the
        // channel SDK uses.
        instance.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (Extend.getInstance().isFunctionSupported(105)) {
                    Extend.getInstance().callFunctionWithParamsCallBack(instance, 105, new BaseCallBack() {

                        /**
                         * 验证失败
                         * @param objects
                         */
                        @Override
                        public void onFailed(Object... objects) {
                            Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("userSDKManager_sdkVerifyRealNameFailed", "");
                        }

                        /**
                         * 验证成功
                         * @param objects
                         */
                        @Override
                        public void onSuccess(Object... objects) {
                            // A success with no arguments sends nothing to Lua. Otherwise the
                            // first argument is cast to JSONObject and its text is sent, and any
                            // other type throws ClassCastException.
                            if (objects != null && objects.length > 0) {
                                JSONObject jsonObject = (JSONObject) objects[0];
                                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("userSDKManager_sdkVerifyRealNameSuccess", jsonObject.toString());
                            }
                        }
                    });
                } else {
                    // Channels without function 105 get a separate Lua call, so Lua can tell "not
                    // supported" apart from a failed check.
                    Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("userSDKManager_sdkNotVerifyRealName", "");
                }
            }
        });
    }

    public static void setAppVersion(final String version) {
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Replaces the version that init set from TargetConfigure.
                OneMTSDK.setGameVersion(version);
            }
        });
    }

    public static void setGLSurfaceViewVisibility(final boolean visible) {
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Changing view visibility has to happen on the UI thread, hence the post even
                // though the call is on the activity itself.
                instance.setGLSurfaceViewVisibility(visible);
            }
        });
    }
}
