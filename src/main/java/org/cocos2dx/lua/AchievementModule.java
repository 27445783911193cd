/*
 * Keeps the Cocos2dx activity passed to init in a static field so the achievement entry points can
 * post work onto its UI thread. init must run before unlockAchi or upDateGoogleAchiList, because
 * both dereference that activity.
 */
package org.cocos2dx.lua;

import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AchievementModule
{
    
    private static final String TAG  = "Achievement";
    /**
     * Set only by init; stays null until then.
     */
    private static Cocos2dxActivity instance;

	public static void init(Cocos2dxActivity activity, Bundle extras)
	{
		instance = activity;
	}
    
    public static void unlockAchi(final String id, final int step)
    {
        instance.runOnUiThread(new Runnable() {
            public void run() 
            {
            }
        });
    }
    
    public static void upDateGoogleAchiList(final String dataJson)
    {
        instance.runOnUiThread(new Runnable() {
            public void run() 
            {
            }
        });
    }
    
    public static void initGoogleAchi()
    {
    }
    
    public static void login2Google()
    {
    }

    public static void isConnect()
    {
    }
    
    public static void showGoogleAchi()
    {
    }
    
}
