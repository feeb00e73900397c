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
import java.util.TreeSet;
import java.util.UUID;
import java.util.regex.Pattern;

public class FirebaseMessaging {
    private static final String PREFS = "com.google.firebase.messaging";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_TOPICS = "topics";
    private static final String TOPIC_PREFIX = "/topics/";
    /** Topic names as documented: letters, digits and -_.~%, 1 to 900 characters. */
    private static final Pattern TOPIC_NAME = Pattern.compile("[a-zA-Z0-9-_.~%]{1,900}");

    private static FirebaseMessaging instance;

    private final FirebaseApp app;

    private FirebaseMessaging(FirebaseApp app) {
        this.app = app;
    }

    /** The instance of the default FirebaseApp (IllegalStateException when none is initialized). */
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
            SharedPreferences prefs = prefs();
            String token = prefs.getString(KEY_TOKEN, null);
            if (token == null) {
                String a = UUID.randomUUID().toString().replace("-", "");
                String b = UUID.randomUUID().toString().replace("-", "");
                token = a.substring(0, 22) + ":APA91b" + a.substring(22) + b;
                prefs.edit().putString(KEY_TOKEN, token).commit();
            }
            return Tasks.forResult(token);
        }
    }

    /** Fails with IllegalArgumentException for an invalid topic name; "/topics/" prefix allowed. */
    public Task<Void> subscribeToTopic(String topic) {
        return changeTopic(topic, true);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        return changeTopic(topic, false);
    }

    private Task<Void> changeTopic(String topic, boolean subscribe) {
        String name = topic != null && topic.startsWith(TOPIC_PREFIX) ? topic.substring(TOPIC_PREFIX.length()) : topic;
        if (name == null || !TOPIC_NAME.matcher(name).matches()) {
            return Tasks.forException(new IllegalArgumentException("Invalid topic name: " + topic));
        }
        synchronized (FirebaseMessaging.class) {
            SharedPreferences prefs = prefs();
            Set<String> topics = new HashSet<>(prefs.getStringSet(KEY_TOPICS, Collections.<String>emptySet()));
            if (subscribe) topics.add(name); else topics.remove(name);
            prefs.edit().putStringSet(KEY_TOPICS, topics).commit();
        }
        return Tasks.forResult(null);
    }

    /** Test hook: the topics the default app's install is subscribed to (sorted; empty without an app). */
    public static Set<String> subscribedTopics() {
        FirebaseMessaging messaging;
        try {
            messaging = getInstance();
        } catch (IllegalStateException noDefaultApp) {
            return Collections.emptySet();
        }
        synchronized (FirebaseMessaging.class) {
            return Collections.unmodifiableSet(new TreeSet<>(
                    messaging.prefs().getStringSet(KEY_TOPICS, Collections.<String>emptySet())));
        }
    }
}
