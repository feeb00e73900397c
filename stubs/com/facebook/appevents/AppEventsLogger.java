// Stand-in for the Facebook SDK (sign-in and sharing; not the real SDK, no server here): app event logging. No
// events are sent anywhere; activateApp only notes the activated application.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;

import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

public class AppEventsLogger {

    private static volatile Application activatedApplication;

    private final Context context;

    private AppEventsLogger(Context context) {
        this.context = context;
    }

    public static AppEventsLogger newLogger(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context must not be null");
        }
        return new AppEventsLogger(context);
    }

    /** Needs FacebookSdk.sdkInitialize to have run. */
    public static void activateApp(Application application) {
        if (!FacebookSdk.isInitialized()) {
            throw new FacebookException("The SDK has not been initialized, call FacebookSdk.sdkInitialize() first.");
        }
        if (application == null) {
            throw new IllegalArgumentException("application must not be null");
        }
        activatedApplication = application;
    }

    /** The application last given to activateApp, or null. */
    public static Application getActivatedApplication() {
        return activatedApplication;
    }

    public static void resetForTesting() {
        activatedApplication = null;
    }

    public Context getContext() {
        return context;
    }
}
