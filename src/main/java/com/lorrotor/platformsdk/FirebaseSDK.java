/*
 * Links the game to Firebase. Init starts the Firebase app, and TrackEvent logs analytics events.
 * OnWebLogin fetches remote config and forwards it to FirebaseGameProxy as one JSON string.
 * Analytics work is posted to the UI thread of UnityPlayer.currentActivity, and the config result
 * arrives through a listener bound to that same activity, so both paths need a current activity.
 */
package com.lorrotor.platformsdk;

import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.lorrotor.proxy.FirebaseGameProxy;
import com.unity3d.player.UnityPlayer;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseSDK {

    private static final String LOGTAG = "FirebaseSDK";

    /**
     * Sets up the default Firebase app for this Application, and the instances used by the other
     * methods come from it.
     */
    public static void Init(Application app) {
        FirebaseApp.initializeApp(app);
    }

    /**
     * Remote config is fetched only here, once for each call.
     */
    public static void OnWebLogin() {
        GetFirebaseRemoteConfig();
    }

    public static void TrackEvent(final String key) {
        // UnityPlayer.currentActivity must be set, because this call to post the work sits outside
        // the try.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(UnityPlayer.currentActivity);
                    // Two keys map to Firebase's predefined events with fixed parameters.
                    // PlayRoulette is logged as spending one unit of virtual currency, and
                    // HireGeneral as an achievement unlock. Any other key becomes a custom event
                    // named by the key, with user_id fixed to "1".
                    if (key.equals("PlayRoulette")) {
                        Bundle bundleEvent = new Bundle();
                        bundleEvent.putString(FirebaseAnalytics.Param.ITEM_NAME, "PlayRoulette");
                        bundleEvent.putString(FirebaseAnalytics.Param.VIRTUAL_CURRENCY_NAME, "PlayRoulette");
                        bundleEvent.putDouble(FirebaseAnalytics.Param.VALUE, 1);
                        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SPEND_VIRTUAL_CURRENCY, bundleEvent);
                    } else if (key.equals("HireGeneral")) {
                        Bundle bundleEvent = new Bundle();
                        bundleEvent.putString(FirebaseAnalytics.Param.ACHIEVEMENT_ID, "HireGeneral");
                        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.UNLOCK_ACHIEVEMENT, bundleEvent);
                    } else {
                        Bundle bundleEvent = new Bundle();
                        bundleEvent.putString("user_id", "1");
                        firebaseAnalytics.logEvent(key, bundleEvent);
                    }
                } catch (Throwable e) {
                    // Any failure, including a null key failing at equals, is only logged.
                    Log.e(LOGTAG, "", e);
                }
            }
        });
    }

    private static void GetFirebaseRemoteConfig() {
        try {
            FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            // Cached values younger than an hour (3600 s) are reused instead of fetched again.
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(3600)
                    .build();
            firebaseRemoteConfig.setConfigSettingsAsync(configSettings);
            // Fetched values are activated at once, so getAll below returns them. The listener is
            // tied to the activity and is removed if that activity stops before the task finishes.
            firebaseRemoteConfig.fetchAndActivate()
                    .addOnCompleteListener(UnityPlayer.currentActivity, new OnCompleteListener<Boolean>() {
                        @Override
                        public void onComplete(Task<Boolean> task) {
                            if (task.isSuccessful()) {
                                boolean updated = task.getResult();
                                Log.d(LOGTAG, "Config params updated: " + updated);
                                // Every key is sent with its value as a string, so numbers and
                                // booleans reach the game as text, e.g. {"key":"10"}.
                                Map<String, FirebaseRemoteConfigValue> rConfig = firebaseRemoteConfig.getAll();
                                JSONObject jsonConfig = new JSONObject();
                                for (String key : rConfig.keySet()) {
                                    FirebaseRemoteConfigValue value = rConfig.get(key);
                                    try {
                                        jsonConfig.put(key, value.asString());
                                        Log.d(LOGTAG, String.format("config value key:%s value:%s", key, value.asString()));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                Log.d(LOGTAG, "FirebaseRemoteConfigValue: " + jsonConfig.toString());
                                // The whole config goes over in one call as a flat JSON object.
                                FirebaseGameProxy.OnFirebaseRemoteConfig(jsonConfig.toString());
                            } else {
                                // On failure nothing is forwarded, so the game gets no callback
                                // for this attempt.
                                Log.d(LOGTAG, "Fetch failed");
                            }
                        }
                    });
        } catch (Throwable e) {
            Log.d(LOGTAG, e.toString());
        }
    }
}
