/*
 * Registers each activity with AppUtil when it is created and unregisters it when it is destroyed.
 * This is what lets closeAllActivity finish every SDK activity still open.
 */
package com.ixriza.sdk.core.widget.activity;

import android.os.Bundle;
import android.support.v4.app.SupportActivity;

import com.ixriza.sdk.component.util.AppUtil;

/**
 * Base of the SDK's activities: a lifecycle owner whose open instances can all be closed at once.
 * Subclasses build their screen in {@link #onCreateActivity(Bundle)}.
 */
public abstract class BaseActivity extends SupportActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtil.addActivity(this);
        // The subclass hook runs after registration, so the screen is already tracked while it
        // builds.
        onCreateActivity(savedInstanceState);
    }

    public abstract void onCreateActivity(Bundle savedInstanceState);

    @Override
    protected void onDestroy() {
        // The activity is removed before super.onDestroy, so the list never keeps a destroyed
        // activity.
        AppUtil.removeActivity(this);
        super.onDestroy();
    }

    /** Finishes every SDK activity that is open. */
    public static void closeAllActivity() {
        AppUtil.closeAllActivities();
    }
}
