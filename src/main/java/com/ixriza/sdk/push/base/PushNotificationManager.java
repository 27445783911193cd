/*
 * Turns a received push into a system notification and posts it. notify calls createNotification,
 * which reads the application context from IxriZaCore, picks the icons, works out which activity a
 * tap opens, and attaches the push info to that activity's intent as a JSON extra. The
 * notification is built with the framework builder on Android O and later and with
 * NotificationCompat before that. Both builders show either a plain title and text or a custom
 * RemoteViews layout, chosen by the PushUtil device checks. notify then registers the channel on O
 * and later and posts under the push's notify id, so a later push with the same id replaces the
 * earlier one.
 */
package com.ixriza.sdk.push.base;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.google.gson.Gson;
import com.ixriza.sdk.component.imageloader.IxriZaImageLoader;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.component.util.DateTimeUtil;
import com.ixriza.sdk.component.util.ImageUtil;
import com.ixriza.sdk.component.util.StringUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.push.base.model.PushInfo;
import com.ixriza.sdk.push.base.model.ReceivedPushData;

import java.util.Locale;

public class PushNotificationManager {

    /**
     * Extra key under which the tapped activity receives the push info as a Gson JSON string.
     */
    public static String KEY_PUSH_INFO = "key_push_info";
    private static final String TAG = "PushNotificationManager";
    private static String DEFAULT_PW_IMAGE_NAME  = "pw_notification";

