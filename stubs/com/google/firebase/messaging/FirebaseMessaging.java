// Stand-in for Firebase Cloud Messaging (not the real SDK, no server here): one random registration
// token per install and the set of subscribed topics, both kept in the SharedPreferences of the
// default FirebaseApp's context.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class FirebaseMessaging {
    private static final String PREFS = "com.google.firebase.messaging";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_TOPICS = "topics";

    private static FirebaseMessaging instance;

    private final FirebaseApp app;

    private FirebaseMessaging(FirebaseApp app) {
        this.app = app;
    }

    /** The instance of the default FirebaseApp. */
    public static synchronized FirebaseMessaging getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseMessaging(app);
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return app.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The install's registration token, made on first use. */
    public Task<String> getToken() {
        synchronized (FirebaseMessaging.class) {
            String token = prefs().getString(KEY_TOKEN, null);
            if (token == null) {
                // The token is a random UUID made on the device and the task is already complete,
                // unlike Firebase, which gets the token from the FCM server asynchronously.
                token = UUID.randomUUID().toString();
                prefs().edit().putString(KEY_TOKEN, token).commit();
            }
            return Tasks.forResult(token);
        }
    }

    public Task<Void> subscribeToTopic(String topic) {
        return changeTopic(topic, true);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        return changeTopic(topic, false);
    }

    private Task<Void> changeTopic(String topic, boolean subscribe) {
        synchronized (FirebaseMessaging.class) {
            Set<String> topics = subscribedTopics();
            // Any topic string is accepted and the task completes at once, unlike Firebase, which
            // checks the topic name and subscribes through the server.
            if (subscribe) topics.add(topic); else topics.remove(topic);
            prefs().edit().putStringSet(KEY_TOPICS, topics).commit();
        }
        return Tasks.forResult(null);
    }

    /** Test hook: the topics the default app's install is subscribed to (a copy). */
    public static Set<String> subscribedTopics() {
        synchronized (FirebaseMessaging.class) {
            return new HashSet<>(getInstance().prefs().getStringSet(KEY_TOPICS, Collections.<String>emptySet()));
        }
    }
}
