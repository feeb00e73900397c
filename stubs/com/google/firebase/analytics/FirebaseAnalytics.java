// Stand-in for Firebase Analytics (not the real SDK, no server here): logEvent checks the event name
// as the public docs describe, logs it and keeps it in a list a test can read (loggedEvents()).
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public final class FirebaseAnalytics {
    private static final String TAG = "FA";
    /** Up to 40 characters, letters, digits and underscores, starting with a letter. */
    private static final Pattern EVENT_NAME = Pattern.compile("[A-Za-z][A-Za-z0-9_]{0,39}");
    private static final String[] RESERVED_PREFIXES = {"firebase_", "google_", "ga_"};

    private static FirebaseAnalytics instance;

    private final Context applicationContext;
    private final List<LoggedEvent> events = new ArrayList<>();

    private FirebaseAnalytics(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /** One instance per application (a new application, e.g. a new test, starts with no events). */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.applicationContext != app) {
            instance = new FirebaseAnalytics(app);
        }
        return instance;
    }

    /** Keeps the event; an invalid or reserved name is logged as an error and dropped. */
    public void logEvent(String name, Bundle params) {
        if (name == null || !EVENT_NAME.matcher(name).matches() || hasReservedPrefix(name)) {
            Log.e(TAG, "Invalid event name, event dropped: " + name);
            return;
        }
        Bundle copy = params == null ? new Bundle() : new Bundle(params);
        Log.i(TAG, "Logging event: " + name + ", params: " + copy);
        synchronized (FirebaseAnalytics.class) {
            events.add(new LoggedEvent(name, copy));
        }
    }

    private static boolean hasReservedPrefix(String name) {
        for (String prefix : RESERVED_PREFIXES) {
            if (name.startsWith(prefix)) return true;
        }
        return false;
    }

    /** Test hook: the events logged so far through the current instance, oldest first. */
    public static synchronized List<LoggedEvent> loggedEvents() {
        if (instance == null) return Collections.emptyList();
        return Collections.unmodifiableList(new ArrayList<>(instance.events));
    }

    /** An event kept by logEvent: its name and a copy of its parameters. */
    public static final class LoggedEvent {
        public final String name;
        public final Bundle params;

        LoggedEvent(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }

        @Override
        public String toString() {
            return name + " " + params;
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
