// Stand-in for Google Play services availability (play-services-base; not the real library, no Play
// services app here): answers ConnectionResult.SUCCESS so the app's flows run, unless a test set
// another answer for the application.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    private static Context answerFor;
    private static int answer;

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        synchronized (GoogleApiAvailability.class) {
            if (answerFor == context.getApplicationContext()) return answer;
        }
        // SUCCESS unless a test set otherwise; the real check looks at the installed Play services
        // app and its version.
        return ConnectionResult.SUCCESS;
    }

    /**
     * Test hook: from now on isGooglePlayServicesAvailable answers {@code connectionResult} (e.g.
     * ConnectionResult.SERVICE_MISSING) for contexts of this context's application; other
     * applications (later tests) still get SUCCESS.
     */
    public static synchronized void setAvailabilityForTests(Context context, int connectionResult) {
        answerFor = context.getApplicationContext();
        answer = connectionResult;
    }
}
