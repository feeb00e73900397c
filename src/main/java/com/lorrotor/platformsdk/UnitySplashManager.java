/*
 * Covers the Unity activity with a full-screen black view as a splash screen, removes it later,
 * and raises the public flag showLogOk. The single shared instance comes from getInstance.
 * SetMainContext must run first: it stores the activity and window manager that the screen
 * getters, the navigation-bar lookup and the delayed UI callback use. onShowSplashView stores the
 * player and adds the cover. A 5 s timer and a 500 ms timer (through ShowVideo on the UI thread)
 * both set the flag, and so does a failure while adding the view. onHideSplashView removes the
 * cover on the UI thread and clears bgView, so the splash can be shown again.
 */
package com.lorrotor.platformsdk;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.VideoView;

import com.unity3d.player.UnityPlayer;

import java.util.Timer;
import java.util.TimerTask;

public class UnitySplashManager {
    // 使用 volatile 修饰实例
    private static volatile UnitySplashManager Instance;
    private WindowManager windowManager;
    private ImageView bgView = null;
    private VideoView videoView = null;
    private MediaPlayer mp;
    private Activity mainActivity;
    private UnityPlayer mUnityPlayer = null;
    /**
     * Set to true by either timer, by ShowVideo, or when adding the cover fails; nothing here
     * resets it to false.
     */
    public boolean showLogOk = false;
    // 定义一个静态方法返回实例
    public static UnitySplashManager getInstance()
    {
        // The first check skips the lock once the instance exists. The second check inside the
        // lock stops two racing threads from each creating one. The field is volatile, so other
        // threads see a fully built object.
        if(Instance == null)
        {
            //同步锁
            synchronized(UnitySplashManager.class)
            {
                if(Instance == null)
                {
                    Instance = new UnitySplashManager();
                }
            }
        }
        return Instance;
    }

    public void SetMainContext(Activity ac)
    {
        mainActivity = ac;
        // Until this runs, windowManager is null and both screen-size getters return 0.
        windowManager = mainActivity.getWindowManager();
    }

    public void onShowSplashView(UnityPlayer unityPlayer)
    {
        mUnityPlayer = unityPlayer;
        onShowSplash();
    }

    public int getScreenWidth() {
        if (windowManager != null) {
            return windowManager.getDefaultDisplay().getWidth();
        } else {
            return 0;
        }
    }


    public int getScreenHeight() {
        if (windowManager != null) {
            return windowManager.getDefaultDisplay().getHeight();
        } else {
            return 0;
        }
    }

    public int GetNavigationBarHeight(){
        Resources resources = mainActivity.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }

    public static Uri getUriFromRawFile(Context context, int resId) {

        String packageName = context.getPackageName();

        return new Uri.Builder().scheme(ContentResolver.SCHEME_ANDROID_RESOURCE).authority(packageName).path(String.valueOf(resId)).build();

    }


    private void SetTimerToInvoke(){
        Timer timer = new Timer();

        // This is a one-shot delay of 5000 ms. run executes on the Timer's own thread, not the UI
        // thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                showLogOk = true;
            }
        }, 5000);
    }


    private void PlaySound(){
    }

    public void ShowLogo(){
    }

    public void HideLogo(){
    }

    public void ShowVideo(){
        showLogOk = true;
    }


    private void onShowSplash(){
        // The bgView == null guard makes repeated calls do nothing while a cover is already shown.
        if (mUnityPlayer != null && bgView == null) {
            try {
                SetTimerToInvoke();
                // The view is attached to UnityPlayer.currentActivity, not to mainActivity.
                bgView = new ImageView(UnityPlayer.currentActivity);
                bgView.setBackgroundColor(Color.BLACK);
                // 使用 addContentView 添加黑色背景视图
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                UnityPlayer.currentActivity.addContentView(bgView, params);

                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // TimerTask runs off the UI thread, so the ShowVideo step is posted back
                        // to the UI thread through mainActivity. This requires that SetMainContext
                        // has already run.
                        mainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ShowVideo();
                            }
                        });
                    }
                }, 500);
                Log.i("UnitySplashManager", "Show splash ok");
            }
            catch (java.lang.Exception ex) {
                showLogOk = true;
            }
        }
    }

    /**
     * 移除开屏背景视图
     */
    public void onHideSplashView() {
        try {
            if (mUnityPlayer != null && bgView != null) {
                // View removal must run on the UI thread. bgView is cleared there, so a later
                // onShowSplashView can add it again; a second queued removal finds it gone.
                UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The cover is removed through its current parent, which is the container
                        // addContentView placed it in.
                        if (bgView != null && bgView.getParent() instanceof ViewGroup) {
                            ((ViewGroup) bgView.getParent()).removeView(bgView);
                        }
                        bgView = null;
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
