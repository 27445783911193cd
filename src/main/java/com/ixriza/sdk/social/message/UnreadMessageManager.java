package com.ixriza.sdk.social.message;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixriza.sdk.callback.social.message.OnCommunityUnreadMessageCountListener;
import com.ixriza.sdk.callback.social.message.OnEventNoticeUnreadMessageCountListener;
import com.ixriza.sdk.callback.social.message.OnFAQUnreadMessageCountListener;
import com.ixriza.sdk.component.http.IAsyncObservableGenerator;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.component.util.StringUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.SdkRequestBodyFactory;
import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.core.http.observer.SdkHttpResultObserver;
import com.ixriza.sdk.core.provider.UserProvider;
import com.ixriza.sdk.core.serverconfig.ServerConfig;
import com.ixriza.sdk.core.serverconfig.ServerConfigManager;
import com.ixriza.sdk.social.http.SocialApiServiceManager;

import io.reactivex.Observable;
import okhttp3.RequestBody;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the game's three unread-count listeners. A count is asked from the server when its
 * listener is set and again every msgCountPollInterval seconds while any listener is set; each
 * answer reaches its listener on the main thread.
 */
public class UnreadMessageManager {

    private static final int COMMUNITY = 0;
    private static final int FAQ = 1;
    private static final int EVENT_NOTICE = 2;

    private static final UnreadMessageManager INSTANCE = new UnreadMessageManager();

    private volatile OnCommunityUnreadMessageCountListener communityListener;
    private volatile OnFAQUnreadMessageCountListener faqListener;
    private volatile OnEventNoticeUnreadMessageCountListener eventNoticeListener;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            requestCount(COMMUNITY);
            requestCount(FAQ);
            requestCount(EVENT_NOTICE);
            schedulePoll();
        }
    };

    private UnreadMessageManager() {
    }

    public static UnreadMessageManager getInstance() {
        return INSTANCE;
    }

    public void setOnCommunityUnreadMessageCountListener(OnCommunityUnreadMessageCountListener listener) {
        communityListener = listener;
        requestCount(COMMUNITY);
        schedulePoll();
    }

    public void setOnFAQUnreadMessageCountListener(OnFAQUnreadMessageCountListener listener) {
        faqListener = listener;
        requestCount(FAQ);
        schedulePoll();
    }

    public void setOnEventNoticeUnreadMessageCountListener(OnEventNoticeUnreadMessageCountListener listener) {
        eventNoticeListener = listener;
        requestCount(EVENT_NOTICE);
        schedulePoll();
    }

    /**
     * Restarts the poll timer from now; it stops when no listener is left.
     */
    private void schedulePoll() {
        handler.removeCallbacks(poll);
        if (communityListener == null && faqListener == null && eventNoticeListener == null) {
            return;
        }
        ServerConfig serverConfig = ServerConfigManager.getInstance().getServerConfig();
        // ServerConfig keeps the interval at 300 s or more; without a config the same floor holds.
        int seconds = serverConfig != null ? serverConfig.getMsgCountPollInterval() : 300;
        handler.postDelayed(poll, seconds * 1000L);
    }

    private boolean hasListener(int kind) {
        switch (kind) {
            case COMMUNITY:
                return communityListener != null;
            case FAQ:
                return faqListener != null;
            default:
                return eventNoticeListener != null;
        }
    }

    /**
     * Counts belong to the SDK user and the game player; with neither known nothing is asked.
     */
    private void requestCount(final int kind) {
        if (!hasListener(kind)) {
            return;
        }
        final String userId = UserProvider.getUserId();
        final String gameUserId = IxriZaCore.getGamePlayerId();
        if (StringUtil.isEmpty(userId) && StringUtil.isEmpty(gameUserId)) {
            return;
        }
        IxriZaHttp.execute(new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                Map<String, Object> params = new HashMap<>();
                params.put("userId", userId);
                params.put("gameUserId", gameUserId == null ? "" : gameUserId);
                params.put("serverId", IxriZaCore.getGameServerId() == null ? "" : IxriZaCore.getGameServerId());
                RequestBody body = SdkRequestBodyFactory.createRequestBody(params);
                switch (kind) {
                    case COMMUNITY:
                        return SocialApiServiceManager.getCommunityApiService().getUnreadMessageCount(body);
                    case FAQ:
                        return SocialApiServiceManager.getSupportApiService().getUnreadMessageCount(body);
                    default:
                        return SocialApiServiceManager.getGameSupportApiService().getUnreadMessageCount(body);
                }
            }
        }, new SdkHttpResultObserver(false) {
            @Override
            public void onSuccess(String result) throws Exception {
                JsonObject json = JsonParser.parseString(result).getAsJsonObject();
                deliver(kind, json.has("count") ? json.get("count").getAsInt() : 0);
            }
        });
    }

    private void deliver(int kind, int count) {
        switch (kind) {
            case COMMUNITY:
                OnCommunityUnreadMessageCountListener community = communityListener;
                if (community != null) {
                    community.onUnreadMessageCountReceived(count);
                }
                break;
            case FAQ:
                OnFAQUnreadMessageCountListener faq = faqListener;
                if (faq != null) {
                    faq.onUnreadMessageCountReceived(count);
                }
                break;
            default:
                OnEventNoticeUnreadMessageCountListener eventNotice = eventNoticeListener;
                if (eventNotice != null) {
                    eventNotice.onUnreadMessageCountReceived(count);
                }
                break;
        }
    }
}
