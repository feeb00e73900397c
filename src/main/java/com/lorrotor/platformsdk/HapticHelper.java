/*
 * Plays timed haptic patterns for the Unity game and reports the device's haptic setting.
 * playHaptic checks CanPlay against shared static priority state, maps the Unity type code with
 * getHapticType, and cancels any pattern still running. It then schedules the new pattern on a
 * background thread that calls UnityPlayer.performHapticFeedback at each timestamp. IsPlaying and
 * iLastPriority tie calls together, so a running pattern blocks later ones of equal or lower
 * priority until it ends. The activity passed to playHaptic and testHaptic must be a
 * TopGameUnityActivity.
 */
package com.lorrotor.platformsdk;

import android.app.Activity;
import android.os.Build;
import android.view.HapticFeedbackConstants;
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

    private static int getHapticType(int unityType)
    {

        // Maps Unity codes 0 to 9 to view haptic constants; a code whose constant needs a newer
        // API level falls back to VIRTUAL_KEY, and so does any code outside 0 to 9.
        switch (unityType)
        {
            case 0:
                return HapticFeedbackConstants.LONG_PRESS;
            case 1:
                return HapticFeedbackConstants.VIRTUAL_KEY;
            case 2:
                return HapticFeedbackConstants.VIRTUAL_KEY;
            case 3:
                return HapticFeedbackConstants.KEYBOARD_TAP;
            case 4:
                return HapticFeedbackConstants.CLOCK_TICK;
            case 5:
                return HapticFeedbackConstants.VIRTUAL_KEY;
            case 6:
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) return HapticFeedbackConstants.CONTEXT_CLICK;
                return HapticFeedbackConstants.VIRTUAL_KEY;
            case 7:
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O_MR1) return HapticFeedbackConstants.KEYBOARD_RELEASE;
                return HapticFeedbackConstants.VIRTUAL_KEY;
            case 8:
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O_MR1) return HapticFeedbackConstants.VIRTUAL_KEY_RELEASE;
                return HapticFeedbackConstants.VIRTUAL_KEY;
            case 9:
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O_MR1) return HapticFeedbackConstants.TEXT_HANDLE_MOVE;
                return HapticFeedbackConstants.VIRTUAL_KEY;
        }
        return HapticFeedbackConstants.VIRTUAL_KEY;
    }
    public static boolean isSystemVibrationActive(Activity activity) {
        Log.d(TAG,"call java isSystemVibrationActive" );
        boolean enabled=false;
        try {
            // The setting is stored as text; a missing or non-numeric value makes parseInt throw,
            // which counts as disabled, and only exactly 1 counts as enabled.
            int hapticSetting =Integer.parseInt(Settings.System.getString(activity.getContentResolver(),Settings.System.HAPTIC_FEEDBACK_ENABLED));
            enabled = hapticSetting == 1;
        } catch (Exception e){
            enabled=false;
        }
        return   enabled;
    }

    private  static boolean CanPlay(int iPriority)
    {
        // Priority must be strictly higher to interrupt: while a priority-2 pattern plays, a new 2
        // is refused and a 3 is accepted. When nothing plays, any priority passes, since
        // iLastPriority is not reset when a pattern ends.
        boolean hasHigherPriority = false;
        if(iPriority>iLastPriority)
        {
            hasHigherPriority=true;
        }

        Log.d(TAG,"call CanPlay IsPlaying: "+IsPlaying+" hasHigherPriority: "+hasHigherPriority+" priority: "+iPriority );
        if(IsPlaying&&!hasHigherPriority)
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
        // Set on the calling thread before scheduling, so a call made right after this one already
        // sees a pattern playing.
        IsPlaying =true;
        iLastPriority =priority;


        final int hapticType = getHapticType(type);

        TopGameUnityActivity topGameActivity = (TopGameUnityActivity) activity;
        final UnityPlayer unityPlayer = topGameActivity.getUnityPlayer();


        // A new executor is created on every call and shut down once its one pattern is queued, so
        // its thread ends with the pattern; only the returned future is kept for cancelling.
        ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();

        // cancel(true) interrupts the old worker thread, which then stops at its next sleep
        // through the InterruptedException branch.
        if (latestHapticThread != null) {
            latestHapticThread.cancel(true);
        }

        latestHapticThread = singleThreadExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // Timings are absolute millisecond offsets from the start, so each sleep is the
                // gap to the previous one: [0, 100, 250] fires at once, after 100 ms, then after
                // another 150 ms. An empty pattern clears IsPlaying at once.
                int lastTiming = 0;
                for (int timing : pattern) {
                    int sleepTime = timing - lastTiming;
                    lastTiming = timing;
                    try {
                        Thread.sleep(sleepTime);
                        Log.d(TAG,"call unityPlayer performHapticFeedback" );
                        unityPlayer.performHapticFeedback(hapticType);
                    } catch (InterruptedException e) {
                        // A cancelled pattern leaves IsPlaying to the pattern that replaced it.
                        return;
                    }
                }
                // Only a pattern that plays to the end clears the flag, and it does so from the
                // worker thread, which is why IsPlaying is volatile.
                IsPlaying =false;
            }
        });
        singleThreadExecutor.shutdown();
    }

    public static void testHaptic(Activity activity, String func, int hapticType) {
        TopGameUnityActivity topGameActivity = (TopGameUnityActivity) activity;
        UnityPlayer unityPlayer = topGameActivity.getUnityPlayer();
        // Performs one feedback of the mapped type and sends "result,type" to the Unity object
        // named func through NativeCallBackForHapticResult; if anything throws, the exception is
        // swallowed and no message is sent.
        try {
            boolean result = unityPlayer.performHapticFeedback(getHapticType(hapticType));
            UnityPlayer.UnitySendMessage(func, "NativeCallBackForHapticResult", result + "," + hapticType);
        } catch (Exception e) {

        }
    }
}
