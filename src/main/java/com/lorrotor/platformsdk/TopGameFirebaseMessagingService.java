/*
 * Connects Firebase Cloud Messaging to the game. A refreshed token triggers SendPushToken2Server,
 * which fetches the current token asynchronously and hands it to the Unity object KernelEvent.
 * Incoming messages become local notifications through GameNotificationManager, using the
 * notification payload first and otherwise the data payload's "title" and "body". SubscribeToTopic
 * keeps a single current topic in the "FCMTopic" preferences, so switching topics unsubscribes
 * from the old one. RequestPostNotificationPermission asks for the Android 13 notification
 * permission.
 */
package com.lorrotor.platformsdk;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.unity3d.player.UnityPlayer;

import java.util.Map;

public class TopGameFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "hs_FCM";

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.d(TAG, "onNewToken FCM Token: " + token);
        // The token passed in is only logged; the value sent to Unity comes from a fresh getToken
        // call.
        SendPushToken2Server();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {

            Log.d(TAG, "From: " + remoteMessage.getFrom());

            // Check if message contains a data payload.
            if (remoteMessage.getData().size() > 0) {
                Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            }

            // Check if message contains a notification payload.
            if (remoteMessage.getNotification() != null) {
                RemoteMessage.Notification notification = remoteMessage.getNotification();
                String title = notification.getTitle() == null ? "" : notification.getTitle();
                String msg = notification.getBody() == null ? "" : notification.getBody();
                sendNotification(title, msg);
                Log.d(TAG, String.format("Get Notification, title: %s, msg: %s", title, msg));
            }
            else if (remoteMessage.getData().size() > 0) {
                Log.d(TAG, "Message data payload: " + remoteMessage.getData());

                Map<String, String> data =  remoteMessage.getData();

                // A missing "title" or "body" key makes toString() throw; the outer catch swallows
                // it, and nothing is shown.
                String title = data.get("title").toString();
                String msg = data.get("body").toString();
                sendNotification(title, msg);
                Log.d(TAG, String.format("Get data, title: %s, msg: %s", title, msg));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendNotification(String title, String msg) {
        // Every push is posted with the same id, 0.
        int notifyId = 0;
        GameNotificationManager.showNotification(this, notifyId, msg, title);
    }

    public static void SendPushToken2Server() {
        try {
            Log.d(TAG, "call SendPushToken2Server");
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(Platform.activity(), new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(Task<String> task) {
                            try {
                                if (!task.isSuccessful()) {
                                    Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                                    return;
                                }
                                // Get new FCM registration token
                                String fcmToken = task.getResult();
                                // A null or empty token is not forwarded to Unity.
                                if (fcmToken != null && fcmToken.length() > 0) {
                                    Log.d(TAG, "SendPushToken2Server: " + fcmToken);
                                    UnityPlayer.UnitySendMessage("KernelEvent", "OnAPNSTokenResult", fcmToken);
                                } else {
                                    Log.d(TAG, "SendPushToken2Server failed!");
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    public static void SubscribeToTopic(String topic) {
        // A null topic is treated as the empty topic, which means no subscription.
        if (topic == null)
            topic = "";

        SharedPreferences sharedPref = Platform.getSharedPreferences("FCMTopic");

        String curTopic = sharedPref.getString("curTopic","");

        // Nothing happens when the topic is unchanged. Example: with "news" stored, "sports"
        // unsubscribes from "news", subscribes to "sports" and stores "sports"; with "" passed in,
        // it only unsubscribes and stores "".
        if (!curTopic.equals(topic)) {
            if (curTopic.length() > 0) {
                FirebaseMessaging.getInstance().unsubscribeFromTopic(curTopic);
                Log.d(TAG, "UnsubscribeFromTopic xx -> " + topic);
            }

            if (topic.length() > 0) {
                FirebaseMessaging.getInstance().subscribeToTopic(topic);
                Log.d(TAG, "SubscribeToTopic -> " + topic);
            }
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("curTopic", topic);
            editor.commit();
        }
    }

    public static void RequestPostNotificationPermission() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33; on older versions nothing
        // is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(UnityPlayer.currentActivity,
                    Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {

                String[] permissions = {Manifest.permission.POST_NOTIFICATIONS};
                // Identifies this request in the activity's onRequestPermissionsResult.
                int requestCode = 30000;
                ActivityCompat.requestPermissions(UnityPlayer.currentActivity, permissions, requestCode);
            }
        }
    }

}
