// Stand-in for the channel SDK's (com.anduc) splash: the channel has no splash of its own here, so it
// hands over to the game's splash at once by calling onSplashStop().
package com.anduc;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;

public class GameSplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setBackgroundColor(getBackgroundColor());
        onSplashStop();
    }

    /** Called when the channel's splash has finished. */
    public void onSplashStop() {
    }

    public int getBackgroundColor() {
        return Color.WHITE;
    }
}
