// Stand-in for Firebase Remote Config (not the real SDK, no server here). The "server" holds only the
// values a test publishes (publishServerValuesForTests). fetchAndActivate fetches them unless the last
// fetch is younger than the minimum fetch interval (then the cached fetch is used), and activates the
// fetched set; getAll answers the active values.
package com.google.firebase.remoteconfig;

import android.os.SystemClock;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;

    private final FirebaseApp app;
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
    private final Map<String, String> server = new HashMap<>();
    private Map<String, String> fetched = null;
    private final Map<String, String> active = new HashMap<>();
    private long lastFetchElapsedMillis;

    private FirebaseRemoteConfig(FirebaseApp app) {
        this.app = app;
    }

    /** The instance of the default FirebaseApp. */
    public static synchronized FirebaseRemoteConfig getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseRemoteConfig(app);
        }
        return instance;
    }

    public synchronized Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    /** Succeeds with true when the activated values differ from the previously active ones. */
    public synchronized Task<Boolean> fetchAndActivate() {
        long now = SystemClock.elapsedRealtime();
        long intervalMillis = settings.getMinimumFetchIntervalInSeconds() * 1000L;
        if (fetched == null || now - lastFetchElapsedMillis >= intervalMillis) {
            fetched = new HashMap<>(server);
            lastFetchElapsedMillis = now;
        }
        boolean changed = !active.equals(fetched);
        active.clear();
        active.putAll(fetched);
        return Tasks.forResult(changed);
    }

    public synchronized Map<String, FirebaseRemoteConfigValue> getAll() {
        // Only activated server values appear, unlike Firebase's getAll, which also includes
        // in-app default values.
        Map<String, FirebaseRemoteConfigValue> out = new TreeMap<>();
        for (Map.Entry<String, String> e : active.entrySet()) {
            out.put(e.getKey(), new FirebaseRemoteConfigValue(e.getValue()));
        }
        return out;
    }

    /**
     * Test hook: the values the Remote Config server now publishes for this app (replacing earlier
     * ones); a later fetchAndActivate picks them up once the minimum fetch interval allows a fetch.
     */
    public synchronized void publishServerValuesForTests(Map<String, String> values) {
        server.clear();
        server.putAll(values);
    }
}
