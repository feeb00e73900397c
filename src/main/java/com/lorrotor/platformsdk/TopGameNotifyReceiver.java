/*
 * Receives the alarm broadcasts that TopGameAlarmManager.addLocalNotify schedules and shows each
 * notification from the intent's extras through GameNotificationManager. For repeating entries it
 * schedules the next one-shot alarm by calling addLocalNotify again, so a repeat is a chain of
 * single alarms. Screen-unlock broadcasts are only logged.
 */
package com.lorrotor.platformsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class TopGameNotifyReceiver extends BroadcastReceiver {

    public static final String KEY_TITLE_STRING = "title";
    public static final String KEY_DESC_STRING = "desc";
    public static final String KEY_NOTIFICATION_ID_STRING = "id";
    public static final String KEY_TRIGGER_TIME_STRING = "triggerAt";
    public static final String KEY_INTERVAL_STRING = "interval";
    public static final String ACTION_NOTIFICATION_STRING = "com.lorrotor.platformsdk.TopGameNotifyReceiver";

    static final String TAG = "ac_alarm";
    @Override
    public void onReceive(Context context, Intent intent) {
        LogToConsole("TopGameNotifyReceiver Receive a message!");
        if (intent == null) {
            LogToConsole("Error:intent is null");
            return;
        }
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            LogToConsole("Error:bundle is null");
            return;
        }
        try{
            String action = intent.getAction();
            if (action == null)
                return;
            if (action.equals(ACTION_NOTIFICATION_STRING)) {
                LogToConsole("|||||||||||||||||||||||||||" + context.getPackageName() + "==" + action);
                int id = bundle.getInt(KEY_NOTIFICATION_ID_STRING);
                String title = bundle.getString(KEY_TITLE_STRING);
                String desc = bundle.getString(KEY_DESC_STRING);
                // Missing keys read as 0, so a one-shot alarm, whose extras hold no interval, is
                // not rescheduled.
                Long interval = bundle.getLong(KEY_INTERVAL_STRING, 0);
                Long triggerTime = bundle.getLong(KEY_TRIGGER_TIME_STRING, 0);
                Long curTime = System.currentTimeMillis();
                GameNotificationManager.showNotification(context, id, desc, title);

                // Logs how late the alarm fired in minutes, measured from the stored trigger time.
                TopGameAlarmManager.LogToConsole(String.format("[Notification] SHOW -> Id: %d, {%s, %s}, {trigger: %d, repeat: %.2f h, delayed: %.2f m}",
                        id, title, desc, (int) (triggerTime/ 1e3f), (float)interval / (3600f * 1000f), (float)(curTime - triggerTime) / (60f * 1000f)));

                if (interval != 0) {
                    // 推进到下一个未到期的触发时间
                    while (interval > 1000 && triggerTime <= curTime) {
                        triggerTime += interval;
                    }
                    TopGameAlarmManager.LogToConsole(String.format("[Notification] NEXT -> Id: %d, trigger: %d", id, (int)(triggerTime/ 1e3f)));
                    TopGameAlarmManager.addLocalNotify(context, title, desc, id, triggerTime, interval);
                }

            } else if (action.equals("android.intent.action.USER_PRESENT")) {
                LogToConsole("屏幕解锁广播");
            }
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    public static void LogToConsole(String arg){
        Log.d(TAG, arg);
    }
}
