/*
 * Keeps notification state in the private "notification" preferences file and turns push or
 * scheduled messages into system notifications. showNotification acts only while Platform reports
 * the app in the background. It merges the new body with the cached text of earlier notifications,
 * posts the result, and tells the Unity object KernelEvent which type was shown.
 * setGameNotification picks the nearest future entry and sets one alarm that broadcasts it to
 * NotificationReceiver. cancelAllPushNotifications cancels that alarm by rebuilding a matching
 * PendingIntent, then clears the text cache and every notification shown. The list from
 * saveGameNotification is stored separately and is not scheduled by saving it.
 */
package com.lorrotor.platformsdk;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameNotificationManager {

    private static final String NOTIFICATION_SP = "notification" ;
    private static final String KEY_NOTIFICATION = "key_notification" ;
    static final String TAG = "ac";

    public static final String EXTRA_KEY = "open_type";

    public static final String EXTRA_VALUE = "sdk_android_fcm";

    private static final String KEY_GCM_USERID = "key_userid";
    private static final String KEY_GAME_NOTIFICATION = "key_game_notification";

    /*
     * GCM user id
     */
    public static String getGCMUserid(Context context){
        SharedPreferences sp = context.getSharedPreferences(NOTIFICATION_SP, Context.MODE_PRIVATE);
        return sp.getString(KEY_GCM_USERID, "");
    }

    public static void setGCMUserid(Context context, String userid){
        SharedPreferences sp = context.getSharedPreferences(NOTIFICATION_SP, Context.MODE_PRIVATE);
        // The "" prefix means a null id is saved as the text "null".
        sp.edit().putString(KEY_GCM_USERID, "" + userid).commit();
    }

    /*
     * Notification
     */
    public static String getNotificationTextCache(Context context){
        SharedPreferences sp = context.getSharedPreferences(NOTIFICATION_SP, Context.MODE_PRIVATE);
        return sp.getString(KEY_NOTIFICATION, "");
    }

    public static void setNotificationTextCache(Context context, String text){
        SharedPreferences sp = context.getSharedPreferences(NOTIFICATION_SP, Context.MODE_PRIVATE);
        // commit writes synchronously, so the cache is on disk before the caller goes on to post
        // the notification.
        sp.edit().putString(KEY_NOTIFICATION,text).commit();
    }

    public static void cancelNotification(Context context){
        // Clears the merged-text cache as well, so the next notification starts a fresh list
        // instead of adding to cleared text.
        setNotificationTextCache(context, "");
        ((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    public static int getDrawableId(Context context, String name) {
        // Returns 0 when the app package has no drawable with that name.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    //判断应用是否在后台运行，true 在 false 不在
    public static boolean isAppIsInBackground(Context context) {
        // Starts as true and flips only when a process at foreground importance lists this
        // package, so an empty process list counts as background.
        boolean isInBackground = true;
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = activityManager
                .getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                for (String activeProcess : processInfo.pkgList) {
                    if (activeProcess.equals(context.getPackageName())) {
                        isInBackground = false;
                    }
                }
            }
        }

        return isInBackground;
    }
@SuppressLint("NewApi")
    public static void showNotification(Context context, int pushId, String message, String title) {
        // Checks Platform's flag, not isAppIsInBackground. While the app is in front, nothing is
        // shown, cached or sent to Unity.
        if(!Platform.isInBackground) {
            return;
        }

        String type = "Unknown";
        try {
            // A JSON message supplies body and type. Plain text fails to parse, so it is shown as
            // is with type "Unknown". If body parses but type is missing, the message is already
            // replaced by the body and type stays "Unknown".
            JSONObject jsonObject = new JSONObject(message);
            message = jsonObject.getString("body");
            type = jsonObject.getString("type");

        } catch (JSONException e) {
        }

        Log.d(TAG, "showNotification start");

        String notificationSaved = getNotificationTextCache(context);

        String mergeMsg;
        // The newest text goes first. With "B" cached and "C" arriving, the notification shows
        // "C\nB", and that becomes the new cache. Posting again with the same pushId replaces the
        // earlier notification, so older messages stay visible inside it.
        if( TextUtils.isEmpty(notificationSaved) ) {
            mergeMsg = message;
        } else {
            mergeMsg = message + "\n" + notificationSaved;
        }
        setNotificationTextCache(context, mergeMsg);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // Create channel for new SDK version.
            Log.d(TAG, "Notify Init For New SDK="+Build.VERSION.SDK_INT) ;
            // Creating the channel on every call is allowed. The importance given here applies
            // only when the channel is first created.
            NotificationChannel channel = new NotificationChannel("Ac_notice_1", "Ac", NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.setShowBadge(true);
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);

            Notification.Builder builder = new Notification.Builder(context, "Ac_notice_1");
            // An empty title falls back to the app label, or to the fixed name if the label lookup
            // throws.
            if( title.length() <= 0 ) {
                title = "Aquarium Crush";
                try {
                    title = context.getText(context.getApplicationInfo().labelRes).toString();

                } catch (Exception e) {
                }
            }

            builder.setSmallIcon(R.drawable.icon);
            builder.setContentText(mergeMsg);
            builder.setContentTitle(title);
            builder.setTicker(message);
            builder.setAutoCancel(true);
            // DEFAULT_ALL enables the default sound, vibration and lights.
            builder.setDefaults(Notification.DEFAULT_ALL);

            // Values are in milliseconds and alternate off and on: wait 290, buzz 120, pause 30,
            // buzz 120.
            long[] pattern = {290, 120, 30, 120};
            builder.setVibrate(pattern);

            //文本类型
            Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle()
                    .bigText(mergeMsg)
                    .setBigContentTitle(title);
            builder.setStyle(bigTextStyle);

            // Create the pending intent
            Intent launchIntent;
            // Uses the package's launch intent, or UnityActivity when none is declared. CLEAR_TOP
            // with SINGLE_TOP hands the intent to a running instance instead of stacking a new
            // one.
            launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if( launchIntent == null ) {
                launchIntent = new Intent(context, UnityActivity.class);
            }
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);

            // The message type reaches the opened activity under open_type.
            launchIntent.putExtra(EXTRA_KEY, type);

            // Request code 0 with FLAG_UPDATE_CURRENT means all these notifications share one
            // PendingIntent, and its open_type extra is replaced by the latest type.
            builder.setContentIntent(PendingIntent
                    .getActivity(context, 0, launchIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT
                            | PendingIntent.FLAG_IMMUTABLE));

            //删除通知栏监听
            Intent deleteIntent = new Intent("com.lorrotor.platformsdk.NotificationReceiver.ACTION_DELETE", null ,context, NotificationReceiver.class);
            // Sends NotificationReceiver the delete action when the user dismisses the
            // notification.
            PendingIntent deletePI = PendingIntent.getBroadcast(context, 0, deleteIntent,PendingIntent.FLAG_UPDATE_CURRENT
                    | PendingIntent.FLAG_IMMUTABLE);
            builder.setDeleteIntent(deletePI);

            Notification notification = builder.build();

            notification.ledARGB = Color.GREEN;
            notification.ledOnMS = 1000;
            notification.ledOffMS = 1000;
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;

            notificationManager.notify(pushId, notification);

            // Starts the vibration
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if(vibrator != null) {
                // Vibrates once more directly with the same pattern. The -1 means no repeat.
                vibrator.vibrate(VibrationEffect.createWaveform(pattern, -1));
            }

        }
        else
        {
            Log.d(TAG, "Notify Init For Old SDK="+Build.VERSION.SDK_INT) ;
            // Below API 26 the builder takes no channel and sets its timestamp explicitly.
            Notification.Builder builder = new Notification.Builder(context);
            if( title.length() <= 0 ) {
                title = "Aquarium Crush";
                try {
                    title = context.getText(context.getApplicationInfo().labelRes).toString();

                } catch (Exception e) {
                }
            }

            builder.setSmallIcon(R.drawable.icon);
            builder.setContentText(mergeMsg);
            builder.setContentTitle(title);
            builder.setTicker(message);
            builder.setAutoCancel(true);
            builder.setDefaults(Notification.DEFAULT_ALL);
            builder.setWhen(System.currentTimeMillis());

            long[] pattern = {290, 120, 30, 120};
            builder.setVibrate(pattern);

            // Create the pending intent
            Intent launchIntent;
            launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);

            launchIntent.putExtra(EXTRA_KEY, type);

            builder.setContentIntent(PendingIntent
                    .getActivity(context, 0, launchIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT
                            | PendingIntent.FLAG_IMMUTABLE));

            //删除通知栏监听
            Intent deleteIntent = new Intent("com.lorrotor.platformsdk.NotificationReceiver.ACTION_DELETE", null ,context, NotificationReceiver.class);
            PendingIntent deletePI = PendingIntent.getBroadcast(context, 0, deleteIntent, PendingIntent.FLAG_IMMUTABLE);
            builder.setDeleteIntent(deletePI);

            Notification notification = builder.build();

            notification.ledARGB = Color.GREEN;
            notification.ledOnMS = 1000;
            notification.ledOffMS = 1000;
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;

            NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(pushId, notification);
        }

        // Reached on both branches after posting. The type is the value from the JSON, or
        // "Unknown".
        UnityPlayer.UnitySendMessage("KernelEvent", "OnShowNotification", type);
    }

    /*
     * Alarm
     */
    public static void saveGameNotification(Context context, String[] jsonStrs){
        SharedPreferences sp = context.getSharedPreferences(NOTIFICATION_SP, Context.MODE_PRIVATE);

        // Each entry is stored as a JSON string inside the array, so getGameNotification returns
        // exactly the strings given.
        JSONArray jsonArrayMain = new JSONArray();
        for (int i = 0; i < jsonStrs.length; i++) {
            jsonArrayMain.put(jsonStrs[i]);
        }

        sp.edit().putString(KEY_GAME_NOTIFICATION, jsonArrayMain.toString()).commit();
    }
    public static String[] getGameNotification(Context context){
        SharedPreferences sp = context.getSharedPreferences(NOTIFICATION_SP, Context.MODE_PRIVATE);
        // A missing key reads as an empty array, and data that fails to parse also gives an empty
        // array through the catch.
        String savedString = sp.getString(KEY_GAME_NOTIFICATION, "[]");

        try {
            JSONArray jsonArrayMain = new JSONArray(savedString);

            String[] ret = new String[jsonArrayMain.length()];
            for (int i = 0; i < jsonArrayMain.length(); i++) {
                ret[i] = jsonArrayMain.getString(i);
            }

            return ret;
        } catch (JSONException e) {
        }

        return new String[]{};
    }

    public static void setGameNotification(Context context, String[] jsonStrs) {
        try {
            // find a near alarm.
            long curTime = System.currentTimeMillis();
            // -1 means no entry found yet. Only times strictly after now count, and the smallest
            // one wins. For example, with now = 1000 and entries at 500, 3000 and 2000, the alarm
            // is set for 2000.
            long alarmTime = -1;
            String gameNotiData = "";
            for (int i = 0; i < jsonStrs.length; ++i) {
                JSONObject json = new JSONObject(jsonStrs[i]);
                // body is read only to require it. An entry without body or rtc_milliseconds
                // throws JSONException, which stops the scan, and no alarm is set.
                String text = json.getString("body");
                long timeRtcMilliSeconds = json.getLong("rtc_milliseconds");
                if (timeRtcMilliSeconds > curTime && (alarmTime == -1 || alarmTime > timeRtcMilliSeconds)) {
                    alarmTime = timeRtcMilliSeconds;
                    gameNotiData = jsonStrs[i];
                }
            }

            // With no future entry, any alarm set earlier is left in place.
            if (alarmTime == -1)
                return;

            AlarmManager am = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);

            Intent i = new Intent();
            String packageName = context.getPackageName();
            // setClass on the next line replaces this component name, so the receiver class is
            // what the intent targets.
            i.setClassName(packageName, "NotificationReceiver");
            i.setClass(context, NotificationReceiver.class);
            i.setAction("com.lorrotor.platformsdk.NotificationReceiver.ACTION_MESSAGE");

            // The whole chosen JSON entry is passed under body, not only its text.
            i.putExtra("body", gameNotiData);

            // Uses request code 0 with the same action and component as
            // cancelAllPushNotifications, so that method matches this alarm. FLAG_UPDATE_CURRENT
            // puts in the newest extras, and set replaces any alarm already holding an equal
            // PendingIntent, so at most one is pending.
            PendingIntent sender = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT
                    | PendingIntent.FLAG_IMMUTABLE);
            // RTC_WAKEUP takes the entry's wall-clock milliseconds and wakes the device. On newer
            // Android releases, set may deliver somewhat later than that time.
            am.set(AlarmManager.RTC_WAKEUP, alarmTime, sender);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void cancelAllPushNotifications(Context context)
    {
        // create an intent with the action.
        // create the pending intent.
        Intent i = new Intent("com.lorrotor.platformsdk.NotificationReceiver.ACTION_MESSAGE", null ,context, NotificationReceiver.class);

        PendingIntent sender = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT
                | PendingIntent.FLAG_IMMUTABLE);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(sender);

        cancelNotification(context);
    }

}
