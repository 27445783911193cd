/*
 * Builds and posts a status-bar notification that reopens AppActivity when tapped. On Android O
 * and later it first registers a notification channel and uses the platform builder; older
 * releases use the support-library builder with no channel. Sound, lights and vibration are
 * switched on after the notification is built. alarmID serves as both the PendingIntent request
 * code and the notification id. Any exception, such as a missing activity class, is printed and
 * nothing is posted.
 */
package org.cocos2dx.lua;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.ixriza.sdk.push.jpush.R;

public class Cocos2dxNotification
{
    public static void doNotify(Context context, String packageName,String ticker, String title,String text, int alarmID)
    {
        // The icon is looked up by name in the app's own package at run time; getIdentifier
        // returns 0 when no such mipmap exists.
        int iconID = context.getResources().getIdentifier("ic_launcher", "mipmap", context.getPackageName());

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        try {

            // The class is loaded by name, so a ClassNotFoundException falls through to the catch
            // below and no notification is shown.
            Intent intent = new Intent(context, Class.forName("org.cocos2dx.lua.AppActivity"));
            // CLEAR_TOP together with SINGLE_TOP means a running AppActivity has the activities
            // above it closed and gets the intent through onNewIntent instead of being created
            // again.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.setPackage(packageName);
            // FLAG_ONE_SHOT means this intent can fire only once; the alarm id as request code gives
            // each notification its own.
            PendingIntent contentIntent = PendingIntent.getActivity(context, alarmID, intent, PendingIntent.FLAG_ONE_SHOT);

            Notification notification;

            // Channels exist only from API 26, and posting there without one is not allowed.
            // Creating a channel whose id already exists is permitted, so repeating this on every
            // call is allowed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelId = context.getString(R.string.sdk_push_notification_channel_id);
                String channelName = context.getString(R.string.sdk_push_notification_channel_name);
                NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(notificationChannel);
                Notification.Builder builder = new Notification.Builder(context, channelId);
                builder.setSmallIcon(iconID);
                builder.setTicker(ticker);
                builder.setContentTitle(title);
                builder.setContentText(text);
                builder.setAutoCancel(true);
                builder.setContentIntent(contentIntent);
                notification = builder.build();
            } else {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

                builder.setSmallIcon(iconID);
                builder.setTicker(ticker);
                builder.setContentTitle(title);
                builder.setContentText(text);
                builder.setAutoCancel(true);
                builder.setContentIntent(contentIntent);
                notification = builder.build();
            }

            // This plain assignment replaces any defaults the builder set. The two lines after it
            // then OR lights and vibration into the value.
            notification.defaults = Notification.DEFAULT_SOUND;
            notification.defaults |= Notification.DEFAULT_LIGHTS;
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            // Because the same alarmID is also the notification id, a later call with that id
            // replaces this notification instead of adding a second one.
            notificationManager.notify(alarmID, notification);

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
