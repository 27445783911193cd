/*
 * Acts as the push module's entry point, located through its route path. initModule creates the
 * notification channel when the platform needs one, records any push payload carried by the
 * launching intent, and subscribes this object to EventBus once. The event handlers then drive
 * PushManager. A login posts a ready event, and the ready handler marks the manager ready and
 * registers the token. Online and reline events report an opened message.
 */
package com.ixriza.sdk.push.base;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import common.framework.api.event.app.GameOnlineEvent;
import common.framework.api.event.app.GameRelineEvent;
import common.framework.api.event.app.PushReadyEvent;
import common.framework.app.event.account.UserLoginEvent;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixriza.sdk.config.IModuleService;
import com.ixriza.sdk.config.SDKConfig;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/sdk_push_base/init/")
public class PushBaseModuleService implements IModuleService {

  @Override
  public void init(Context context) {
  }

  @Override
  public void initModule(Activity activity, SDKConfig config) {
    // Notification channels exist only from API 26, and notifications posted there need one.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      String channelId = activity.getString(R.string.sdk_push_notification_channel_id);
      CharSequence name = activity.getString(R.string.sdk_push_notification_channel_name);
      int importance = NotificationManager.IMPORTANCE_DEFAULT;
      NotificationChannel channel = new NotificationChannel(channelId, name, importance);
      NotificationManager notificationManager = activity.getSystemService(NotificationManager.class);
      notificationManager.createNotificationChannel(channel);
    }
    // This captures the payload from the intent that started the activity, so a later online event
    // can report it.
    PushManager.getInstance().checkPushMessage(activity, activity.getIntent());
    // EventBus throws if the same subscriber registers twice, and initModule may run more than
    // once.
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }
  }

  /**
   * Each login makes push ready for that user. Queued on the main thread, so the login has stored
   * its account before the token is registered.
   */
  @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
  public void onEvent(UserLoginEvent userLoginEvent) {
    EventBus.getDefault().post(new PushReadyEvent());
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(PushReadyEvent pushReadyEvent) {
    // Order matters: registerTokenToServer does nothing until the ready flag is set.
    PushManager.getInstance().markReady();
    PushManager.getInstance().registerTokenToServer();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(GameOnlineEvent gameOnlineEvent) {
    PushManager.getInstance().reportMessageOpen();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(GameRelineEvent gameRelineEvent) {
    // A reline is handled the same as going online, so a stored message is reported on either.
    PushManager.getInstance().reportMessageOpen();
  }
}
