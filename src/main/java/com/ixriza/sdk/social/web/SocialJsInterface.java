/*
 * Bridges calls from a web page's JavaScript to native SDK features. The page calls request with a
 * method name and JSON params. The parsed wrapper goes to a pooled worker thread, where
 * onReceiveJsRequest sends it to one handler per method. Each handler fills the wrapper's response
 * data and calls response, which serialises the wrapper and runs the page's reply function inside
 * an RxHelper.justOne subscription. Picking an image spans two calls: chooseImage keeps its
 * request in fields and starts a picker, and onActivityResult settles it later. Paths handed to
 * pages go into a static set that isImagePath reads.
 */
package com.ixriza.sdk.social.web;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.ixriza.sdk.callback.share.bean.ShareInfo;
import com.ixriza.sdk.callback.social.game.GameActionCallback;
import com.ixriza.sdk.callback.social.game.GameSupportAction;
import com.ixriza.sdk.component.http.IAsyncObservableGenerator;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.permission.OnPermissionResultListener;
import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.component.util.BitmapUtil;
import com.ixriza.sdk.component.util.DeviceUtil;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.component.util.ToastUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.IxriZaPermission;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;
import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.core.http.observer.SdkHttpResultObserver;
import com.ixriza.sdk.core.provider.UserProvider;
import com.ixriza.sdk.core.serverconfig.ServerConfigManager;
import com.ixriza.sdk.core.util.GsonUtil;
import com.ixriza.sdk.core.util.OmtSimpleCache;
import com.ixriza.sdk.identifier.IxriZaIdentifier;
import com.ixriza.sdk.share.base.InnerShareCallback;
import com.ixriza.sdk.share.base.ShareManager;
import com.ixriza.sdk.social.R;
import com.ixriza.sdk.social.helper.DeviceInfoBuilder;
import com.ixriza.sdk.social.helper.MediaScanNotifier;
import com.ixriza.sdk.social.helper.SocialUrlRouter;
import com.ixriza.sdk.social.helper.RxHelper;
import com.ixriza.sdk.social.helper.ImageDownloader;
import com.ixriza.sdk.social.faq.FAQManager;
import com.ixriza.sdk.social.game.GameCallbackManager;
import com.ixriza.sdk.social.web.model.ChooseWrapper;
import com.ixriza.sdk.social.web.model.ImageWrapper;
import com.ixriza.sdk.social.web.model.JsRequestDataWrapper;
import com.ixriza.sdk.social.web.model.LinkWrapper;
import com.ixriza.sdk.social.web.model.LocalStorageWrapper;
import com.ixriza.sdk.social.web.model.PackageWrapper;
import com.ixriza.sdk.social.web.model.PermissionWrapper;
import com.ixriza.sdk.social.web.model.ShareWrapper;
import com.ixriza.sdk.social.web.model.UploadWrapper;
import com.ixriza.sdk.social.web.upload.WebUploadFileUtil;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class SocialJsInterface extends JsInterface {

    private static final String TAG = "SocialJsInterface";

    /**
     * Created by the first request call with five threads, so at most five handlers run at the
     * same time; unbind shuts it down.
     */
    private ExecutorService mExecutorService;
    /**
     * Set only through the second constructor and otherwise false; its sole reader is
     * getNativeInfo, which reports it to the page.
     */
    private boolean isPreload = false;

    /**
     * Share type codes that a page sends in ShareWrapper; getSharePlatform turns them into
     * platform strings, and COPYLINK maps to none.
     */
    public static final int FACEBOOK = 1;
    public static final int TWITTER = 2;
    public static final int WHATSAPP = 3;
    public static final int COPYLINK = 4;
    public static final int WECHATFRIENDS = 5;
    public static final int WECHATCIRCLES = 6;
    public static final int INSTAGRAM = 7;

    public SocialJsInterface() {
    }

    public SocialJsInterface(boolean isPreload) {
        this.isPreload = isPreload;
    }

    /**
     * Together with mChooseJsRequestDataWrapper, this holds the one image pick that is waiting for
     * a result. A second chooseImage before the result arrives overwrites both fields, so only the
     * latest request can be answered; clearChoose resets them.
     */
    private ChooseWrapper mChooseWrapper;
    private JsRequestDataWrapper mChooseJsRequestDataWrapper;

    /**
     * Every reply to the page goes through this JavaScript function, with the serialised wrapper
     * as its argument.
     */
    private static String RESPONSE_JS_FUNCTION = "nativeOnResponse";

    /**
     * Static and synchronized because worker threads and callbacks add to it, and isImagePath may
     * read it from anywhere. Entries come only from getImagePathMap and are never removed in this
     * class.
     */
    private static final Set<String> IMAGE_PATHS = Collections.synchronizedSet(new HashSet<String>());

    @Override
    public String getJsInterfaceName() {
        return "social";
    }

    /**
     * Returns to JavaScript at once, and the result arrives later through nativeOnResponse. An
     * empty method name, or params that do not parse into a wrapper, is dropped without any reply,
     * so the page gets no callback.
     */
    @JavascriptInterface
    public void request(final String method, String params) {
        if (TextUtils.isEmpty(method)) {
            return;
        }
        final JsRequestDataWrapper wrapper = JsRequestDataWrapper.fromJson(params);
        if (wrapper == null) {
            return;
        }
        // The pool is created lazily here rather than in the constructors, so an interface that
        // never receives a request never creates threads.
        if (mExecutorService == null) {
            mExecutorService = Executors.newFixedThreadPool(5);
        }
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                onReceiveJsRequest(method, wrapper);
            }
        });
    }

    /**
     * Unbinds through the parent first, then interrupts queued and running handlers with
     * shutdownNow; any exception from that is only logged.
     */
    @Override
    public void unbind() {
        super.unbind();
        try {
            if (this.mExecutorService != null) {
                this.mExecutorService.shutdownNow();
            }
        } catch (Exception e) {
            IxriZaLogger.logError(e);
        }
    }

    /**
     * Sends nothing once the bridge is no longer bound. A null wrapper sends "{}". Params are set
     * to null before serialising, so the reply carries the request's other fields and rspData but
     * never echoes the input; the caller's wrapper is changed by this.
     */
    public void response(JsRequestDataWrapper wrapper) {
        if (!hasBind()) {
            return;
        }
        final String response;
        if (wrapper == null) {
            response = "{}";
        } else {
            wrapper.setParams(null);
            response = wrapper.toJson();
        }
        // The web view call is made inside the RxHelper.justOne subscription and is skipped if the
        // view has gone; errors there only print a stack trace.
        RxHelper.justOne().subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                if (mWebView != null) {
                    mWebView.runJs(RESPONSE_JS_FUNCTION, response);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
            }
        });
    }

    /**
     * Replaces any rspData with a one-entry map. For example, key "result" with value true sends
     * rspData {"result": true}. A null wrapper sends nothing here, while response(null) would send
     * "{}".
     */
    public void response(JsRequestDataWrapper wrapper, String key, Object value) {
        if (wrapper == null) {
            return;
        }
        Map<String, Object> result = new HashMap<>();
        result.put(key, value);
        wrapper.setRspData(result);
        response(wrapper);
    }

    /**
     * Ends the host activity and sends no reply.
     */
    private void closePage() {
        if (mActivity != null) {
            mActivity.finish();
        }
    }

    /**
     * Reads a LinkWrapper from the params and passes its link to AppUtil.goToGooglePlayByLink.
     * Missing params or an empty link end quietly, and no reply is sent in any case.
     */
    private void openGooglePlayLink(JsRequestDataWrapper wrapper) {
        if (wrapper == null || TextUtils.isEmpty(wrapper.getParams())) {
            return;
        }
        LinkWrapper linkWrapper = GsonUtil.fromJson(wrapper.getParams(), LinkWrapper.class);
        if (linkWrapper == null || TextUtils.isEmpty(linkWrapper.getLink())) {
            return;
        }
        AppUtil.goToGooglePlayByLink(mActivity, linkWrapper.getLink());
    }

    /**
     * Copies each key of the JSONObject built by DeviceInfoBuilder into a map. If building or
     * reading fails partway, the entries copied so far are still sent, and that may be none at
     * all.
     */
    private void getDevice(JsRequestDataWrapper wrapper) {
        Map<String, Object> result = new HashMap<>();
        try {
            DeviceInfoBuilder deviceInfoBuilder = new DeviceInfoBuilder();
            JSONObject jsonObject = deviceInfoBuilder.buildDeviceInfo(mActivity);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object val = jsonObject.get(key);
                result.put(key, val);
            }
        } catch (Exception e) {
            IxriZaLogger.logError(e);
        }
        wrapper.setRspData(result);
        response(wrapper);

    }

    /**
     * Replies with the player name, player id and server id that IxriZaCore holds at the time of
     * the call.
     */
    private void getGamePlayer(JsRequestDataWrapper wrapper) {
        Map<String, Object> result = new HashMap<>();
        result.put("playerName", IxriZaCore.getGamePlayerName());
        result.put("playerId", IxriZaCore.getGamePlayerId());
        result.put("serverId", IxriZaCore.getGameServerId());
        wrapper.setRspData(result);
        response(wrapper);
    }

    /**
     * Replies with userId and sessionId from UserProvider.
     */
    private void getUser(JsRequestDataWrapper wrapper) {
        Map<String, Object> userMap = new HashMap<>();
        userMap.put("userId", UserProvider.getUserId());
        userMap.put("sessionId", UserProvider.getSessionId());
        wrapper.setRspData(userMap);
        response(wrapper);
    }

    /**
     * Replies {"isShowAid": value}, with the value taken from FAQManager.
     */
    private void isShowAid(JsRequestDataWrapper wrapper) {
        response(wrapper, "isShowAid", FAQManager.getInstance().isShowAid());
    }

    /**
     * Tells the page whether this interface was built with isPreload set.
     */
    private void getNativeInfo(JsRequestDataWrapper wrapper) {
        Map<String, Object> nativeInfo = new HashMap<>();
        nativeInfo.put("isPreload", isPreload);
        wrapper.setRspData(nativeInfo);
        response(wrapper);
    }

    /**
     * Parses the config string held by ServerConfigManager into a map. getSysSettings,
     * getGameInfos and getGameSettings all delegate here, so all four request methods get the same
     * reply.
     */
    private void getServerConfig(JsRequestDataWrapper wrapper) {
        Map<String, Object> sysSettings = GsonUtil.parseToMap(ServerConfigManager.getInstance().getServerConfig());
        wrapper.setRspData(sysSettings);
        response(wrapper);
    }

    private void getSysSettings(JsRequestDataWrapper wrapper) {
        getServerConfig(wrapper);
    }

    private void getGameInfos(JsRequestDataWrapper wrapper) {
        getServerConfig(wrapper);
    }

    /**
     * Gathers SDK, device, game, language and channel values for the page. originalId and sdid
     * both come from getSdId, so they always carry the same value.
     */
    private void getConfig(JsRequestDataWrapper wrapper) {
        Map<String, Object> result = new HashMap<>();
        result.put("clientVersion", IxriZaCore.getSdkVersion());
        result.put("originalId", IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext()).getSdId());
        result.put("deviceId", IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext()).getDeviceId());
        result.put("sdid", IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext()).getSdId());
        result.put("gameVersion", IxriZaCore.getAppVersion());
        result.put("appId", IxriZaCore.getGameAppId());
        result.put("appKey", IxriZaCore.getGameAppKey());
        result.put("platform", DeviceUtil.getOS());
        result.put("deviceLang", DeviceUtil.getDeviceLanguage());
        result.put("appLang", IxriZaCore.getGameLanguageStr());
        result.put("appName", AppUtil.getAppName(IxriZaCore.getApplicationContext()));
        result.put("packageName", IxriZaCore.getApplicationContext().getPackageName());
        result.put("channel", IxriZaCore.getGameChannel());

        wrapper.setRspData(result);
        response(wrapper);
    }

    /**
     * Replies {"result": false} when the params do not parse or the package name is empty;
     * otherwise it replies with what AppUtil.isPackageInstalled returns for that name.
     */
    private void isPackageInstalled(JsRequestDataWrapper wrapper) {
        PackageWrapper packageWrapper = GsonUtil.fromJson(wrapper.getParams(), PackageWrapper.class);
        boolean isInstall = false;
        if (packageWrapper != null && !TextUtils.isEmpty(packageWrapper.getPackageName())) {
            isInstall = AppUtil.isPackageInstalled(mActivity, packageWrapper.getPackageName());
        }
        responseBooleanResult(wrapper, isInstall);
    }

    private void openGameMall() {
        doGameAction(GameSupportAction.OpenGameMall);
    }

    private void openGameEventCenter() {
        doGameAction(GameSupportAction.OpenEventCenter);
    }

    /**
     * The callback is checked here and read again inside the consumer, so a callback that is
     * removed in between is not called. The activity is finished with GAME_ACTION_RESULT_CODE
     * whether or not a callback exists, and the page gets no reply.
     */
    private void doGameAction(final GameSupportAction action) {
        if (GameCallbackManager.getInstance().getGameActionCallBack() != null) {
            RxHelper.justOne().subscribe(new Consumer<Integer>() {
                @Override
                public void accept(Integer integer) throws Exception {
                    GameActionCallback gameActionCallback = GameCallbackManager.getInstance().getGameActionCallBack();
                    if (gameActionCallback != null) {
                        gameActionCallback.action(action);
                    }
                }
            });
        }
        if (mActivity != null) {
            mActivity.setResult(SocialWebViewActivity.GAME_ACTION_RESULT_CODE);
            mActivity.finish();
        }
    }

    /**
     * Runs on a pool thread. Not every handler replies. closePage, openLink, openGooglePlayLink,
     * the two game actions, setting or removing local storage items, and log send nothing, so the
     * page must not wait on those. A null method would throw from the switch, but request never
     * passes an empty one.
     */
    public void onReceiveJsRequest(String method, JsRequestDataWrapper wrapper) {
        switch (method) {
            case JsRequestMethodConstants.GET_USER:
                getUser(wrapper);
                break;
            case JsRequestMethodConstants.GET_CONFIG:
                getConfig(wrapper);
                break;
            case JsRequestMethodConstants.GET_SYS_SETTINGS:
                getSysSettings(wrapper);
                break;
            case JsRequestMethodConstants.OPEN_GOOGLE_PLAY_LINK:
                openGooglePlayLink(wrapper);
                break;
            case JsRequestMethodConstants.IS_PACKAGE_INSTALLED:
                isPackageInstalled(wrapper);
                break;
            case JsRequestMethodConstants.GET_GAME_INFOS:
                getGameInfos(wrapper);
                break;
            case JsRequestMethodConstants.GET_GAME_SETTINGS:
                getGameSettings(wrapper);
                break;
            case JsRequestMethodConstants.REQUEST_PERMISSION:
                requestPermission(wrapper);
                break;
            case JsRequestMethodConstants.REQUEST_SD_CARD_PERMISSION:
                requestSDCardPermission(wrapper);
                break;
            case JsRequestMethodConstants.REQUEST_SHARE_PHOTO_PERMISSION:
                requestSharePhotoPermission(wrapper);
                break;
            case JsRequestMethodConstants.REQUEST_SEND_PHOTO_PERMISSION:
                requestSendPhotoPermission(wrapper);
                break;
            case JsRequestMethodConstants.SAVE_IMAGE:
                saveImage(wrapper);
                break;
            case JsRequestMethodConstants.OPEN_LINK:
                openLink(wrapper);
                break;
            case JsRequestMethodConstants.CHOOSE_IMAGE:
                chooseImage(wrapper);
                break;
            case JsRequestMethodConstants.CLOSE_PAGE:
                closePage();
                break;
            case JsRequestMethodConstants.UPLOAD_IMAGE:
                uploadImage(wrapper);
                break;
            case JsRequestMethodConstants.GET_GAME_PLAYER:
                getGamePlayer(wrapper);
                break;
            case JsRequestMethodConstants.IS_SHOW_AID:
                isShowAid(wrapper);
                break;
            case JsRequestMethodConstants.SHARE:
                share(wrapper);
                break;
            case JsRequestMethodConstants.GET_DEVICE:
                getDevice(wrapper);
                break;
            case JsRequestMethodConstants.OPEN_GAME_MALL:
                openGameMall();
                break;
            case JsRequestMethodConstants.OPEN_GAME_EVENT_CENTER:
                openGameEventCenter();
                break;
            case JsRequestMethodConstants.LOCAL_STORAGE_SET_ITEM:
                setLocalStorageItem(wrapper);
                break;
            case JsRequestMethodConstants.LOCAL_STORAGE_GET_ITEM:
                getLocalStorageItem(wrapper);
                break;
            case JsRequestMethodConstants.LOCAL_STORAGE_REMOVE_ITEM:
                removeLocalStorageItem(wrapper);
                break;
            case JsRequestMethodConstants.LOG:
                logWebview(wrapper);
                break;
            case JsRequestMethodConstants.GET_NATIVE_INFO:
                getNativeInfo(wrapper);
                break;
            case JsRequestMethodConstants.GET_SERVER_CONFIG:
                getServerConfig(wrapper);
                break;
            // Unknown method names get rspData {"error": "interface not exist"}.
            default:
                responseErrorInfo(wrapper);
                break;
        }
    }

    /**
     * Sends the link through SocialUrlRouter; like the other link handler, it never replies.
     */
    private void openLink(JsRequestDataWrapper wrapper) {
        if (TextUtils.isEmpty(wrapper.getParams())) {
            return;
        }
        LinkWrapper linkWrapper = GsonUtil.fromJson(wrapper.getParams(), LinkWrapper.class);
        if (linkWrapper == null || TextUtils.isEmpty(linkWrapper.getLink())) {
            return;
        }
        SocialUrlRouter.openUrl(linkWrapper.getLink());
    }

    /**
     * Does nothing in release HTTP mode. Otherwise it shows the raw params in a dialog with a
     * single dismiss button. A null params string shows as the text "null" because of the string
     * concatenation, and errors from the subscription are ignored.
     */
    private void logWebview(JsRequestDataWrapper wrapper) {
        if (IxriZaCore.isHttpEnvironmentReleaseMode() || wrapper == null) {
            return;
        }
        final String params = wrapper.getParams();
        RxHelper.justOne().subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                if (mActivity == null) {
                    return;
                }
                new AlertDialog.Builder(mActivity)
                        .setTitle("Webview调试")
                        .setMessage(params + "")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {

            }
        });

    }

    /**
     * Uploads only when url and path are both set and the url's authority matches one of the SDK
     * servers that isSocialServer checks; any other input gets {"result": false}. The image file
     * at path is read into bytes by BitmapUtil.getBytes, within the width and height bounds.
     */
    private void uploadImage(JsRequestDataWrapper wrapper) {
        UploadWrapper uploadWrapper = GsonUtil.fromJson(wrapper.getParams(), UploadWrapper.class);
        if (uploadWrapper != null && !TextUtils.isEmpty(uploadWrapper.getUrl()) && !TextUtils.isEmpty(uploadWrapper.getPath())
                && isSocialServer(uploadWrapper.getUrl())) {
            int width = uploadWrapper.getWidth();
            int height = uploadWrapper.getHeight();
            // If either dimension is 0, both fall back to 1280, so a request with width 800 and
            // height 0 is sized at 1280 by 1280 rather than keeping 800.
            if (width == 0 || height == 0) {
                width = 1280;
                height = 1280;
            }
            final byte[] bytes = BitmapUtil.getBytes(uploadWrapper.getPath(), width, height, 307200);
            if (bytes == null) {
                responseBooleanResult(wrapper, false);
                return;
            }
            // A successful upload replies {"result": true, "data": map parsed from the server
            // body}; a failed upload replies {"result": false}.
            IxriZaHttp.execute(new IAsyncObservableGenerator<SdkHttpResult>() {
                @Override
                public Observable<SdkHttpResult> generateObservable() {
                    return WebUploadFileUtil.uploadFile(uploadWrapper.getUrl(), uploadWrapper.getParams(), bytes);
                }
            }, new SdkHttpResultObserver() {
                @Override
                public void onFailed(Throwable throwable) {
                    super.onFailed(throwable);
                    responseBooleanResult(wrapper, false);
                }

                @Override
                public void onSuccess(String result) throws Exception {
                    Map<String, Object> map = new HashMap<>();
                    map.put("result", true);
                    Map<String, Object> data = GsonUtil.parseToMap(result);
                    map.put("data", data);
                    wrapper.setRspData(map);
                    response(wrapper);
                }
            });

            // Without this return, the false reply below would also be sent after an upload had
            // started.
            return;
        }
        responseBooleanResult(wrapper, false);
    }

    /**
     * A params parse failure has already been answered inside getPermissionWrapper. An empty
     * permission list replies false without asking the user. Otherwise ResponsePermissionListener
     * replies true or false once the user decides.
     */
    private void requestPermission(final JsRequestDataWrapper wrapper) {
        PermissionWrapper permissionWrapper = getPermissionWrapper(wrapper);
        if (permissionWrapper == null) {
            return;
        }
        if (permissionWrapper.isPermissionsEmpty()) {
            responseBooleanResult(wrapper, false);
            return;
        }
        IxriZaPermission.requestPermission(mActivity, permissionWrapper.getRequestMsg(), permissionWrapper.getDeniedMsg(),
                new ResponsePermissionListener(wrapper), permissionWrapper.getPermissions());
    }

    /**
     * Unlike requestPermission, no permission list is read from the params; only the request and
     * denied messages are used.
     */
    private void requestSDCardPermission(JsRequestDataWrapper wrapper) {
        PermissionWrapper permissionWrapper = getPermissionWrapper(wrapper);
        if (permissionWrapper == null) {
            return;
        }
        IxriZaPermission.requestSDCardPermission(mActivity, permissionWrapper.getRequestMsg(),
                permissionWrapper.getDeniedMsg(), new ResponsePermissionListener(wrapper));
    }

    /**
     * On a parse failure this sends {"result": false} itself and returns null, so callers must
     * just return on null and not reply a second time.
     */
    private PermissionWrapper getPermissionWrapper(JsRequestDataWrapper wrapper) {
        PermissionWrapper permissionWrapper = GsonUtil.fromJson(wrapper.getParams(), PermissionWrapper.class);
        if (permissionWrapper == null) {
            responseBooleanResult(wrapper, false);
            return null;
        }
        return permissionWrapper;
    }

    /**
     * The params are ignored; the reply comes from ResponsePermissionListener.
     */
    private void requestSharePhotoPermission(JsRequestDataWrapper wrapper) {
        IxriZaPermission.requestSharePhotoPermission(mActivity, new ResponsePermissionListener(wrapper));
    }

    /**
     * Same flow as requestSharePhotoPermission, but through requestPhotoPermission.
     */
    private void requestSendPhotoPermission(JsRequestDataWrapper wrapper) {
        IxriZaPermission.requestPhotoPermission(mActivity, new ResponsePermissionListener(wrapper));
    }

    /**
     * Removes the cached entry for the key; empty or unparsable params and an empty key do
     * nothing, and no reply is ever sent.
     */
    private void removeLocalStorageItem(JsRequestDataWrapper wrapper) {
        String params = wrapper.getParams();
        if (TextUtils.isEmpty(params)) {
            return;
        }
        LocalStorageWrapper localStorageWrapper = GsonUtil.fromJson(params, LocalStorageWrapper.class);
        if (localStorageWrapper == null) {
            return;
        }
        String key = localStorageWrapper.getKey();
        if (!TextUtils.isEmpty(key)) {
            OmtSimpleCache.get(IxriZaCore.getApplicationContext()).remove(key);
        }
    }

    /**
     * Replies {"item": value} with whatever getAsString returns for the key. Empty params, a parse
     * failure or an empty key send no reply at all.
     */
    private void getLocalStorageItem(JsRequestDataWrapper wrapper) {
        String params = wrapper.getParams();
        if (TextUtils.isEmpty(params)) {
            return;
        }
        LocalStorageWrapper localStorageWrapper = GsonUtil.fromJson(params, LocalStorageWrapper.class);
        if (localStorageWrapper == null) {
            return;
        }
        String key = localStorageWrapper.getKey();
        if (!TextUtils.isEmpty(key)) {
            String result = OmtSimpleCache.get(IxriZaCore.getApplicationContext()).getAsString(key);
            response(wrapper, "item", result);
        }
    }

    /**
     * Stores the item only when both key and item are non-empty, so an empty item never clears an
     * entry; that is removeLocalStorageItem's job. No reply is sent.
     */
    private void setLocalStorageItem(JsRequestDataWrapper wrapper) {
        String params = wrapper.getParams();
        if (TextUtils.isEmpty(params)) {
            return;
        }
        LocalStorageWrapper localStorageWrapper = GsonUtil.fromJson(params, LocalStorageWrapper.class);
        if (localStorageWrapper == null) {
            return;
        }
        String key = localStorageWrapper.getKey();
        String item = localStorageWrapper.getItem();
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(item)) {
            OmtSimpleCache.get(IxriZaCore.getApplicationContext()).put(key, item);
        }
    }

    private void getGameSettings(JsRequestDataWrapper wrapper) {
        getServerConfig(wrapper);
    }

    /**
     * Every failure path replies {"result": false}: no uri, permission denied, a download error or
     * an empty saved path. The file goes into WebConstants.DEFAULT_SAVE_IMAGE_DIR and is named
     * with the current time in milliseconds as a decimal string. Permission is requested with the
     * application context, not the activity.
     */
    private void saveImage(final JsRequestDataWrapper wrapper) {
        final ImageWrapper imageWrapper = GsonUtil.fromJson(wrapper.getParams(), ImageWrapper.class);
        if (imageWrapper == null || TextUtils.isEmpty(imageWrapper.getUri())) {
            responseBooleanResult(wrapper, false);
            return;
        }
        final Context context = IxriZaCore.getApplicationContext();
        IxriZaPermission.requestSavePhotoPermission(context, new OnPermissionResultListener() {
            @Override
            public void onGranted() {
                ImageDownloader.downloadImageAsync(context, imageWrapper.getUri(), WebConstants.DEFAULT_SAVE_IMAGE_DIR, System.currentTimeMillis() + "")
                        .subscribe(new Consumer<String>() {
                            @Override
                            public void accept(String path) throws Exception {
                                // A successful save replies with path, contentPath and result
                                // true, and the path is registered so that isImagePath later
                                // accepts it.
                                Map<String, Object> map = getImagePathMap(path);
                                if (map == null) {
                                    responseBooleanResult(wrapper, false);
                                    return;
                                }
                                map.put("result", true);
                                wrapper.setRspData(map);
                                response(wrapper);
                                // The media scan runs after the reply, so the page hears of
                                // success before the scan is requested.
                                MediaScanNotifier.notifyMediaScan(context, path);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                responseBooleanResult(wrapper, false);
                            }
                        });

            }

            @Override
            public void onDenied(List<String> permissions) {
                responseBooleanResult(wrapper, false);
            }
        });

    }


    private void responseErrorInfo(JsRequestDataWrapper wrapper) {
        Map<String, Object> result = new HashMap<>();
        result.put("error", "interface not exist");
        wrapper.setRspData(result);
        response(wrapper);
    }

    /**
     * Every boolean reply has the shape {"result": true} or {"result": false}.
     */
    private void responseBooleanResult(JsRequestDataWrapper wrapper, boolean result) {
        response(wrapper, "result", result);
    }

    /**
     * Keeps the request for onChooseFile. It prepares an image MIME type and the permission
     * messages that are shown later, when storage permission is asked after the pick. It reads
     * strings from mActivity, so an activity must be bound.
     */
    private void chooseImage(JsRequestDataWrapper wrapper) {
        this.mChooseJsRequestDataWrapper = wrapper;
        mChooseWrapper = new ChooseWrapper();
        mChooseWrapper.setType("image/*");
        mChooseWrapper.setRequestMsg(mActivity.getString(R.string.sdk_permission_sdcard_photo_tooltip));
        mChooseWrapper.setDeniedMsg(mActivity.getString(R.string.sdk_permission_sdcard_denied_photo_tooltip));
        openChooseCategory(mChooseWrapper.getType());
    }

    private void openChooseCategory(String type) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(TextUtils.isEmpty(type) ? "*/*" : type);
        mActivity.startActivityForResult(intent, 8888);
    }

    /**
     * Ties one request wrapper to a permission prompt and replies {"result": true} on grant or
     * {"result": false} on denial. The constructor is private, so only this class creates it.
     */
    public class ResponsePermissionListener implements OnPermissionResultListener {

        private JsRequestDataWrapper mJsRequestDataWrapper;

        private ResponsePermissionListener(JsRequestDataWrapper wrapper) {
            mJsRequestDataWrapper = wrapper;
        }

        @Override
        public void onGranted() {
            responseBooleanResult(mJsRequestDataWrapper, true);
        }

        @Override
        public void onDenied(List<String> deniedPermissions) {
            responseBooleanResult(mJsRequestDataWrapper, false);
        }
    }

    /**
     * Missing params, an empty url, or a type with no platform (COPYLINK or any unknown number)
     * end without a reply. Only success replies {"result": true}. Failure shows a toast and
     * cancellation does nothing, so in those cases the page hears nothing.
     */
    private void share(JsRequestDataWrapper wrapper) {
        ShareWrapper shareWrapper = GsonUtil.fromJson(wrapper.getParams(), ShareWrapper.class);
        if (shareWrapper == null || TextUtils.isEmpty(shareWrapper.getUrl())) {
            return;
        }
        final String platform = getSharePlatform(shareWrapper.getType());
        if (platform == null) {
            LogUtil.d("IxriZaShare:SharePlatform could not be null!");
            return;
        }
        RxHelper.justOne().subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                ShareManager.getInstance().share(mActivity, platform, shareWrapper.toShareInfo(), new InnerShareCallback() {
                    @Override
                    public void onShareFailed() {
                        ToastUtil.showToastShort(mActivity, R.string.sdk_share_failure_message);
                    }

                    @Override
                    public void onShareCancel() {
                    }

                    @Override
                    public void onShareSuccess() {
                        responseBooleanResult(wrapper, true);
                        ToastUtil.showToastShort(mActivity, R.string.sdk_share_success_message);
                    }

                    @Override
                    public void onShareFinish(String status, ShareInfo shareInfo) {
                    }
                });
            }
        });

    }

    /**
     * Returns null for COPYLINK (4) and for any number outside 1 to 7; share treats null as no
     * platform and stops.
     */
    public static String getSharePlatform(int type) {
        switch (type) {
            case FACEBOOK:
                return "facebook";
            case TWITTER:
                return "twitter";
            case WHATSAPP:
                return "whatsapp";
            case COPYLINK:
                break;
            case WECHATFRIENDS:
                return "wxsession";
            case WECHATCIRCLES:
                return "wxtimeline";
            case INSTAGRAM:
                return "instagram";
            default:
                break;
        }
        return null;
    }

    /**
     * Every result goes to ShareManager before the cancel check, so share flows also see
     * cancellations. A cancelled pick returns early without clearChoose, and the pending fields
     * stay until the next chooseImage overwrites them.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ShareManager.getInstance().onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }

        switch (requestCode) {
            case 8888:
                onChooseFile(data);
                break;
            default:
                break;
        }
    }

    /**
     * Needs a pending pick and a content Uri. After storage permission is granted, the Uri is
     * turned into a file path with BitmapUtil.getPath, and the reply holds only path and
     * contentPath, with no result key. On denial or an empty path, no reply is sent and the
     * pending state is cleared.
     */
    private void onChooseFile(Intent data) {
        if (mChooseJsRequestDataWrapper == null || mChooseWrapper == null || data == null || data.getData() == null) {
            return;
        }
        IxriZaPermission.requestSDCardPermission(IxriZaCore.getApplicationContext(), mChooseWrapper.getRequestMsg(), mChooseWrapper.getDeniedMsg(), new OnPermissionResultListener() {
            @Override
            public void onGranted() {
                String path = BitmapUtil.getPath(mActivity, data.getData());
                Map<String, Object> map = getImagePathMap(path);
                if (map == null) {
                    clearChoose();
                    return;
                }
                mChooseJsRequestDataWrapper.setRspData(map);
                response(mChooseJsRequestDataWrapper);
                clearChoose();
            }

            @Override
            public void onDenied(List<String> deniedPermissions) {
                clearChoose();
            }
        });
    }

    /** True when the url goes to one of the SDK's social servers, as its url hosts name them. */
    private static boolean isSocialServer(String url) {
        // Authorities are compared case-insensitively against each base URL's authority. A port is
        // part of the authority, so the same host with an explicit port does not match one without
        // it. A url with no authority never matches.
        String authority = Uri.parse(url).getAuthority();
        for (String tag : new String[]{SdkHttpUrlManager.COMMUNITY_H5, SdkHttpUrlManager.FAQ_H5, SdkHttpUrlManager.GAME_SUPPORT,
                SdkHttpUrlManager.COMMUNITY, SdkHttpUrlManager.FAQ, SdkHttpUrlManager.AVATAR, SdkHttpUrlManager.VOICE}) {
            if (authority != null && authority.equalsIgnoreCase(Uri.parse(SdkHttpUrlManager.getBaseUrl(tag)).getAuthority())) {
                return true;
            }
        }
        return false;
    }

    /** True for a path that the bridge handed to a page, a picked or saved image; only those are shown. */
    public static boolean isImagePath(String path) {
        return IMAGE_PATHS.contains(path);
    }

    private Map<String, Object> getImagePathMap(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        IMAGE_PATHS.add(path);
        Map<String, Object> map = new HashMap<>();
        map.put("path", path);
        map.put("contentPath", "social-web-image://" + path);
        return map;
    }

    /**
     * Ends the pending pick so that a later result cannot reply to an old request.
     */
    private void clearChoose() {
        mChooseJsRequestDataWrapper = null;
        mChooseWrapper = null;
    }
}