    /**
     * Returns null when the push or the context is missing, or when no activity to launch can be
     * found; notify then posts nothing.
     */
    private static Notification createNotification(ReceivedPushData pushData) {
        Context applicationContext = IxriZaCore.getApplicationContext();
        if (pushData == null || applicationContext == null) {
            return null;
        }

        // Must match the channel id that notify registers, or on O and later the notification goes
        // to a channel that was never created.
        String notificationChannelId = applicationContext.getString(R.string.sdk_push_notification_channel_id);

        PushInfo pushInfo = pushData.getPushInfo();
        // The push title is used as both ticker and body text, while the title line shows the app
        // name instead.
        String msgContent = pushData.getTitle();
        String packageName = applicationContext.getPackageName();
        String appName = AppUtil.getAppName(applicationContext);
        int icon = AppUtil.getAppIcon(applicationContext);
        int pwIconResId = ImageUtil.getDrawableResId(applicationContext, DEFAULT_PW_IMAGE_NAME);
        // small icon falls back to the app icon when no pw_notification drawable exists
        if (pwIconResId <= 0) {
            pwIconResId = icon;
        }
        Bitmap largeIcon = null;
        // Only a non-empty image URL triggers a download; any exception is logged, and a null
        // result falls back to the app icon bitmap below.
        if (pushInfo != null && !StringUtil.isEmpty(pushInfo.getPushImage())) {
            try {
                largeIcon = (Bitmap) IxriZaImageLoader.getInstance(applicationContext).downloadWithSync(IxriZaImageLoader.TYPE_BITMAP,
                        applicationContext, pushInfo.getPushImage());
            } catch (Exception e) {
                IxriZaLogger.logError(e);
            }
        }
        if (largeIcon == null) {
            largeIcon = BitmapFactory.decodeResource(applicationContext.getResources(), icon);
        }

        Intent launchIntent = null;
        try {
            PackageManager packageManager = applicationContext.getPackageManager();
            // GET_META_DATA is needed so that activity.metaData is filled in for the scan below.
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
            ActivityInfo[] activities = packageInfo.activities;
            if (activities != null) {
                // The first declared activity whose meta-data has a "pushHandler" entry wins; the
                // entry's value only marks the activity, and the class is loaded from the
                // activity's own name.
                for (ActivityInfo activity : activities) {
                    Bundle metaData = activity.metaData;
                    if (metaData != null) {
                        String pushHandlerClazz = metaData.getString("pushHandler");
                        if (pushHandlerClazz != null) {
                            //自定义push handler
                            Class<?> pushHandlerClass = Class.forName(activity.name);
                            launchIntent = new Intent(applicationContext, pushHandlerClass);
                            break;
                        }
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }

        if (launchIntent == null) {
            //应用默认处理点击notification的launch intent
            launchIntent = AppUtil.getLaunchIntent(applicationContext);
        }

        if (launchIntent == null) {
            return null;
        }

        // With no push info the intent carries no extra and keeps whatever flags it already had.
        if (pushInfo != null) {
            // Gson writes the instance fields, so customInfo is included only if getCustomInfo has
            // already parsed it.
            String pushInfoJsonString = new Gson().toJson(pushInfo);
            launchIntent.putExtra(KEY_PUSH_INFO, pushInfoJsonString);
            // NEW_TASK is needed to start an activity from a non-activity context; CLEAR_TOP
            // brings an already running instance of the target forward instead of stacking
            // another.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        }

        // The notify id doubles as the request code, so pushes with different ids get separate
        // PendingIntents. With FLAG_UPDATE_CURRENT, a second push with the same id, say 7,
        // overwrites the extras in the first one's intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(applicationContext, pushData.getNotifyId(), launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder builder = new Notification.Builder(applicationContext, notificationChannelId);
            builder.setTicker(msgContent);
            builder.setWhen(System.currentTimeMillis());
            builder.setAutoCancel(true);
            builder.setDefaults(Notification.DEFAULT_ALL);
            builder.setSmallIcon(pwIconResId);
            builder.setContentIntent(pendingIntent);
            // On devices flagged by isSpecialMode, the standard title, text and large-icon fields
            // are used instead of the custom RemoteViews.
            if (isSpecialMode()) {
                builder.setContentTitle(appName);
                builder.setContentText(msgContent);
                if (largeIcon != null) {
                    builder.setLargeIcon(largeIcon);
                }
            } else {
                builder.setContent(getRemoteViews(msgContent, packageName, appName, icon, largeIcon));
            }

            return builder.build();
        } else {
            // The pre-O builder takes no channel id.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(applicationContext);
            builder.setTicker(msgContent);
            builder.setWhen(System.currentTimeMillis());
            builder.setAutoCancel(true);
            builder.setDefaults(Notification.DEFAULT_ALL);
            builder.setSmallIcon(pwIconResId);
            builder.setContentIntent(pendingIntent);
            if (isSpecialMode()) {
                builder.setContentTitle(appName);
                builder.setContentText(msgContent);
                if (largeIcon != null) {
                    builder.setLargeIcon(largeIcon);
                }
            } else {
                builder.setContent(getRemoteViews(msgContent, packageName, appName, icon, largeIcon));
            }

            return builder.build();
        }
    }

    /**
     * Fills the custom layout with the current time as month/day and 24-hour time in the default
     * locale, the app name and the message. The downloaded bitmap is shown when present, else the
     * app icon resource.
     */
    private static RemoteViews getRemoteViews(String title, String packageName, String appName, int appIconId, Bitmap largeIcon) {
        RemoteViews rv = new RemoteViews(packageName, R.layout.ixriza_push_notification);
        rv.setTextViewText(R.id.tv_time, DateTimeUtil.getDateStr(System.currentTimeMillis(), "MM/dd HH:mm", Locale.getDefault()));
        rv.setTextViewText(R.id.tv_app_name, appName);
        rv.setTextViewText(R.id.tv_content, title);
        if (largeIcon != null) {
            rv.setImageViewBitmap(R.id.iv_icon, largeIcon);
        } else {
            rv.setImageViewResource(R.id.iv_icon, appIconId);
        }

        return rv;
    }

    private static boolean isSpecialMode() {
        return PushUtil.isHuaWeiEmui() || PushUtil.isLeEco();
    }

    /**
     * The notification is built first, so that when building fails nothing is touched, not even
     * the channel.
     */
    public static void notify(ReceivedPushData pushData) {
        Notification notification = createNotification(pushData);
        if (notification == null) {
            return;
        }
        Context applicationContext = IxriZaCore.getApplicationContext();
        NotificationManager notificationManager = (NotificationManager) applicationContext.getSystemService(android.content.Context.NOTIFICATION_SERVICE);

        // The channel is created on every post with IMPORTANCE_DEFAULT; creating it again with the
        // same id keeps the importance the user may have changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = applicationContext.getString(R.string.sdk_push_notification_channel_id);
            String channelName = applicationContext.getString(R.string.sdk_push_notification_channel_name);
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        notificationManager.notify(pushData.getNotifyId(), notification);
    }
}
