package org.cocos2dx.lua;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.anduc.GameSplashActivity;

public class ROKSplashActivity extends GameSplashActivity {

    private final Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSplashStop() {
        // When the launch only brought the running task to the front, skip the logo and open the
        // main activity at once.
        if((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0){
            startMainActivity();
            return;
        }
        // The result is 0 if the drawable is missing, which leaves the image empty.
        int logo= getResources().getIdentifier("splash_img_logo", "drawable", getPackageName());

        RelativeLayout rootLayout=new RelativeLayout(this);
        rootLayout.setBackgroundColor(getBackgroundColor());
        RelativeLayout.LayoutParams rootParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);

        ImageView logoView=new ImageView(this);
        logoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        logoView.setImageResource(logo);

        RelativeLayout.LayoutParams imgLogoParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        rootLayout.addView(logoView,imgLogoParams);

        setContentView(rootLayout,rootParams);

        // Runs on this thread's looper; the logo stays for 5000 ms before the main activity opens.
        // Leaving the splash before then cancels it (onDestroy).
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startMainActivity();
            }
        }, 5000);

    }

    public  void startMainActivity()
    {
        Intent intent = new Intent(this, AppActivity.class);
        startActivity(intent);
        // Finishing the splash keeps Back from returning to it.
        finish();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public int getBackgroundColor() {
        return Color.BLACK;
    }
}
