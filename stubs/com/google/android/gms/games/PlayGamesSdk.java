// Stand-in for the Play Games services SDK (not the real library, no Google server here): only
// remembers that it was initialized, per application.
package com.google.android.gms.games;

import android.content.Context;

public final class PlayGamesSdk {
    private static Context initializedFor;

    private PlayGamesSdk() {
    }

    public static synchronized void initialize(Context context) {
        initializedFor = appOf(context);
    }

    /** Test hook: whether initialize was called for this context's application. */
    public static synchronized boolean isInitialized(Context context) {
        return initializedFor != null && initializedFor == appOf(context);
    }

    private static Context appOf(Context context) {
        return context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
