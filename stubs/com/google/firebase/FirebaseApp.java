// Stand-in for the Firebase core SDK (not the real SDK, no server here): keeps the default app and its
// application context; the other Firebase stand-ins keep their state per default app.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp defaultApp;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /**
     * Returns the default app, creating it; a call from another application (a new process / test)
     * replaces it.
     */
    public static synchronized FirebaseApp initializeApp(Context context) {
        Context app = context.getApplicationContext();
        if (defaultApp == null || defaultApp.applicationContext != app) {
            defaultApp = new FirebaseApp(app);
        }
        return defaultApp;
    }

    /** The default app (null before initializeApp). */
    public static synchronized FirebaseApp getInstance() {
        // Before initializeApp this returns null, unlike Firebase, whose getInstance throws
        // IllegalStateException.
        return defaultApp;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
