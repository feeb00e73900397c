// Stand-in for the Play services advertising-id client (not the real library, no Play services app
// here): one random UUID per install, kept in the context's SharedPreferences.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {
    private static final String PREFS = "com.google.android.gms.ads.identifier";
    private static final String KEY_ID = "adid";
    private static final String KEY_LIMITED = "limit_ad_tracking";
    private static final String ZERO_ID = "00000000-0000-0000-0000-000000000000";

    /**
     * Must not be called on the main thread (IllegalStateException, as documented for the real one);
     * throws GooglePlayServicesNotAvailableException when GoogleApiAvailability does not answer
     * SUCCESS. With ad tracking limited the id is all zeros.
     */
    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException {
        if (Looper.myLooper() != null && Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Calling this from your main thread can lead to deadlock");
        }
        int state = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        if (state != ConnectionResult.SUCCESS) throw new GooglePlayServicesNotAvailableException(state);
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        boolean limited = prefs.getBoolean(KEY_LIMITED, false);
        if (limited) return new Info(ZERO_ID, true);
        String id;
        synchronized (AdvertisingIdClient.class) {
            id = prefs.getString(KEY_ID, null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString(KEY_ID, id).commit();
            }
        }
        return new Info(id, false);
    }

    /** Test hook: the user's "limit ad tracking" / opt-out setting for this install. */
    public static void setLimitAdTrackingForTests(Context context, boolean limited) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_LIMITED, limited).commit();
    }

    public static final class Info {
        private final String id;
        private final boolean limitAdTracking;

        public Info(String id, boolean limitAdTracking) {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTracking;
        }
    }
}
