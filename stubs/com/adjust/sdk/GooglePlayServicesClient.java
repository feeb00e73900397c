// Stand-in for the Adjust SDK (attribution service; not the real SDK, no server here): reads the
// Google Play services advertising id through the Google advertising-id client
// (AdvertisingIdClient.getAdvertisingIdInfo(context).getId()).
package com.adjust.sdk;

import android.content.Context;

public final class GooglePlayServicesClient {
    private GooglePlayServicesClient() {
    }

    /** What the lookup found; getGpsAdid() is null when no advertising id could be had. */
    public static final class GooglePlayServicesInfo {
        private final String gpsAdid;

        GooglePlayServicesInfo(String gpsAdid) {
            this.gpsAdid = gpsAdid;
        }

        public String getGpsAdid() {
            return gpsAdid;
        }
    }

    /**
     * Looks the advertising id up on the calling thread (timeoutMillis is accepted but not needed
     * here). Never null: on failure the info holds a null id.
     */
    public static GooglePlayServicesInfo getGooglePlayServicesInfo(Context context, long timeoutMillis) {
        Object info = Util.getAdvertisingInfoObject(context, timeoutMillis);
        return new GooglePlayServicesInfo(Util.getPlayAdId(context, info, timeoutMillis));
    }
}
