// Stand-in for the Adjust SDK (attribution service; not the real SDK, no server here): device
// helpers. The CPU ABI comes from Build.SUPPORTED_ABIS, MCC/MNC from the context's resource
// configuration, and the advertising id from the Google advertising-id client
// (AdvertisingIdClient.getAdvertisingIdInfo(context).getId()).
package com.adjust.sdk;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public final class Util {
    private Util() {
    }

    /** The device's preferred ABI (first of Build.SUPPORTED_ABIS), or null when none is known. */
    public static String getCpuAbi() {
        String[] abis = Build.SUPPORTED_ABIS;
        if (abis == null || abis.length == 0 || abis[0] == null || abis[0].isEmpty()) {
            return null;
        }
        return abis[0];
    }

    /** Mobile country code from the context's configuration as text, or null when unset (0). */
    public static String getMcc(Context context) {
        Configuration configuration = configurationOf(context);
        if (configuration == null || configuration.mcc == 0) {
            return null;
        }
        return String.valueOf(configuration.mcc);
    }

    /** Mobile network code from the context's configuration as text, or null when unset (0). */
    public static String getMnc(Context context) {
        Configuration configuration = configurationOf(context);
        if (configuration == null || configuration.mnc == 0) {
            return null;
        }
        return String.valueOf(configuration.mnc);
    }

    /**
     * The advertising-id info object for the context, or null when it cannot be had. The lookup
     * runs on the calling thread; timeoutMillis is accepted but not needed here.
     */
    public static Object getAdvertisingInfoObject(Context context, long timeoutMillis) {
        if (context == null) {
            return null;
        }
        try {
            return AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (Exception e) {
            return null;
        }
    }

    /** The advertising id held by an info object from getAdvertisingInfoObject, else null. */
    public static String getPlayAdId(Context context, Object advertisingInfoObject, long timeoutMillis) {
        if (!(advertisingInfoObject instanceof AdvertisingIdClient.Info)) {
            return null;
        }
        try {
            return ((AdvertisingIdClient.Info) advertisingInfoObject).getId();
        } catch (Exception e) {
            return null;
        }
    }

    private static Configuration configurationOf(Context context) {
        if (context == null || context.getResources() == null) {
            return null;
        }
        return context.getResources().getConfiguration();
    }
}
