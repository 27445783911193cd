/*
 * Starts the social module through ARouter at /sdk_social/init. initModule subscribes this
 * instance to the default EventBus, and three handlers then react to SDK events on the main
 * thread. A server-config event sets up the Sonic H5 preload engine and preloads the community,
 * FAQ and event-notice pages. An aid-config request asks FAQManager to fetch its config, and a
 * push action is handed to SupportActionHandler. No handler runs until initModule has been called.
 */
package com.ixriza.sdk.social;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import common.foundation.core.event.model.PushActionEvent;
import common.foundation.core.event.model.ServerConfigEvent;
import common.foundation.core.event.model.AidConfigRequestEvent;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.preload.EventReportProvider;
import com.ixriza.sdk.component.preload.SonicConfig;
import com.ixriza.sdk.component.preload.SonicEngine;
import com.ixriza.sdk.config.IModuleService;
import com.ixriza.sdk.config.SDKConfig;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.serverconfig.ServerConfig;
import com.ixriza.sdk.core.serverconfig.ServerConfigManager;
import com.ixriza.sdk.social.community.CommunityManager;
import com.ixriza.sdk.social.faq.FAQManager;
import com.ixriza.sdk.social.gamesupport.GameSupportManager;
import com.ixriza.sdk.social.push.SupportActionHandler;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.ThreadMode;

@Route(
        path = "/sdk_social/init"
)
public class SocialModuleService implements IModuleService {

    @Override
    public void init(Context context) {

    }

    @Override
    public void initModule(Activity activity, SDKConfig sdkConfig) {
        // The isRegistered check lets initModule run more than once, because EventBus throws if
        // the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ServerConfigEvent event) {
        ServerConfig config = ServerConfigManager.getInstance().getServerConfig();
        // Each server-config event creates a new pool for Sonic's executor, with no core threads,
        // a 30-second idle timeout and an unbounded task queue.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 5, 30L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());

        SonicEngine.init(IxriZaCore.getApplicationContext(), SonicConfig.SonicConfigBuilder.newBuilder()
                .setExecutor(executor)
                .enablePreload(config==null || config.isPreloadH5())
                .setEventProvider(new EventReportProvider() {
                    @Override
                    public void report(String where, String what, String exception) {
                        Map<String, String> errMap = new HashMap<>(3);
                        errMap.put("where", where);
                        errMap.put("what", what);
                        errMap.put("exception", exception);
                        IxriZaLogger.logInfo("h5PreloadFailed", errMap);
                    }
                }).build());
        // The three preloads need per-page versions from the config, so they are skipped when it
        // is null, although the engine has already been initialized above.
        if(config!=null) {
            SonicEngine.getInstance().preload(CommunityManager.getInstance().getCommunityH5PreloadUrl(), IxriZaCore
                    .getGameAppId(), config.getCommunityH5Version());
            SonicEngine.getInstance().preload(FAQManager.getInstance().getFAQH5PreloadUrl(), IxriZaCore
                    .getGameAppId(), config.getSupportH5Version());
            SonicEngine.getInstance().preload(GameSupportManager.getInstance().getEventNoticeH5Url(), IxriZaCore
                    .getGameAppId(), config.getEventH5Version());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AidConfigRequestEvent event) {
        FAQManager.getInstance().requestIsShowAidConfig();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PushActionEvent event) {
        // Events with a null or empty action are ignored, and the payload is passed on unchecked.
        if (event != null && !TextUtils.isEmpty(event.getAction())) {
            SupportActionHandler.handleSupportAction(event.getAction(), event.getPayload());
        }
    }
}
