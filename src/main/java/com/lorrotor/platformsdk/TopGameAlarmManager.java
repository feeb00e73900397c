/*
 * Schedules, shows, records and cancels local notifications for the game. addLocalNotify packs a
 * title, text and id into a broadcast for TopGameNotifyReceiver and sets a wake-up alarm keyed by
 * that id. The receiver shows the notification and, for repeating entries, calls addLocalNotify
 * again. cancelNotification rebuilds the same PendingIntent to drop an alarm, and showNotification
 * builds and posts a notification directly. A separate SharedPreferences file keeps one
 * comma-joined record per id; saveLocalNotification writes it and the other prefs helpers read it
 * back or wipe it.
 */
package com.lorrotor.platformsdk;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class TopGameAlarmManager {
    static final String TAG = "ac_alarm";

    private static final String KEY_EXECUTED = "executed";
    public static final String KEY_NOTIFICATION_PARAMS = "notification_";
    public static final String KEY_SHARED_PREFS_SETTING = "pref_notification_setting";
    private static final String PREFS_NAME = "OneTimeTaskPrefs";

    static final int NOTIFY_COUNT = 10;
    private static int isExecuted;
    private static int nid = 1;
    /**
     * Ten parallel slots that saveNotifyId fills; index i of the title, text and id arrays
     * describes the same notification.
     */
    private static String[] notifyTitleArr = new String[NOTIFY_COUNT];
    private static String[] notifyTextArr = new String[NOTIFY_COUNT];
    private static int[] notifyIdArr = new int[NOTIFY_COUNT];

    /**
     * In-memory index from prefs key to notification id, filled only by saveLocalNotification; it
     * lives as long as the process and is not rebuilt from the prefs file.
     */
    public static Map<String, Integer>  sharedPrefeArrayMap = new HashMap<>();


    /**
     * Returns the first slot whose id is 0 (empty), or the first slot whose stored title and text
     * are the same String objects as those passed (compared with ==). When all ten slots hold
     * other entries, it falls back to slot 0.
     */
    private static int getNotifyIndex(String title, String desc) {
        for (int i = 0; i < NOTIFY_COUNT; i++) {
            if (notifyIdArr[i] == 0)
                return i;
            if (notifyTitleArr[i] == title  && notifyTextArr[i] == desc)
                return i;
        }
        return 0;
    }
    /**
     * Before a slot is reused, the notification posted under its old id is cancelled, so at most
     * NOTIFY_COUNT tracked ids stay on screen.
     */
    private static void saveNotifyId(int id, String title, String desc, NotificationManager notificationManager) {
        int index = getNotifyIndex(title, desc);
        int oldId = notifyIdArr[index];
        if (oldId > 0) {
            notificationManager.cancel(oldId);
        }
        notifyIdArr[index] = id;
        notifyTitleArr[index] = title;
        notifyTextArr[index] = desc;
    }

    public static void addLocalNotify(Context context, String title, String desc, Integer notifyId, Long triggerAt, Long repeatedInterval) {
        LogToConsole("TopGameAlarmManager addLocalNotify start a new alarm " + "title:" + title);
        try {
            long now = System.currentTimeMillis();
                // A trigger time already in the past schedules nothing; the receiver relies on
                // this to end a repeat chain.
                if(triggerAt < now) {
                    LogToConsole("设置的时间小于当前时间了");
                return;
            }
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            LogToConsole(" addLocalNotify start new Intent");
            long triggerTime = triggerAt == null ? System.currentTimeMillis() : triggerAt;
            Intent i = new Intent(TopGameNotifyReceiver.ACTION_NOTIFICATION_STRING, null, context, TopGameNotifyReceiver.class);
            i.setPackage(context.getPackageName());
            Bundle bundle = new Bundle();
            bundle.putString(TopGameNotifyReceiver.KEY_TITLE_STRING, title);
            bundle.putString(TopGameNotifyReceiver.KEY_DESC_STRING, desc);
            bundle.putInt(TopGameNotifyReceiver.KEY_NOTIFICATION_ID_STRING, notifyId);
            // Trigger time and interval go into the extras only for repeating entries; the
            // receiver reads a missing interval as 0 and then does not reschedule.
            if (repeatedInterval != 0) {
                bundle.putLong(TopGameNotifyReceiver.KEY_TRIGGER_TIME_STRING, triggerAt);
                bundle.putLong(TopGameNotifyReceiver.KEY_INTERVAL_STRING, repeatedInterval);
            }
            i.putExtras(bundle);
            // The request code is notifyId, so each id owns one PendingIntent. FLAG_UPDATE_CURRENT
            // swaps in the new extras, and set() with a matching PendingIntent replaces that id's
            // earlier alarm instead of adding a second one.
            PendingIntent pi = android.app.PendingIntent.getBroadcast(context, notifyId, i,  PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // RTC_WAKEUP is a wall-clock time that wakes the device. set() does not guarantee
            // exact delivery on newer platforms.
            am.set(AlarmManager.RTC_WAKEUP, triggerAt, pi);

            // Logs the trigger in seconds and both spans in hours; for example, an interval of
            // 86400000 ms prints as repeat: 24.00 h.
            LogToConsole(String.format("[Notification] ADD Id: %d, {%s, %s}, {trigger: %d, repeat: %.2f h, waitFor: %.2f h}",
                    notifyId, title, desc, (int) (triggerTime/ 1e3f), (float)repeatedInterval / (3600f * 1000f), (float)(triggerTime - now) / (3600f * 1000f)));
        } catch (Exception e) {
            Log.e("____addLocal", "error catch:" +e.toString());
        }
    }

    public static void showNotification(Context context, int id, String title, String desc) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent activityIntent = new Intent(context, TopGameUnityActivity.class);
        // Tapping opens TopGameUnityActivity; every notification posted here shares request code
        // 0, and the intent carries no extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, activityIntent, PendingIntent.FLAG_IMMUTABLE);
        long when = System.currentTimeMillis();
        // A null or empty title falls back to the app's label.
        String appName = (title == null || title.length() == 0) ? getApplicationName(context) : title;

        int icon = R.drawable.icon;

        // From Android 8.0 a notification shows only in a channel: the one game pushes use.
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not reset it, so repeating this on
            // every call keeps any settings the user changed on the channel.
            notificationManager.createNotificationChannel(new NotificationChannel("Ac_notice_1", "Ac", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, "Ac_notice_1");
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(icon);
        builder.setContentTitle(appName);
        builder.setContentText(desc);
        builder.setContentIntent(contentIntent);
        builder.setWhen(when);
        builder.setTicker(desc);
        builder.setAutoCancel(true);
        builder.setDefaults(Notification.DEFAULT_ALL);
        Notification notification = builder.build();
        notificationManager.notify(id, notification);
    }

    public static String getApplicationName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        // labelRes is 0 when the label was given as a plain string rather than a resource, so
        // nonLocalizedLabel is read in that case.
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }

    // 本地方法调用留存Local Notification的数据到本地
    public static void saveLocalNotification(Context context, String title, String desc, int id, Long triggerAt, Long repeatedInterval)
    {
        SharedPreferences.Editor editor = context.getSharedPreferences(KEY_SHARED_PREFS_SETTING, Context.MODE_PRIVATE).edit();
        // The format is id,title,desc,triggerAt,repeatedInterval. For example, id 3, "Hi", "Come
        // back", 1700000000000 and 0 give "3,Hi,Come back,1700000000000,0" under key
        // "notification_3". Saving the same id again overwrites it, and commit() writes
        // synchronously before returning.
        String record = id + "," + title + "," + desc + "," + triggerAt + "," + repeatedInterval;
        editor.putString(KEY_NOTIFICATION_PARAMS + id, record);
        editor.commit();
        // 在map中记录已保存的通知id
        sharedPrefeArrayMap.put(KEY_NOTIFICATION_PARAMS + id, id);
    }

    // 获取到sharePrefe的数据，返回String列表
    public static ArrayList<String> getLocalNotification(Context context) {
        // Returns every stored record string in the map's iteration order, which getAll does not
        // define.
        Map<String, ?> notificationMap = context.getSharedPreferences(KEY_SHARED_PREFS_SETTING, Context.MODE_PRIVATE).getAll();
        ArrayList<String> settings = new ArrayList<>();
        for (String notification: (Collection<String>) notificationMap.values()) {
            LogToConsole("保存的配置：" + notification);
            settings.add(notification);
        }
        return settings;
    }

    /*
        传入一个context，清空SharedPreferences
     */
    public static void clearPrefes(Context context)
    {
        SharedPreferences.Editor editor = context.getSharedPreferences(KEY_SHARED_PREFS_SETTING, Context.MODE_PRIVATE).edit();
        // Only the prefs file is cleared; sharedPrefeArrayMap and any scheduled alarms are left as
        // they are.
        editor.clear();
        editor.commit();
    }


    public static void printPrefs(Context context) {
        Map<String, ?> notificationMap = context.getSharedPreferences(KEY_SHARED_PREFS_SETTING, Context.MODE_PRIVATE).getAll();
        for (String notification: (Collection<String>) notificationMap.values()) {
            LogToConsole(notification);
        }
    }


    public static void cancelNotification(Context context, int id)
    {
        LogToConsole("Cancel Local Push Id = " + id);
        try {
            // Matches addLocalNotify's intent by action, component, package and the id used as
            // request code. Extras play no part in PendingIntent matching, so this finds the alarm
            // whatever it carried.
            Intent intent = new Intent(TopGameNotifyReceiver.ACTION_NOTIFICATION_STRING, null, context, TopGameNotifyReceiver.class);
            intent.setPackage(context.getPackageName());
            android.app.PendingIntent pi = android.app.PendingIntent.getBroadcast(context, id, intent,  PendingIntent.FLAG_IMMUTABLE);

            AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (null != manager) {
                manager.cancel(pi);
            } else {
                LogToConsole("Cancel Failed! Can not find the Alarm");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public static void LogToConsole(String arg) {
        Log.d(TAG, arg);
    }
}
