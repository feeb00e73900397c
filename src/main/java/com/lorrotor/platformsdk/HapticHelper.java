package com.lorrotor.platformsdk;

import android.app.Activity;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class HapticHelper {
    static final String TAG="ac_plat";
    static Future<?> latestHapticThread;
    private static int iLastPriority;
    private static  String gameObjectName;
    private static volatile boolean IsPlaying =false;

    /**
     * Maps Unity haptic ids to feedback constants; ids needing a newer API than the device has,
     * and unknown ids, fall back to 1.
     */
    private static int getHapticType(int unityType)
    {

        switch (unityType)
        {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 1;
            case 3:
                return 3;
            case 4:
                return 4;
            case 5:
                return 1;
            case 6:
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) return 6;
                return  1;
            case 7:
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O_MR1) return 7;
                return  1;
            case 8:
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O_MR1) return 8;
                return  1;
            case 9:
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O_MR1) return 9;
                return  1;
        }
        return  1;
    }
    public static boolean isSystemVibrationActive(Activity activity) {
        Log.d(TAG,"call java isSystemVibrationActive" );
        boolean enabled=false;
        try {
            // A missing setting makes parseInt throw, which is read as vibration off.
            int strName =Integer.parseInt(Settings.System.getString(activity.getContentResolver(),Settings.System.HAPTIC_FEEDBACK_ENABLED));
            enabled = strName == 1;
        } catch (Exception e){
            enabled=false;
        }
        return   enabled;
    }

    /**
     * A new pattern may interrupt one still playing only with a strictly higher priority.
     */
    private  static boolean CanPlay(int iPriority)
    {
        boolean b_CanPlay2 = false;
        if(iPriority>iLastPriority)
        {
            b_CanPlay2=true;
        }

        Log.d(TAG,"call CanPlay IsPlaying: "+IsPlaying+" b_CanPlay2: "+b_CanPlay2+" priority: "+iPriority );
        if(IsPlaying&&!b_CanPlay2)
        {
            return  false;
        }
        return true;
    }

    public static void playHaptic(Activity activity, int[] pattern, int type,int priority) {
        Log.d(TAG,"call java playHaptic");

        if(!CanPlay(priority))
        {
            Log.d(TAG,"call java playHaptic cancel priority: "+priority);
            return;
        }
        IsPlaying =true;
        // The priority is kept after playback ends but is not consulted while nothing is playing.
        iLastPriority =priority;


        final int hapticType = getHapticType(type);

        TopGameUnityActivity topGameActivity = (TopGameUnityActivity) activity;
        final UnityPlayer unityPlayer = topGameActivity.getUnityPlayer();


        // A new executor is created on every call and shut down once its one pattern is queued, so
        // its thread ends with the pattern; only the returned future is kept for cancelling.
        ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();

        if (latestHapticThread != null) {
            // Interrupting the older pattern makes its sleep throw, which ends its loop.
            latestHapticThread.cancel(true);
        }

        latestHapticThread = singleThreadExecutor.submit(new Runnable() {
            @Override
            public void run() {
                int lastTimimg = 0;
                // Timings are absolute offsets from start in ms; {0, 100, 250} sleeps 0, 100 and
                // 150. A decreasing value makes sleep throw.
                for (int timing : pattern) {
                    int sleepTime = timing - lastTimimg;
                    lastTimimg = timing;
                    try {
                        Thread.sleep(sleepTime);
                        Log.d(TAG,"call unityPlayer performHapticFeedback" );
                        unityPlayer.performHapticFeedback(hapticType);
                    } catch (InterruptedException e) {
                        // A cancelled pattern leaves IsPlaying to the pattern that replaced it.
                        return;
                    }
                }
                IsPlaying =false;
            }
        });
        singleThreadExecutor.shutdown();
    }

    public static void testHaptic(Activity activity, String func, int hapticType) {
        TopGameUnityActivity topGameActivity = (TopGameUnityActivity) activity;
        UnityPlayer unityPlayer = topGameActivity.getUnityPlayer();
        try {
            boolean result = unityPlayer.performHapticFeedback(getHapticType(hapticType));
            // Reports "result,hapticType" back to the named Unity object.
            UnityPlayer.UnitySendMessage(func, "NativeCallBackForHapticResult", result + "," + hapticType);
        } catch (Exception e) {

        }
    }
}
