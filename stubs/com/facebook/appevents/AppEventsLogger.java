// Stand-in for the Facebook SDK (sign-in and sharing; not the real SDK, no server here): app event logging. No
// events are sent anywhere, so a logger and activateApp do nothing.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;

public class AppEventsLogger {

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public static void activateApp(Application application) {
    }
}
