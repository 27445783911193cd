// Stand-in for the JPush (Jiguang) client SDK: registration gives an id kept per install, and
// deliverMessage hands a custom message to the app the way JPush does, as broadcasts to the app's
// receiver for the JPush actions.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Locale;
import java.util.UUID;

public class JPushInterface {

    private static final String TAG = "JPush";
    private static final String PREFS = "jpush_standin";
    private static final String KEY_REGISTRATION_ID = "registration_id";

    private static boolean debugMode;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /**
     * Registers the install on first use and announces the new id with the REGISTRATION broadcast.
     */
    public static void init(Context context) {
        SharedPreferences prefs = prefs(context);
        if (prefs.getString(KEY_REGISTRATION_ID, "").isEmpty()) {
            // In this stub the id is made locally from a random UUID, with no network call. In
            // JPush, the registration id is assigned by the push servers.
            String id = UUID.randomUUID().toString().replace("-", "").substring(0, 19).toLowerCase(Locale.US);
            prefs.edit().putString(KEY_REGISTRATION_ID, id).apply();
            Intent intent = jpushIntent(context, "cn.jpush.android.intent.REGISTRATION");
            intent.putExtra("cn.jpush.android.REGISTRATION_ID", id);
            send(context, intent);
        }
    }

    /**
     * The install's registration id, or "" before init has registered it.
     */
    public static String getRegistrationID(Context context) {
        return prefs(context).getString(KEY_REGISTRATION_ID, "");
    }

    /**
     * Delivers a custom message as JPush does: a MESSAGE_RECEIVED broadcast to the app with the
     * message text under cn.jpush.android.MESSAGE. The text is the push server's JSON
     * {"title": "...", "u": "<payload JSON>"}; a "u" given as an object is sent as its JSON text.
     * Returns the message id.
     */
    public static String deliverMessage(Context context, String message) {
        JsonElement parsed = JsonParser.parseString(message);
        if (parsed.isJsonObject()) {
            JsonObject json = parsed.getAsJsonObject();
            if (json.has("u") && !json.get("u").isJsonPrimitive() && !json.get("u").isJsonNull()) {
                json.addProperty("u", json.get("u").toString());
            }
            message = json.toString();
        }
        String msgId = String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits() % 1000000000000L));
        Intent intent = jpushIntent(context, "cn.jpush.android.intent.MESSAGE_RECEIVED");
        intent.putExtra("cn.jpush.android.MESSAGE", message);
        intent.putExtra("cn.jpush.android.MSG_ID", msgId);
        send(context, intent);
        return msgId;
    }

    private static Intent jpushIntent(Context context, String action) {
        Intent intent = new Intent(action);
        intent.addCategory(context.getPackageName());
        intent.setPackage(context.getPackageName());
        return intent;
    }

    private static void send(Context context, Intent intent) {
        if (debugMode) {
            Log.d(TAG, "broadcast " + intent.getAction() + " " + intent.getExtras());
        }
        context.sendBroadcast(intent);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
