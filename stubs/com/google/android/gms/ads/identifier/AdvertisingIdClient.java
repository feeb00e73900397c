// Stand-in for the Play services advertising-id client (not the real library, no Play services app
// here): one random UUID per install, kept in the context's SharedPreferences.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {
    private static final String PREFS = "com.google.android.gms.ads.identifier";
    private static final String KEY_ID = "adid";

    /** Throws GooglePlayServicesNotAvailableException when GoogleApiAvailability does not answer SUCCESS. */
    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException {
        // Runs on any thread without binding a service, unlike the real client, which throws
        // IllegalStateException on the main thread.
        int state = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        if (state != ConnectionResult.SUCCESS) throw new GooglePlayServicesNotAvailableException(state);
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        synchronized (AdvertisingIdClient.class) {
            String id = prefs.getString(KEY_ID, null);
            if (id == null) {
                // A per-app random id kept in preferences; the real id is device-wide and can be
                // reset by the user.
                id = UUID.randomUUID().toString();
                prefs.edit().putString(KEY_ID, id).commit();
            }
            return new Info(id);
        }
    }

    public static final class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
