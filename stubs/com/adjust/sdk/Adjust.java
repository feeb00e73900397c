// Stand-in for the Adjust SDK (attribution service; not the real SDK, no server here): keeps the
// config from onCreate, the resumed state from onResume/onPause and the tracked events.
// Attribution, session success and deferred deep links never arrive by themselves: only a test's
// call to deliverAttribution / deliverSessionSuccess / deliverDeferredDeeplink hands them to the
// listeners the app set on the config (synchronously, on the caller's thread).
package com.adjust.sdk;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public final class Adjust {
    private static final Object LOCK = new Object();
    private static AdjustConfig config;
    private static boolean resumed;
    private static String adid;
    private static AdjustAttribution attribution;
    private static final List<AdjustEvent> events = new ArrayList<>();

    private Adjust() {
    }

    /** Keeps the config. */
    public static void onCreate(AdjustConfig adjustConfig) {
        synchronized (LOCK) {
            // The Adjust SDK's onCreate also starts the SDK and its session tracking; this stub
            // only stores the config.
            config = adjustConfig;
        }
    }

    public static void onResume() {
        synchronized (LOCK) {
            resumed = true;
        }
    }

    public static void onPause() {
        synchronized (LOCK) {
            resumed = false;
        }
    }

    /** True once onCreate was given a config with a context, an app token and an environment. */
    public static boolean isEnabled() {
        synchronized (LOCK) {
            return config != null && config.isValid();
        }
    }

    /** The adid of the last delivered attribution or session success that had one, else null. */
    public static String getAdid() {
        synchronized (LOCK) {
            return adid;
        }
    }

    /** The last delivered attribution, else null. */
    public static AdjustAttribution getAttribution() {
        synchronized (LOCK) {
            return attribution;
        }
    }

    /** Keeps the event; read them with trackedEvents(). */
    public static void trackEvent(AdjustEvent event) {
        synchronized (LOCK) {
            events.add(event);
        }
    }

    // ---- test hooks -------------------------------------------------------------------------

    /**
     * Test hook: as if the server sent this attribution. It becomes getAttribution(), its adid
     * (when not null or empty) becomes getAdid(), and the config's attribution listener is called.
     * Returns true when a listener was called.
     */
    public static boolean deliverAttribution(AdjustAttribution delivered) {
        OnAttributionChangedListener listener;
        synchronized (LOCK) {
            attribution = delivered;
            if (delivered != null && delivered.adid != null && !delivered.adid.isEmpty()) {
                adid = delivered.adid;
            }
            listener = config == null ? null : config.getOnAttributionChangedListener();
        }
        if (listener == null) {
            return false;
        }
        listener.onAttributionChanged(delivered);
        return true;
    }

    /**
     * Test hook: as if the server confirmed a session. Its adid (when not null or empty) becomes
     * getAdid(), and the config's session listener is called. Returns true when a listener was called.
     */
    public static boolean deliverSessionSuccess(AdjustSessionSuccess success) {
        OnSessionTrackingSucceededListener listener;
        synchronized (LOCK) {
            if (success != null && success.adid != null && !success.adid.isEmpty()) {
                adid = success.adid;
            }
            listener = config == null ? null : config.getOnSessionTrackingSucceededListener();
        }
        if (listener == null) {
            return false;
        }
        listener.onFinishedSessionTrackingSucceeded(success);
        return true;
    }

    /**
     * Test hook: as if a deferred deep link arrived. Returns the config's deep link listener's
     * answer (true: the SDK would open the link), or false when no listener is set.
     */
    public static boolean deliverDeferredDeeplink(Uri deeplink) {
        OnDeeplinkResponseListener listener;
        synchronized (LOCK) {
            listener = config == null ? null : config.getOnDeeplinkResponseListener();
        }
        return listener != null && listener.launchReceivedDeeplink(deeplink);
    }

    /** Test hook: the events passed to trackEvent, oldest first (a copy). */
    public static List<AdjustEvent> trackedEvents() {
        synchronized (LOCK) {
            return new ArrayList<>(events);
        }
    }

    /** Test hook: the config given to onCreate, or null. */
    public static AdjustConfig getConfig() {
        synchronized (LOCK) {
            return config;
        }
    }

    /** Test hook: true after onResume until the next onPause. */
    public static boolean isResumed() {
        synchronized (LOCK) {
            return resumed;
        }
    }
}
