// Stand-in for Firebase Analytics (not the real SDK, no server here): logEvent keeps each event in a
// list a test can read (loggedEvents()).
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private final Context applicationContext;
    private final List<LoggedEvent> events = new ArrayList<>();

    private FirebaseAnalytics(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /** One instance per application (a new application, e.g. a new test, starts with no events). */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        Context app = context.getApplicationContext();
        // Unlike Firebase, whose instance lasts for the process, a different application context
        // here gives a fresh instance with no events.
        if (instance == null || instance.applicationContext != app) {
            instance = new FirebaseAnalytics(app);
        }
        return instance;
    }

    /** Keeps the event with a copy of its parameters. */
    public void logEvent(String name, Bundle params) {
        synchronized (FirebaseAnalytics.class) {
            // Any event name and parameters are kept as given, while Firebase Analytics checks
            // them.
            events.add(new LoggedEvent(name, new Bundle(params)));
        }
    }

    /** Test hook: the events logged so far through the current instance, oldest first. */
    public static synchronized List<LoggedEvent> loggedEvents() {
        return new ArrayList<>(instance.events);
    }

    /** An event kept by logEvent: its name and a copy of its parameters. */
    public static final class LoggedEvent {
        public final String name;
        public final Bundle params;

        LoggedEvent(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }

    public static class Param {
        public static final String ACHIEVEMENT_ID = "achievement_id";
        public static final String ITEM_NAME = "item_name";
        public static final String VALUE = "value";
        public static final String VIRTUAL_CURRENCY_NAME = "virtual_currency_name";

        protected Param() {
        }
    }

    public static class Event {
        public static final String SPEND_VIRTUAL_CURRENCY = "spend_virtual_currency";
        public static final String UNLOCK_ACHIEVEMENT = "unlock_achievement";

        protected Event() {
        }
    }
}
