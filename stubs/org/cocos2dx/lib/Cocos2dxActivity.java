// Stand-in for the Cocos2d-x engine's activity (the engine is not part of this project).
// Game work runs on one dedicated "GL" thread; the GL surface is a plain placeholder view.
package org.cocos2dx.lib;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;

/**
 * Runs posted work on one static HandlerThread shared by all instances, unlike Cocos2d-x, which
 * queues it on the GL surface's render thread.
 */
public class Cocos2dxActivity extends Activity {

    private static HandlerThread glThread;
    private static Handler glHandler;
    private View glSurfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        glSurfaceView = new View(this);
        glSurfaceView.setBackgroundColor(Color.rgb(20, 40, 80));
        setContentView(glSurfaceView);
    }

    public void runOnGLThread(Runnable runnable) {
        glHandler().post(runnable);
    }

    public void setGLSurfaceViewVisibility(boolean visible) {
        if (glSurfaceView != null) {
            glSurfaceView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public View getGLSurfaceView() {
        return glSurfaceView;
    }

    public static synchronized Handler glHandler() {
        if (glHandler == null) {
            glThread = new HandlerThread("GL");
            glThread.start();
            glHandler = new Handler(glThread.getLooper());
        }
        return glHandler;
    }
}
