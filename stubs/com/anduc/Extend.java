// Stand-in for the channel SDK's (com.anduc) Extend: the channel type and the supported channel
// functions come from the stand-in's settings (the application's "anduc_settings" preferences),
// defaults 0 and none; a test or a start-command script line changes them, with setChannelType /
// setFunctionSupported. A supported function is carried out for the logged-in channel user; callFunction
// keeps the ids asked. Each function call is printed.
package com.anduc;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Extend {

    private static final Extend INSTANCE = new Extend();

    private final List<Integer> calledFunctions = new ArrayList<>();

    public static Extend getInstance() {
        return INSTANCE;
    }

    public int getChannelType() {
        return settings().getInt("channelType", 0);
    }

    public boolean isFunctionSupported(int funcType) {
        return settings().getBoolean("function." + funcType, false);
    }

    public synchronized void callFunction(Activity activity, int funcType) {
        System.out.println("channel <- function " + funcType + (isFunctionSupported(funcType) ? "" : " (not supported)"));
        if (isFunctionSupported(funcType)) {
            calledFunctions.add(funcType);
        }
    }

    /**
     * Answers on the calling thread: success with {"uid", "funcType"} for the logged-in channel
     * user, failure when the function is not supported or no channel user is logged in.
     */
    public void callFunctionWithParamsCallBack(Activity activity, int funcType, BaseCallBack callBack) {
        String uid = User.getInstance().getLoggedInUid();
        System.out.println("channel <- function " + funcType + " with callback"
                + (isFunctionSupported(funcType) ? "" : " (not supported)") + (uid == null ? " (no user logged in)" : ""));
        if (!isFunctionSupported(funcType) || uid == null) {
            callBack.onFailed(funcType);
            return;
        }
        try {
            callBack.onSuccess(new JSONObject().put("uid", uid).put("funcType", funcType));
        } catch (JSONException e) {
            callBack.onFailed(funcType, e);
        }
    }

    /** The supported functions called through callFunction, oldest first. */
    public synchronized List<Integer> getCalledFunctions() {
        return new ArrayList<>(calledFunctions);
    }

    public void setChannelType(int channelType) {
        settings().edit().putInt("channelType", channelType).commit();
    }

    public void setFunctionSupported(int funcType, boolean supported) {
        settings().edit().putBoolean("function." + funcType, supported).commit();
    }

    private static SharedPreferences settings() {
        return ActivityThread.currentApplication().getSharedPreferences("anduc_settings", Context.MODE_PRIVATE);
    }
}
