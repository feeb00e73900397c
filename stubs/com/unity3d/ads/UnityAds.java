// Stand-in for the Unity Ads SDK (not the real SDK, no ad server here): initialize keeps the
// initialised state, game id and test mode and tells the listener at once, on the caller's thread,
// that it completed.
package com.unity3d.ads;

import android.content.Context;

/**
 * The SDK initialises in the background and calls the listener later, and its
 * UnityAdsInitializationError has values such as INTERNAL_ERROR; this stub's enum is empty.
 */
public final class UnityAds {

    /** Named in the app's listener; this stand-in never fails. */
    public enum UnityAdsInitializationError {
    }

    private static boolean initialized;
    private static boolean testMode;
    private static String gameId;
    private static int initializeCount;

    private UnityAds() {
    }

    public static void initialize(Context context, String gameId, boolean testMode,
                                  IUnityAdsInitializationListener listener) {
        synchronized (UnityAds.class) {
            initializeCount++;
            initialized = true;
            UnityAds.gameId = gameId;
            UnityAds.testMode = testMode;
        }
        listener.onInitializationComplete();
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    // ---- test hooks -------------------------------------------------------------------------

    /** Test hook: how many times initialize was called in this process (since resetForTest). */
    public static synchronized int initializeCount() {
        return initializeCount;
    }

    /** Test hook: the game id of the last initialize, or null. */
    public static synchronized String initializedGameId() {
        return gameId;
    }

    /** Test hook: the test-mode flag of the last initialize. */
    public static synchronized boolean initializedInTestMode() {
        return testMode;
    }

    /** Test hook: back to not initialised, count 0. */
    public static synchronized void resetForTest() {
        initialized = false;
        testMode = false;
        gameId = null;
        initializeCount = 0;
    }
}
