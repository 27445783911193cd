/*
 * Schedules and cancels alarms that each carry notification text to Cocos2dxBroadcastReceiver,
 * keyed by the integer id used as the PendingIntent request code. alarmNotify builds the
 * broadcast, schedules it once or repeating, and records id to tag in a private preferences file;
 * the cancel methods rebuild the same intent to find the alarm and read that file to map tags to
 * ids.
 */
package org.cocos2dx.lua;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Local notifications as alarms: one alarm per id, delivered as an explicit "rok_receiver" broadcast
 * to Cocos2dxBroadcastReceiver. Each id's tag is kept, so alarms can be cancelled by id or by tag.
 */
public class Cocos2dxAlarmManager {

    private static final String ACTION = "rok_receiver";

    /**
     * json: {ticker, title, text, tag ("once": one-shot) or intervalAtMillis (repeating),
     * triggerOffset (seconds from now), id, packageName}. A later alarm with the same id replaces it.
     */
    public static void alarmNotify(Context context, String json) {
        try {
            JSONObject alarm = new JSONObject(json);
            // A missing id, triggerOffset or, for a repeating alarm, intervalAtMillis throws into
            // the catch, so no tag is stored for that call.
            int id = alarm.getInt("id");
            String tag = alarm.optString("tag");
            Intent intent = intent(context, id)
                    .putExtra("packageName", alarm.optString("packageName"))
                    .putExtra("ticker", alarm.optString("ticker"))
                    .putExtra("title", alarm.optString("title"))
                    .putExtra("text", alarm.optString("text"));
            // The id is the request code because extras do not make intents differ; reusing an id
            // with FLAG_UPDATE_CURRENT replaces the earlier alarm's extras.
            PendingIntent operation = PendingIntent.getBroadcast(context, id, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // triggerOffset is in seconds: an offset of 60 gives now plus 60000 ms of wall-clock
            // time.
            long triggerAt = System.currentTimeMillis() + alarm.getLong("triggerOffset") * 1000;
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if ("once".equals(tag)) {
                am.set(AlarmManager.RTC_WAKEUP, triggerAt, operation);
            } else {
                // Any tag other than once, including a missing one that optString reads as an
                // empty string, schedules a repeating alarm.
                am.setRepeating(AlarmManager.RTC_WAKEUP, triggerAt, alarm.getLong("intervalAtMillis"), operation);
            }
            tags(context).edit().putString(String.valueOf(id), tag).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Cancels every alarm (and its shown notification) whose tag is the given one. */
    public static void cancelNotify(Context context, String tag) {
        for (Map.Entry<String, ?> e : tags(context).getAll().entrySet()) {
            // Tags are stored for one-shot alarms too, so cancelling by once clears every one-shot
            // alarm.
            if (e.getValue().equals(tag)) {
                cancelNotify(context, Integer.parseInt(e.getKey()));
            }
        }
    }

    /** Cancels the alarm with this id and removes its notification if shown. */
    public static void cancelNotify(Context context, int id) {
        // FLAG_NO_CREATE gives null when no matching alarm exists; the notification and the tag
        // are still cleared in that case.
        PendingIntent operation = PendingIntent.getBroadcast(context, id, intent(context, id),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (operation != null) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(operation);
            operation.cancel();
        }
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
        // Keys are ids as decimal strings, matching the Integer.parseInt in the tag loop.
        tags(context).edit().remove(String.valueOf(id)).apply();
    }

    private static Intent intent(Context context, int id) {
        return new Intent(context, Cocos2dxBroadcastReceiver.class).setAction(ACTION).putExtra("flag", id);
    }

    private static SharedPreferences tags(Context context) {
        return context.getSharedPreferences("Cocos2dxAlarmManager", Context.MODE_PRIVATE);
    }
}
