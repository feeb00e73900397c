// Stand-in for the Unity Ads SDK (not the real SDK, no ad server here): initialize checks its
// arguments, keeps the initialised state and reports to the listener at once on the caller's
// thread: complete, or failed with INVALID_ARGUMENT when the context or game id is missing.
package com.unity3d.ads;

import android.content.Context;

public final class UnityAds {

    public enum UnityAdsInitializationError {
        INVALID_ARGUMENT
    }

    private static final Object LOCK = new Object();
    private static boolean initialized;
    private static boolean testMode;
    private static String gameId;
    private static int initializeCount;

    private UnityAds() {
    }

    public static void initialize(Context context, String gameId, boolean testMode,
                                  IUnityAdsInitializationListener listener) {
        String problem = null;
        synchronized (LOCK) {
            initializeCount++;
            if (context == null) {
                problem = "context is null";
            } else if (gameId == null || gameId.trim().isEmpty()) {
                problem = "game id is missing";
            } else {
                initialized = true;
                UnityAds.gameId = gameId;
                UnityAds.testMode = testMode;
            }
        }
        if (listener == null) {
            return;
        }
        if (problem == null) {
            listener.onInitializationComplete();
        } else {
            listener.onInitializationFailed(UnityAdsInitializationError.INVALID_ARGUMENT,
                    "Unity Ads failed to initialize: " + problem);
        }
    }

    public static boolean isInitialized() {
        synchronized (LOCK) {
            return initialized;
        }
    }

    // ---- test hooks -------------------------------------------------------------------------

    /** Test hook: how many times initialize was called in this process (since resetForTest). */
    public static int initializeCount() {
        synchronized (LOCK) {
            return initializeCount;
        }
    }

    /** Test hook: the game id of the last successful initialize, or null. */
    public static String initializedGameId() {
        synchronized (LOCK) {
            return gameId;
        }
    }

    /** Test hook: the test-mode flag of the last successful initialize. */
    public static boolean initializedInTestMode() {
        synchronized (LOCK) {
            return testMode;
        }
    }

    /** Test hook: back to not initialised, count 0. */
    public static void resetForTest() {
        synchronized (LOCK) {
            initialized = false;
            testMode = false;
            gameId = null;
            initializeCount = 0;
        }
    }
}
