/*
 * Builds explicit intents for the SDK's account screens and starts them. The two public key
 * constants name the extras that the target screens read back. Only the third-party login launch
 * adds FLAG_ACTIVITY_NEW_TASK, so it is the only launcher here that can start from a non-Activity
 * Context.
 */
package com.ixriza.sdk.entry.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class ActivityLauncher {
    public static final String KEY_SKIP_FROM_LOGIN = "skip_from_login";
    public static final String KEY_SELECT_ACCOUNT_TYPE = "select_account_type_key";

    public static void launchUserCenter(Activity activity) {
        activity.startActivity(new Intent(activity, UserCenterActivity.class));
    }

    public static void launchThirdPartyLogin(Context context, boolean skipFromLogin) {
        Intent intent = new Intent(context, ThirdPartyLoginActivity.class);
        // A plain Context, such as an Application, can only start an activity into a new task, so
        // this flag is needed there.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(KEY_SKIP_FROM_LOGIN, skipFromLogin);
        context.startActivity(intent);
    }

    /**
     * UserCenterActivity passes ACCOUNT_TYPE_SWITCH from switch, ACCOUNT_TYPE_NEW_GAME from start new
     * game, and ACCOUNT_TYPE_BIND from the bind buttons (SelectAccountTypeActivity's modes).
     */
    public static void launchSelectAccountType(Activity activity, int accountType) {
        Intent intent = new Intent(activity, SelectAccountTypeActivity.class);
        intent.putExtra(KEY_SELECT_ACCOUNT_TYPE, accountType);
        activity.startActivity(intent);
    }
}
