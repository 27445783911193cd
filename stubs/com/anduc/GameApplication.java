// Stand-in for the channel SDK's (com.anduc) application class: a plain Application.
package com.anduc;

import android.app.Application;

public class GameApplication extends Application {
}
